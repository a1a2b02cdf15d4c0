package com.velnenor.androidapp.diagnostics.persistence.sqlite;

/**
 * Representation of a double floating point field in SQLite.
 */
public class DoubleField extends SQLiteField {
    public DoubleField(String name) {
        super(name);
    }

    public DoubleField(String name, String definition) {
        super(name, definition);
    }

    @Override
    protected final String getType() {
        return "REAL";
    }
}
