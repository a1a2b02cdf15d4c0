/*
 * Declares the schema of the testResult table, where each row records a test name, when it
 * completed and whether it succeeded. The Table superclass gets the table name from the
 * constructor and the columns from getFieldDeclarations. AiddaDBHelper creates the table with
 * createIfNotExists, and drops and recreates it on reset or on any database version change.
 */
package com.velnenor.androidapp.diagnostics.persistence;

import com.velnenor.androidapp.diagnostics.persistence.sqlite.BooleanField;
import com.velnenor.androidapp.diagnostics.persistence.sqlite.LongField;
import com.velnenor.androidapp.diagnostics.persistence.sqlite.SQLiteField;
import com.velnenor.androidapp.diagnostics.persistence.sqlite.StringField;
import com.velnenor.androidapp.diagnostics.persistence.sqlite.Table;

import java.util.ArrayList;
import java.util.List;

public class TestResultTable extends Table {
    public static final String TABLE_NAME = "testResult";

    /**
     * The name of a test.
     */
    public static final String FIELD_NAME_TEST_NAME = "testName";

    /**
     * The time when this test was completed.
     */
    public static final String FIELD_NAME_TEST_COMPLETION_TIME = "testCompletedAt";

    /**
     * Boolean true if the result for this test was successful.
     */
    public static final String FIELD_NAME_TEST_SUCCESSFUL = "testSuccessful";

    public TestResultTable() {
        super(TABLE_NAME);
    }

    @Override
    protected List<SQLiteField> getFieldDeclarations() {
        List<SQLiteField> fields = new ArrayList<SQLiteField>();
        // The name has no default, so an insert without it fails and AiddaDBHelper.insert returns
        // -1.
        fields.add(new StringField(FIELD_NAME_TEST_NAME, "NOT NULL"));
        // An insert that leaves out the completion time stores 0.
        fields.add(new LongField(FIELD_NAME_TEST_COMPLETION_TIME, "DEFAULT 0 NOT NULL"));
        // The default is built from BooleanField.asString(false), so it matches that method's text
        // for false.
        fields.add(
                new BooleanField(FIELD_NAME_TEST_SUCCESSFUL, "DEFAULT " + BooleanField.asString(false) + " NOT NULL"));
        return fields;
    }
}
