package com.velnenor.androidapp.diagnostics.persistence.sqlite;

/**
 * Representation of a boolean field in SQLite.
 */
public class BooleanField extends SQLiteField {
    public BooleanField(String name, String definition) {
        super(name, definition);
    }

    public BooleanField(String name) {
        super(name);
    }

    @Override
    protected final String getType() {
        return "BOOLEAN";
    }

    /**
     * Translate boolean value to its string representation for the SQLite database.
     *
     * @param boolValue boolean value to translate to string.
     * @return <code>"1"</code> = <code>true</code> or <code>"0"</code> = <code>false</code>
     */
    public static String asString(boolean boolValue) {
        return boolValue ? String.valueOf(1) : String.valueOf(0);
    }

    /**
     * Translate boolean value from its string representation in the SQLite database to the
     * boolean value.
     *
     * @param stringValue String to parse as a boolean.
     * @return <code>true</code> = <code>"1"</code> or <code>"true"</code> <br>
     * <code>false</code> otherwise
     */
    public static boolean fromString(String stringValue) {
        return "1".equals(stringValue) || Boolean.parseBoolean(stringValue);
    }
}
