package com.velnenor.androidapp.diagnostics.persistence.sqlite;

/**
 * Used to determine field uniqueness in a SQLite table.
 */
public class UniqueField extends SQLiteField {

    /**
     * @param definition everything after the "UNIQUE" type in a field declaration.
     */
    public UniqueField(String definition) {
        super("", definition);
    }

    @Override
    protected final String getType() {
        return "UNIQUE";
    }
}
