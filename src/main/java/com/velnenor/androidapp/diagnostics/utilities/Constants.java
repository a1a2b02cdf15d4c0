/*
 * Gathers the app's shared string and integer constants in one class that cannot be instantiated:
 * shared-preference keys, bundle and intent-extra keys, fragment tags, request and result codes,
 * and numbered codes for statuses, event data and help topics. The classes in this package read
 * and write preferences under PREFS_NAME with the PREFS_ keys. Help switches on the HELP_ABOUT_
 * values. Several integer groups reuse the same numbers, so a code means something only within its
 * own group.
 */
package com.velnenor.androidapp.diagnostics.utilities;

public final class Constants {

    /**
     * Prevents instantiation.
     */
    private Constants() {}

    /** Class name of the event catcher service */
    public final static String SERVICE_CLASS_NAME = "com.velnenor.androidapp.diagnostics.service.EventCatcherService";

    /** Common log TAG */
    public final static String LOG_TAG = "CLIENT";

    /** Name used on the shared preference */
    public final static String PREFS_NAME = "prefs";

    /** Preferences key for application running or not */
    public final static String PREFS_APP_ACTIVE = "appActive";

    /**
     * Request codes, telling apart results that come back from a single test and from all tests.
     */
    public static final int SINGLE_TEST_RESULT_REQUEST = 1;
    public static final int ALL_TEST_RESULT_REQUEST = 2;

    /**
     * These 97–99 values equal TEST_CANCELLED, TEST_TIMED_OUT and TEST_RESULT_UNKNOWN, so a
     * handler must know which group a code comes from before comparing.
     */
    public static final int RESULT_CTA_CLOSE = 97;
    public static final int RESULT_DISPLAY_TEST_FINISH = 98;
    public static final int RESULT_TEST_FAILED = 99;

    /**
     * Keys for arguments passed between screens in a Bundle.
     */
    public final static String BUNDLE_PARAMETER_TYPE_OF_VIEW = "bundleParameterTypeOfView";
    public final static String BUNDLE_PARAMETER_SHOW_CRASHES = "bundleParameterShowCrashes";
    public final static String BUNDLE_PARAMETER_START_FROM_OPTIONS_MENU= "startFromOptionsMenu";

    /**
     * Preference keys stored in the file named by PREFS_NAME; changing a string orphans values
     * already saved under the old key.
     */
    public final static String PREFS_LATEST_SOFTWARE_UPDATE = "latestSoftwareUpdate";
    public final static String PREFS_SOFTWARE_UPDATE_STATUS = "softwareUpdate";
    public final static String PREFS_SOFTWARE_VERSION = "systemSWVersion";
    public final static String PREFS_LAST_CHECK_TIME = "lastCheckTime";
    public final static String PREFS_DEVICE_FACTS_POST_TIME = "deviceFactsPostTime";
    public final static String PREFS_START_COUNT = "startCount";
    public final static String PREFS_SHUTDOWN_COUNT = "shutdownCount";
    public final static String PREFS_VERSION_NAME = "versionName";
    public final static String PREFS_CLEAN_UP_DATE = "latestCleanUpDate";
    public final static String PREFS_UEP_SESSION_ID = "uepSessionId";
    public final static String PREFS_UEP_LATEST_MANIFEST_RECEIVED_TIMESTAMP = "uepLatestManifestReceivedTimestamp";
    public final static String PREFS_UEP_CHECKSUM = "uepChecksum";
    public final static String PREFS_USER_AGREED_TO_SEND_DATA = "userAgreedToSendData";


    /**
     * Update availability codes, 0 to 2, where 0 means an update is available.
     */
    public final static int SOFTWARE_UPDATE_AVAILABLE = 0;
    public final static int SOFTWARE_UPDATE_NOT_AVAILABLE = 1;
    public final static int SOFTWARE_UPDATE_AVAILABLE_UNKNOWN = 2;

    /**
     * Preference keys with an ar prefix; the second holds an uptime reading in milliseconds.
     */
    public final static String PREFS_AR_RUNNING_TIME = "arRunningTime";
    public final static String PREFS_AR_SAVED_UPTIME_MILLIS = "arSavedUptimeMillis";

    /**
     * Codes for which update mechanism is present; 0 means none, and the values are not declared
     * in numeric order.
     */
    public final static int SOFTWARE_UPDATE_UPDATE_CENTER_EXIST = 1;
    public final static int SOFTWARE_UPDATE_DOCOMO_UPDATE_EXIST = 2;
    public final static int SOFTWARE_UPDATE_DOES_NOT_EXIST = 0;
    public final static int SOFTWARE_UPDATE_VERIZON_UPDATE_EXIST = 3;


    // Limit event types
    public final static int EVENT_ID_APPLICATION_ERROR = 30039;
    /**
     * Numeric event identifiers from the event log that the app filters on.
     */
    public final static int EVENT_ID_APPLICATION_NOT_RESPONDING = 30008;
    public final static int EVENT_ID_DROPPED_CALL = 50106;
    public final static int UNCOUNTED_STOPS_ID = 1;


    /**
     * Codes for the type of a stored preference value; -1 marks an unknown type and the valid
     * types run 0 to 4.
     */
    public final static int SHARED_PREFERENCE_VALUE_TYPE_UNDEF = -1;
    public final static int SHARED_PREFERENCE_VALUE_TYPE_BOOLEAN = 0;
    public final static int SHARED_PREFERENCE_VALUE_TYPE_FLOAT = 1;
    public final static int SHARED_PREFERENCE_VALUE_TYPE_INTEGER = 2;
    public final static int SHARED_PREFERENCE_VALUE_TYPE_LONG = 3;
    public final static int SHARED_PREFERENCE_VALUE_TYPE_STRING = 4;

    /**
     * Status levels ordered bad, warn, good as 0, 1, 2, so a higher value is better; 3 lies
     * outside that scale and means no status.
     */
    public final static int STATUS_BAD = 0;
    public final static int STATUS_WARN = 1;
    public final static int STATUS_GOOD = 2;
    public final static int STATUS_UNDEF = 3;

    // Types of event data
    public static final int EVENT_DATA_TYPE_INT = 1;
    /**
     * Data type codes for event values; they start at 1, so 0 is not a valid type.
     */
    public static final int EVENT_DATA_TYPE_LONG = 2;
    public static final int EVENT_DATA_TYPE_STRING = 3;
    public static final int EVENT_DATA_TYPE_LIST = 4;

    // Units of event data
    public static final int EVENT_DATA_UNIT_OBJECT_COUNT = 1;
    /**
     * Unit codes for event values, numbered 1 to 6.
     */
    public static final int EVENT_DATA_UNIT_BYTE_COUNT = 2;
    public static final int EVENT_DATA_UNIT_MILLISECONDS_COUNT = 3;
    public static final int EVENT_DATA_UNIT_ALLOCATIONS_COUNT = 4;
    public static final int EVENT_DATA_UNIT_ID = 5;
    public static final int EVENT_DATA_UNIT_PERCENT = 6;

    /**
     * Strings for the rows of the expandable result list.
     */
    public static final String EXPANDABLE_LIST_PASS = "pass";
    public static final String EXPANDABLE_LIST_FAIL = "fail";
    public static final String EXPANDABLE_LIST_SUCCESS = "success";

    public static final String EXPANDABLE_LIST_TEST_NAME = "testName";
    public static final String EXPANDABLE_LIST_DATE_HEADER = "dateHeader";
    public static final String EXPANDABLE_LIST_DATE = "date";

    /**
     * Test outcome codes; 99 for unknown keeps room for the cancel and timeout codes 97 and 98
     * below.
     */
    public static final int TEST_RESULT_FAIL = 0;
    public static final int TEST_RESULT_OK = 1;
    public static final int TEST_RESULT_UNKNOWN = 99;

    public static final int TEST_CANCELLED = 97;
    public static final int TEST_TIMED_OUT = 98;

    /**
     * CTA reads every key in this group except the analytics one in its constructor and writes
     * each of them in its setters.
     */
    public final static String PREFS_CTA_USE_GOOGLE_ANALYTICS = "ctaUseGoogleAnalytics";
    public final static String PREFS_CTA_USE_WIFI_AND_MOBILE_DATA = "ctaUseWifiAndMobileData";
    public final static String PREFS_CTA_RECORD_AUDIO = "ctaRecordAudio";
    public final static String PREFS_CTA_TAKE_PICTURES = "ctaTakePictures";
    public final static String PREFS_CTA_RETRIEVE_LOCATION_INFO = "ctaRetrieveLocationInfo";

    public final static String PREFS_CTA_REMEMBER_SELECTIONS = "ctaRememberSelections";

    /**
     * Fragment manager tags; each screen needs its own unique string so it can be found again by
     * tag.
     */
    public static final String TAG_MAIN_TEST_FRAGMENT = "mainTestFragment";
    public static final String TAG_SOFTWARE_UPDATE_FRAGMENT = "softwareUpdateFragment";
    public static final String TAG_LIST_TEST_FRAGMENT = "listTestFragment";
    public static final String TAG_TEST_SETUP_FRAGMENT = "testSetupFragment";
    public static final String TAG_TEST_RESULT_FRAGMENT = "testResultFragment";
    public static final String TAG_MAIN_LIST = "mainListFragment";
    public static final String TAG_CONTACT_US = "contactUsFragment";
    public static final String TAG_LICENSE_FRAGMENT = "licenseFragment";
    public static final String TAG_HELP_FRAGMENT = "helpFragment";
    public static final String TAG_PHONE_FACTS_FRAGMENT = "phoneFactsFragment";
    public static final String TAG_EVENT_ANALYSIS_FRAGMENT = "analysisFragment";
    public static final String TAG_APPLICATION_FRAGMENT = "applicationFragment";
    public static final String TAG_NETWORK_FRAGMENT = "networkFragment";
    public static final String TAG_SYSTEM_REBOOTS_RESTARTS_LIST_DETAIL_FRAGMENT = "systemRebootsRestartsListDetailFragment";
    public static final String TAG_SUB_SYSTEM_RESTARTS_LIST_DETAIL_FRAGMENT = "subSystemRestartsListDetailFragment";
    public static final String TAG_TIME_LIST_DETAIL_FRAGMENT = "timeListDetailFragment";
    public static final String TAG_INTERMEDIATE_RESULT = "intermediateTestResultFragmentTag";
    public static final String TAG_RADIO_RECEPTION_FRAGMENT = "radioReceptionFragment";

    /**
     * Preference flags recording whether an about screen has already been shown.
     */
    public final static String PREFS_ABOUT_TEST_SHOWN = "aboutTestShown";
    public static final String PREFS_ABOUT_FUNCTION_VALIDATION_TOOL_SHOWN ="aboutFunctionValidationToolShown";

    /**
     * Help topic codes 0 to 13; Help.setCategoryAndTopic maps only some of them to a category and
     * topic, and any other code gets empty ones.
     */
    public final static int HELP_ABOUT_MAIN_PAGE = 0;
    public final static int HELP_ABOUT_TEST_PHONE = 1;
    public final static int HELP_ABOUT_PHONE_FACTS = 2;
    public final static int HELP_ABOUT_TEST_RESULTS = 3;
    public final static int HELP_ABOUT_APPLICATION_DETAIL = 4;
    public final static int HELP_ABOUT_SYSTEM_REBOOTS_RESTARTS = 5;
    public final static int HELP_ABOUT_DROPPED_CALLS = 6;
    public final static int HELP_ABOUT = 7;
    public final static int HELP_ABOUT_AVAILABLE_MEMORY = 8;
    public static final int HELP_ABOUT_APPLICATION_CRASHES_DETAIL = 9;
    public final static int HELP_ABOUT_APPLICATION_NOT_RESPONDING_DETAIL = 10;
    public final static int HELP_ABOUT_SUB_SYSTEM_RESTARTS = 11;
    public final static int HELP_ABOUT_RADIO_RECEPTION = 12;
    public final static int HELP_ABOUT_START_PAGE = 13;

    /**
     * Intent extra keys; Help.showInternalHelp writes literal strings equal to the help-topic,
     * view, IMEI and IDD keys, so a reader can use these constants.
     */
    public final static String EXTRA_ARGUMENT_TEST_STRING = "testStringArgument";
    public final static String EXTRA_ARGUMENT_TEST_ERROR_STRING = "testErrorStringArgument";
    public final static String EXTRA_ARGUMENT_TEST_ID = "testIdArgument";
    public final static String EXTRA_ARGUMENT_HELP_TOPIC = "helpTopic";
    public final static String EXTRA_ARGUMENT_VIEW_TO_DISPLAY = "viewToDisplay";
    public final static String EXTRA_ARGUMENT_FRAGMENT_TO_START = "fragmentToStart";
    public final static String EXTRA_ARGUMENT_HAS_IDD = "hasIDD";
    public final static String EXTRA_ARGUMENT_HAS_IMEI = "hasIMEI";
    public final static String EXTRA_ARGUMENT_TABLET = "tablet";

    public final static String IS_TABLET = "isTablet";

    /**
     * Orientation codes numbered 1 to 4, with 0 unused.
     */
    public final static int ORIENTATION_PORTRAIT_NORMAL = 1;
    public final static int ORIENTATION_PORTRAIT_INVERTED = 2;
    public final static int ORIENTATION_LANDSCAPE_NORMAL = 3;
    public final static int ORIENTATION_LANDSCAPE_INVERTED = 4;

    public final static String KEY_TEST_CONCLUSION_TIME_LEFT = "timeLeftKey";

    /**
     * Keys for values kept in a saved instance state Bundle across recreation.
     */
    public final static String SAVED_INSTANCE_STATE_TEST_COMPLETED = "savedInstanceStateTestCompleted";
    public final static String SAVED_INSTANCE_STATE_TEST_RESULT = "savedInstanceStateTestResult";
    public final static String SAVED_INSTANCE_STATE_DATA_AGREEMENT_IS_CHECKED = "dataAgreementIsChecked";

    /**
     * Timing values for the progress wheel and a cycle length.
     */
    public static final int DEFAULT_PROGRESS_WHEEL_SPIN_DELAY = 75;
    public static final int CYCLE_TIME = 2000;


}
