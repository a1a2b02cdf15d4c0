/*
 * Robolectric test that writes one row into the test-result table through the AiddaDBHelper
 * singleton. It reads the row back by its id and checks that the name and completion time come
 * back unchanged.
 */
package com.velnenor.androidapp.diagnostics.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AiddaDBHelperTest {

    /**
     * The helper is fetched when the test instance is built, and tearDown closes it after each
     * test.
     */
    private final AiddaDBHelper helper = AiddaDBHelper.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        helper.close();
    }

    @Test
    public void testResultTableStoresARow() {
        ContentValues values = new ContentValues();
        values.put(TestResultTable.FIELD_NAME_TEST_NAME, "test_vibrator");
        values.put(TestResultTable.FIELD_NAME_TEST_COMPLETION_TIME, 1234L);
        // Success is stored as the integer 1. Only the name and time are read back.
        values.put(TestResultTable.FIELD_NAME_TEST_SUCCESSFUL, 1);
        // insert returns the new row id, and a value above zero means the row was written.
        long id = helper.insert(TestResultTable.TABLE_NAME, values);
        assertTrue(id > 0);

        Cursor cursor = helper.query(TestResultTable.TABLE_NAME, null, "_id = ?",
                new String[] {String.valueOf(id)}, null, null, null);
        // moveToFirst is false on an empty cursor, so this fails if no row has that id.
        assertTrue(cursor.moveToFirst());
        assertEquals("test_vibrator", cursor.getString(cursor.getColumnIndexOrThrow(TestResultTable.FIELD_NAME_TEST_NAME)));
        assertEquals(1234L, cursor.getLong(cursor.getColumnIndexOrThrow(TestResultTable.FIELD_NAME_TEST_COMPLETION_TIME)));
        cursor.close();
    }
}
