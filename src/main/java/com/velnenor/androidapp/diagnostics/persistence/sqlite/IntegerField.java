/*
 * Declares an SQLite column whose type keyword is BIGINT, followed by any definition text, such as
 * a constraint, given at construction.
 */
package com.velnenor.androidapp.diagnostics.persistence.sqlite;

/**
 * Representation of a integer value in SQLite.
 */
public class IntegerField extends SQLiteField {
    public IntegerField(String name, String definition) {
        super(name, definition);
    }

    public IntegerField(String name) {
        super(name);
    }

    @Override
    protected final String getType() {
        return "BIGINT";
    }
}
