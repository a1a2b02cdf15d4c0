package com.velnenor.androidapp.diagnostics.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.persistence.sqlite.Table;

/**
 * A helper class to manage database creation and version management.
 */
public final class AiddaDBHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file. Changing it opens a new, empty database and leaves the old file
     * in place.
     */
    private static final String DB_NAME = "aidda";

    /**
     * Read and written only under the class lock, in getInstance and onClose.
     */
    private static AiddaDBHelper sInstance;

    private final Table[] mTables;

    private AiddaDBHelper(Context context) {
        // The schema version comes from a resource integer. Raising it triggers onUpgrade, which
        // discards all stored data.
        super(context, DB_NAME, null, context.getResources().getInteger(R.integer.databaseVersion));
        // Every table listed here is created in onCreate and is dropped and recreated by a reset.
        mTables = new Table[]{
            new TestResultTable()
        };
    }

    /**
     * Returns the singleton instance of the aidda database helper.
     *
     * @param context The context to use for accessing the databases.
     * @return The singleton instance of the aidda database helper.
     */
    public static synchronized AiddaDBHelper getInstance(Context context) {
        // The first caller's context builds the helper. Contexts from later calls are ignored
        // until close clears the instance.
        if (sInstance == null) {
            sInstance = new AiddaDBHelper(context);
        }
        return sInstance;
    }

    @Override
    public void close() {
        // Clearing the singleton after closing makes the next getInstance build a fresh helper.
        // References still held elsewhere point to the closed one.
        super.close();
        onClose();
    }

    private static synchronized void onClose() {
        sInstance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All tables are created in one transaction, so a failure leaves no partly built schema.
        db.beginTransaction();
        try {
            for (Table table : mTables) {
                table.createIfNotExists(db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Any version increase wipes every table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /* For now we always reset the db if we detect any change in db version.
         * If we need to save data during upgrade in the future, iterate through
         * the tables list and decide on what to do with stored data for each table.
         */
        resetDatabase(db);
    }

    /**
     *  Drops all tables and recreates the db schema.
     */
    public void resetDatabase() {
        try {
            SQLiteDatabase database = getWritableDatabase();
            resetDatabase(database);
        } catch (SQLiteException e) {
            // A failure is only logged, so the caller gets no sign that the reset did not happen.
            Log.e("CLIENT", "Error in resetDatabase", e);
        }
    }

    private void resetDatabase(SQLiteDatabase database) {
        database.beginTransaction();

        try {
            for (Table table : mTables) {
                // Each table is dropped before it is recreated. The whole loop shares one
                // transaction, so a failure rolls back the drops as well.
                table.drop(database);
                table.createIfNotExists(database);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Run a simple query against one table in the database.
     * The method is chosen to correspond to the resolver query method.
     *
     * @param tableName the table to query
     * @param projection the columns to return
     * @param selection the selection criteria
     * @param selectionArgs the arguments to replace placeholders with in the selection criteria.
     * @param groupBy the grouping to use when querying the db.
     * @param sortOrder the order by string to use when querying the db.
     * @param limit the limit string to use when querying the db.
     * @return The results from the query.
     */
    public Cursor query(String tableName, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String sortOrder, String limit) {
        // Stays null if the database cannot be opened or the query fails. Callers must check for
        // null and close a returned cursor.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The HAVING clause is always null here.
            cursor = db.query(tableName, projection, selection, selectionArgs, groupBy, null, sortOrder,
                    limit);
        } catch (SQLiteException e) {
            Log.e("CLIENT", "Error in database query", e);
        }
        return cursor;
    }

    /**
     * Inserts data into the specified table.
     * The method is chosen to correspond to the resolver insert method.
     *
     * @param tableName Table to insert data to.
     * @param values Values to insert.
     * @return Row id for this record or -1 if an error occur.
     */
    public long insert(String tableName, ContentValues values) {
        // Also -1 when an SQLiteException is caught, not only when SQLite rejects the row.
        long rowId = -1;
        try {
            rowId = getWritableDatabase().insert(tableName, null, values);
        } catch (SQLiteException e) {
            Log.e("CLIENT", "Error in resetDatabase", e);
        }

        return rowId;
    }

    /**
     * Deletes data from the specified table given the selection criteria.
     * The method is chosen to correspond to the resolver delete method.
     *
     * @param tableName the table to delete data from.
     * @param selection Selection criteria to limit the amount of deleted data.
     * @param selectionArgs Substitution for placeholders in selection criteria.
     * @return The number deleted rows.
     */
    public int delete(String tableName, String selection, String[] selectionArgs) {
        // Errors return 0, which looks the same as a selection that matched nothing.
        int deletedRows = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            deletedRows = db.delete(tableName, selection, selectionArgs);
        } catch (SQLiteException e) {
            Log.e("CLIENT", "Error in resetDatabase", e);
        }
        return deletedRows;
    }

    /**
     * These wrap the writable database's transaction. Begin and end must pair up on the same
     * thread, and setTransactionSuccessful must come before end for the work to commit.
     */
    public void beginTransaction() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
        } catch (SQLiteException e) {
            Log.e("CLIENT", "Error in resetDatabase", e);
        }
    }

    public void endTransaction() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.endTransaction();
        } catch (SQLiteException e) {
            Log.e("CLIENT", "Error in resetDatabase", e);

        }
    }

    public void setTransactionSuccessful() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.e("CLIENT", "Error in resetDatabase", e);
        } catch (IllegalStateException e) {
            Log.e("CLIENT", "Error in resetDatabase", e);
        }
    }
}
