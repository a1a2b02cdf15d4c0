package com.velnenor.androidapp.diagnostics.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.persistence.AiddaDBHelper;

import java.util.ArrayList;

/**
 * Content provider for accessing test results.
 *
 *
 * Supported URIs: content://diagnostics.androidapp.velnenor.com/Result : Returns all test
 * results
 *
 * content://diagnostics.androidapp.velnenor.com/Result/Unique : Returns latest unique test
 * results
 *
 */
public class ResultContentProvider extends ContentProvider {
    /**
     * The authority for the content provider. This is the part of the url that is
     * used by clients to find this content provider
     */
    public static final String AUTHORITY = "diagnostics.androidapp.velnenor.com";

    protected static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Mime type for interacting with test results via the content provider.
     * Used by clients to determine data format.
     */
    public static final String MIME_TYPE_TEST_RESULTS = "vnd.aidda.cursor.dir/results";

    /** Test Results Path constant */
    public static final String TEST_RESULTS = "Result";

    /** Unique Path constant */
    public static final String UNIQUE_PATH = "Unique";

    /** Test Results URI */
    public static final Uri TEST_RESULTS_URI =
            Uri.withAppendedPath(BASE_URI, TEST_RESULTS);

    /**
     * Test results without duplicates i.e. last result for
     * each unique test id
     */
    public static final Uri UNIQUE_TEST_RESULTS_URI =
            Uri.withAppendedPath(TEST_RESULTS_URI, UNIQUE_PATH);

    /**
     * The DB helper class
     */
    private AiddaDBHelper mDbHelper = null;

    private UriMatcher mUriMatcher = null;

    /** {@inheritDoc} */
    @Override
    public final String getType(Uri uri) {
        // The same MIME type is returned for every URI, including URIs the matcher rejects.
        return MIME_TYPE_TEST_RESULTS;
    }

        /** {@inheritDoc} */
    @Override
    public boolean onCreate() {
        // On failure this returns false and leaves the helper or the matcher null. The guards
        // below then make query return null, insert null and delete 0.
        boolean ret = false;
        try {
            // Initialize member variables
            mDbHelper = AiddaDBHelper.getInstance(getContext());
            mUriMatcher = new ResultUriMatcher();

            ret = true;
        } catch (Exception e) {
            Log.e("CLIENT", "Error in ResultContentProvider:onCreate", e);
        }

        return ret;
    }

    @Override
    public android.database.Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        if (mDbHelper != null && mUriMatcher != null) {
            try {
                // A URI with no match falls through to a null cursor.
                switch (mUriMatcher.match(uri)) {
                // Return All Test Results
                case ResultUriMatcher.MATCH_TEST_RESULTS:
                    cursor = mDbHelper.query(
                            "testResult",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            sortOrder,
                            null);
                    if (cursor != null) {
                        // Registering the URI lets the notifyChange calls in insert and delete
                        // reach observers of this cursor.
                        cursor.setNotificationUri(getContext()
                                .getContentResolver(), uri);
                    }
                    break;

                // Return Unique Test Results
                case ResultUriMatcher.MATCH_UNIQUE_TEST_RESULTS:
                    // Same query as above, except that "testName" is passed where that one passes
                    // null, giving one row per test name.
                    cursor =
                            mDbHelper.query(
                                    "testResult",
                                    projection,
                                    selection, selectionArgs,
                                    "testName",
                                    sortOrder,
                                    null);
                    if (cursor != null) {
                        cursor.setNotificationUri(getContext()
                                .getContentResolver(), uri);
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                // Database errors are logged and come back as a null cursor rather than an
                // exception.
                Log.e("CLIENT", "Error getting cursor", e);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;

        if (mDbHelper != null && mUriMatcher != null) {
            // Only the all-results URI accepts inserts. The Unique URI and unmatched URIs return
            // null.
            switch (mUriMatcher.match(uri)) {
            // Test Results Table
            case ResultUriMatcher.MATCH_TEST_RESULTS:
                // The helper's return value is not read. The caller always gets back the URI it
                // passed in, not a row URI.
                mDbHelper.insert("testResult", values);
                ret = uri;
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                ret = null;
                break;
            }
        }
        return ret;
    }

    /** Unsupported */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Any update call throws. Callers change data only through insert and delete.
        throw new IllegalStateException("Method not implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = 0;

        if (mDbHelper != null && mUriMatcher != null) {
            // Deleting through the Unique URI or an unmatched URI removes nothing and returns 0.
            switch (mUriMatcher.match(uri)) {
            case ResultUriMatcher.MATCH_TEST_RESULTS:
                ret = mDbHelper.delete("testResult", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                break;
            }
        }

        return ret;
    }

    /**
     * Apply the given set of {@link ContentProviderOperation}, executing inside
     * a database transaction. All changes will be rolled back if
     * any single one fails.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] ret = null;
        // Without a helper no operation runs and null is returned. endTransaction sits in finally
        // so the transaction is closed even when an operation throws.
        if (mDbHelper != null) {
            mDbHelper.beginTransaction();
            try {
                ret = super.applyBatch(operations);
                mDbHelper.setTransactionSuccessful();
            } finally {
                mDbHelper.endTransaction();
            }
        }
        return ret;
    }

}
