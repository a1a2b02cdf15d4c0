/*
 * Base for column declarations: each subclass supplies the SQL type keyword through getType, and
 * toString renders name, type and definition as one column clause, which Table joins into its
 * CREATE TABLE statement. Equality and hashing look only at the name.
 */
package com.velnenor.androidapp.diagnostics.persistence.sqlite;

/**
 * Superclass for all field types.
 */
public abstract class SQLiteField {
    private final String mName;
    private final String mDefinition;

    protected SQLiteField(String name, String definition) {
        mName = name;
        mDefinition = definition;
    }

    protected SQLiteField(String name) {
        // A missing definition becomes an empty string, so getDefinition returns the type with a
        // trailing space, e.g. "VARCHAR ".
        this(name, "");
    }

    /**
     * @return the name of this field.
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the type and definition of this field.
     */
    public String getDefinition() {
        return getType() + " " + mDefinition;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // Comparing classes means a StringField and an IntegerField with the same name are not
        // equal.
        if (getClass() != object.getClass())
            return false;
        SQLiteField other = (SQLiteField)object;
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!mName.equalsIgnoreCase(other.mName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return getName() + " " + getDefinition();
    }

    /**
     * @return the type for this field.
     */
    protected abstract String getType();
}
