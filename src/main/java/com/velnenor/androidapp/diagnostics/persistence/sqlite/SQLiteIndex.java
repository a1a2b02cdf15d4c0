package com.velnenor.androidapp.diagnostics.persistence.sqlite;

/**
 * Instances of this class represent indexes for SQLite Databases.
 */
public class SQLiteIndex {

    private final String mName;
    private final String mDefinition;

    /**
     * Creates a new SQLiteIndex.
     *
     * @param indexName
     *            The name of the index.
     * @param indexDefinition
     *            The definition of the index.
     */
    public SQLiteIndex(String indexName, String indexDefinition) {
        mName = indexName;
        mDefinition = indexDefinition;
    }

    /**
     * Returns the SQL query for creating this index in the given table.
     *
     * @param table
     *            The table to which the index belongs.
     * @return the SQL query required to create the index.
     */
    public String getCreationSql(Table table) {
        return String.format("create index if not exists %s on %s (%s)", mName, table.getName(),
                mDefinition);
    }

    /**
     * Returns the name of this index.
     *
     * @return the name of this index.
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets the definition of this index.
     *
     * @return the definition of this index.
     */
    public String getDefinition() {
        return mDefinition;
    }
}
