package com.velnenor.androidapp.diagnostics.persistence.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

/**
 * SQLite Table.
 */
public abstract class Table {

    public static final LongField ID_FIELD = new LongField("_id", "PRIMARY KEY AUTOINCREMENT");

    private final String mName;

    public Table(String name) {
        mName = name;
    }

    /**
     * @return name of this table.
     */
    public String getName() {
        return mName;
    }

    /**
     * Create this table in the given {@link SQLiteDatabase} if it does not already exist.
     *
     * @param db the database in which to create the table.
     */
    public void createIfNotExists(SQLiteDatabase db) {
        List<SQLiteField> declarations = getFieldDeclarations();
        declarations.add(0, ID_FIELD);
        String fields = TextUtils.join(", ", declarations);
        String creationString = String.format("CREATE TABLE IF NOT EXISTS %s (%s);",
                mName, fields);
        db.execSQL(creationString);

        // Add indices defined in subclass.
        List<SQLiteIndex> indices = getExtraIndices();
        if (indices != null) {
            for (SQLiteIndex index : indices) {
                db.execSQL(index.getCreationSql(this));
            }
        }
    }

    /**
     * Gets a list where the items are the indices which should belong to this table.
     *
     * @return all indexes for this table.
     */
    protected List<SQLiteIndex> getExtraIndices() {
        // no extra indices by default
        return null;
    }

    /**
     * @return a list of all field declarations for this table.
     */
    protected abstract List<SQLiteField> getFieldDeclarations();

    /**
     * Drops this table from the {@link SQLiteDatabase}.
     *
     * @param db the database from which to drop the table.
     */
    public void drop(SQLiteDatabase db) {
        String dropString = String.format("DROP TABLE IF EXISTS %s", mName);
        db.execSQL(dropString);
    }
}
