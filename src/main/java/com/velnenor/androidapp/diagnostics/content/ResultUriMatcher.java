package com.velnenor.androidapp.diagnostics.content;

import android.content.UriMatcher;

/**
 * The UriMatcher matches the different incoming uris to different codes, in
 * switch statements this is quicker than string comparisons, the codes can also
 * be used to support uri pattern matching using *, # etc.
 *
 * Supported URIs: content://diagnostics.androidapp.velnenor.com/Result :
 * Returns all test results
 *
 * content://diagnostics.androidapp.velnenor.com/Result/Unique : Returns
 * unique test results
 *
 */
public class ResultUriMatcher extends UriMatcher {
    /** Match test result constant */
    public static final int MATCH_TEST_RESULTS = 0;

    /** Match unique test results constant */
    public static final int MATCH_UNIQUE_TEST_RESULTS = 1;

    /** Constructor */
    public ResultUriMatcher() {
        // Unmatched URIs, including the bare authority and paths with extra segments, yield
        // NO_MATCH.
        super(NO_MATCH);

        // Paths are built from the provider's constants, so renaming them there changes the
        // accepted URIs here as well.
        addURI(ResultContentProvider.AUTHORITY, ResultContentProvider.TEST_RESULTS,
                MATCH_TEST_RESULTS);
        addURI(ResultContentProvider.AUTHORITY, ResultContentProvider.TEST_RESULTS + "/"
                + ResultContentProvider.UNIQUE_PATH, MATCH_UNIQUE_TEST_RESULTS);

    }
}
