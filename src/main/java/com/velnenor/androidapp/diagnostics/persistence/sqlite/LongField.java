/*
 * Declares an SQLite column typed INTEGER, the type Table.ID_FIELD uses for its autoincrementing
 * _id primary key.
 */
package com.velnenor.androidapp.diagnostics.persistence.sqlite;

/**
 * Representation of a long value in SQLite.
 */
public class LongField extends SQLiteField {
    public LongField(String name) {
        super(name);
    }

    public LongField(String name, String definition) {
        super(name, definition);
    }

    @Override
    protected final String getType() {
        return "INTEGER";
    }
}
