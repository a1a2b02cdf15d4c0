/*
 * Declares an SQLite column typed VARCHAR; any definition text is appended after the type when the
 * column is rendered.
 */
package com.velnenor.androidapp.diagnostics.persistence.sqlite;

/**
 * Representation of a string field in SQLite.
 */
public class StringField extends SQLiteField {
    public StringField(String name, String definition) {
        super(name, definition);
    }

    public StringField(String name) {
        super(name);
    }

    @Override
    protected final String getType() {
        return "VARCHAR";
    }
}
