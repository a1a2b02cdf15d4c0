package com.velnenor.androidapp.diagnostics.persistence.sqlite;

/**
 * Representation of a floating point value in SQLite.
 */
public class FloatField extends SQLiteField {
    public FloatField(String name) {
        super(name);
    }

    public FloatField(String name, String definition) {
        super(name, definition);
    }

    @Override
    protected final String getType() {
        return "REAL";
    }
}
