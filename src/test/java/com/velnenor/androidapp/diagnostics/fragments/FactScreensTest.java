/*
 * Robolectric tests that write protobuf IDD event records into a temporary folder and check how
 * the start page, the phone facts tab and the detail screens show them. setUp points the IDD
 * folder system property at that folder and clears the AnalysisManager and CTA singletons. It
 * makes AsyncTasks run inline and fakes the model, IMEI, permissions and two installed packages,
 * so every test starts from the same device. A test either calls writeIdd before starting
 * MainActivity, so the analysis started there reads the file, or calls the analysis itself before
 * opening a DetailViewActivity. After each start, idle() drains the main looper so that posted
 * results reach the views. Rows are then read through each list's adapter with the row and text
 * helpers.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.sonyericsson.idd.api.IddPrivate;
import com.sonyericsson.idd.probe.android.crashmonitor.Crash;
import com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging;
import com.sonyericsson.idd.protos.Common;
import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.MainActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.adapters.DeviceFactsListAdapter;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.content.PhoneFact;
import com.velnenor.androidapp.diagnostics.uep.UEPConstants;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The start page, the phone facts tab and the incident detail screens, fed by IDD files that the
 * IDD store stand-in serves from a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FactScreensTest {

    /**
     * Device id given to the telephony shadow in setUp; the summary row and the facts tab must
     * show it unchanged.
     */
    private static final String IMEI = "358240051111110";
    /**
     * The two packages differ only in label and source directory: the app-list test expects the
     * one under /data/app to offer uninstall and the one under /system/app to show an info dialog.
     */
    private static final String CRASHY = "com.example.crashy";
    private static final String CLOCK = "com.example.clock";

    /**
     * The rule creates a new folder for each test and deletes it afterwards, so IDD records
     * written by one test never reach another.
     */
    @Rule
    public TemporaryFolder iddFolder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this is local midnight of the run day; all
     * event times are offsets from it, keeping them on today's date.
     */
    private final long today = startOfToday();

    @Before
    public void setUp() throws Exception {
        // Given the class and the name of its static field, so each test builds these objects
        // afresh instead of reusing an instance and its results from an earlier test.
        resetSingleton(AnalysisManager.class, "mInstance");
        resetSingleton(CTA.class, "mInstance");
        // The analysis runs in the calling thread; its result is then handed to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No update server answers here, so the software update state stays unknown.
        System.setProperty(UEPConstants.URL_PROPERTY, "http://127.0.0.1:9/signedManifest.jsp");
        // The IDD folder is found through this system property, so it now points at the temporary
        // folder; ShadowSystemProperties.reset in tearDown drops this and the product name
        // override.
        ShadowSystemProperties.override(IddPrivate.FOLDER_PROPERTY, iddFolder.getRoot().getPath());
        // Together with the model below this gives the "Phone (X1)" summary line checked in the
        // first test.
        ShadowSystemProperties.override("ro.semc.product.name", "Phone");
        ShadowBuild.setModel("X1");
        // The IMEI and cell-list assertions rely on these grants being in place before any screen
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PRIVILEGED_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(IMEI);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        install(CRASHY, "Crashy", "/data/app/" + CRASHY + "/base.apk");
        install(CLOCK, "Clock", "/system/app/Clock/Clock.apk");
    }

    /**
     * System properties are shared by the whole JVM, so the URL set in setUp is cleared here or it
     * would remain for later test classes.
     */
    @After
    public void tearDown() {
        System.clearProperty(UEPConstants.URL_PROPERTY);
        ShadowSystemProperties.reset();
    }

    @Test
    public void startPageListsIncidentCountsWithRedRowsFirst() throws Exception {
        // Four data-app crashes and one ANR for the user-installed app, plus three system
        // restarts, all written before MainActivity starts so its analysis picks them up.
        writeIdd(crash(Crash.CrashSource.JAVA_DATA_APP, CRASHY, 4), crash(Crash.CrashSource.JAVA_ANR, CRASHY, 1),
                crash(Crash.CrashSource.SYSTEM_RESTART, "system_server", 3));
        ListView list = startPage(startMain());

        // Position 0 is the summary row with product, model and IMEI.
        View summary = row(list, 0);
        assertEquals("Phone (X1)", text(summary, R.id.commercial_and_model_name));
        assertEquals(IMEI, text(summary, R.id.imei_value));
        // Red rows (above the day rates) come before the restart and running time rows.
        assertEquals(Arrays.asList(app.getString(R.string.system_incidents), app.getString(R.string.application_incidents),
                app.getString(R.string.time_since_last_restart), app.getString(R.string.label_actual_running_time),
                app.getString(R.string.dropped_call_header), app.getString(R.string.anr_heading_text)),
                factLabels(list));
        // factLabels starts at position 3, so position 3 is system incidents with the three
        // restarts and position 4 application incidents with the four data-app crashes; the ANR is
        // not counted there. Position 8 is the ANR heading with its single record, shown without
        // the red marker.
        assertFactRow(row(list, 3), "3", true);
        assertFactRow(row(list, 4), "4", true);
        assertFactRow(row(list, 8), "1", false);
    }

    @Test
    public void crashesRowOpensTheAppListWithCountsAndActions() throws Exception {
        writeIdd(crash(Crash.CrashSource.JAVA_DATA_APP, CRASHY, 2), crash(Crash.CrashSource.NATIVE_APP, CLOCK, 1));
        MainActivity main = startMain();
        ListView list = startPage(main);
        // Adding 3 turns an index in factLabels back into an adapter position, because factLabels
        // skips the first three rows.
        int position = factLabels(list).indexOf(app.getString(R.string.application_incidents)) + 3;
        list.performItemClick(row(list, position), position, position);
        // Robolectric records the start instead of launching it, so the detail screen is built by
        // hand from this intent below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(R.id.fact_application_crashes, intent.getIntExtra("viewToDisplay", 0));

        DetailViewActivity detail = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
        idle();
        assertEquals(app.getString(R.string.application_incidents), detail.getTitle().toString());
        ListView apps = (ListView) detail.findViewById(R.id.detailItemList);
        assertEquals(2, apps.getAdapter().getCount());
        // The order of the two app rows is not asserted, so each row is identified by its name.
        for (int i = 0; i < 2; i++) {
            View item = row(apps, i);
            boolean crashy = text(item, R.id.applicationName).equals("Crashy");
            assertEquals(crashy ? "Incidents: 2" : "Incidents: 1", text(item, R.id.numberOfIncidents));
            // The action image goes through the same click path for both apps; which outcome
            // appears depends only on the package.
            item.findViewById(R.id.applicationActionImage).performClick();
            if (crashy) {
                // An app the user installed can be uninstalled from here.
                Intent delete = shadowOf(detail).getNextStartedActivity();
                assertEquals(Intent.ACTION_DELETE, delete.getAction());
                assertEquals("package:" + CRASHY, delete.getDataString());
            } else {
                // A system app gets an explanation instead.
                AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(info.isShowing());
                assertEquals("Clock", shadowOf(info).getTitle().toString());
            }
        }
    }

    @Test
    public void droppedCallsScreenListsTheTimeOfEachCall() throws Exception {
        // Two dropped calls 1 s and 61 s after midnight, one event each.
        writeIdd(droppedCall(today + 1_000), droppedCall(today + 61_000));
        // The analysis is run directly here instead of through MainActivity, so the detail screen
        // opened next finds the calls already analysed.
        AnalysisManager.getInstance(app).iddAnalyze();

        ListView calls = detailList(R.id.fact_dropped_calls);
        assertEquals(2, calls.getAdapter().getCount());
        // Newest first.
        long[] times = {today + 61_000, today + 1_000};
        for (int i = 0; i < times.length; i++) {
            View call = row(calls, i);
            // Date and time use the default-locale formats, so the expected strings follow
            // whatever locale the test JVM runs in.
            assertEquals(DateFormat.getDateInstance().format(times[i]), text(call, R.id.headline));
            assertEquals(DateFormat.getTimeInstance().format(times[i]), text(call, R.id.value));
        }
    }

    @Test
    public void factsTabListsCategoriesAndThePhonesFacts() throws Exception {
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        // If no PhoneFactsFragment is found, list stays null and the loop below fails the test
        // with a NullPointerException.
        ListView list = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhoneFactsFragment) {
                list = ((PhoneFactsFragment) fragment).getListView();
            }
        }
        List<String> categories = new ArrayList<String>();
        String imei = null;
        String model = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View fact = row(list, i);
            // Category header rows are the ones whose category text is visible; any other row is a
            // fact with a headline and a message.
            if (fact.findViewById(R.id.categoryNameText).getVisibility() == View.VISIBLE) {
                categories.add(text(fact, R.id.categoryNameText));
            } else if (text(fact, R.id.reportHeadline).equals(app.getString(R.string.imei))) {
                imei = text(fact, R.id.reportMessage);
            } else if (text(fact, R.id.reportHeadline).equals(app.getString(R.string.model))) {
                model = text(fact, R.id.reportMessage);
            }
        }
        // Categories must appear exactly in this order, and the IMEI and model facts must carry
        // the values faked in setUp.
        assertEquals(Arrays.asList("Device", "Software", "System", "Applications", "Network", "Memory"), categories);
        assertEquals(IMEI, imei);
        assertEquals("X1", model);
    }

    @Test
    public void aSingleLineFactShowsItsValueBesideTheHeadline() {
        DeviceFactsListAdapter adapter = new DeviceFactsListAdapter(app);
        // The item type comes from the same integer resource the app uses, so the adapter treats
        // it as a plain fact row and the test expects "Good" in the single-line status view.
        adapter.add(new PhoneFact(app.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                "Signal", "signal", "Good", "Good", false, true, true));

        // The FrameLayout only serves as the parent for inflation; no convert view is passed, so a
        // new row is built.
        View row = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("Good", text(row, R.id.reportStatusSingleLine));
        assertEquals(View.VISIBLE, row.findViewById(R.id.reportStatusSingleLine).getVisibility());
    }

    @Test
    public void radioReceptionListsTheCellsThePhoneReports() throws Exception {
        List<CellInfo> cells = Arrays.<CellInfo>asList(
                CellInfoGsmBuilder.newBuilder()
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(42).setLac(7).build())
                        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-60).build()).build(),
                CellInfoLteBuilder.newBuilder()
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(1234).setTac(56).build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-110).build()).build());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(cells);

        ListView list = detailList(R.id.fact_radio_reception);
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow the order of the cell list: the GSM cell with RSSI -60 is labelled High, and
        // the LTE cell with RSRP -110 is labelled Low.
        assertEquals("GSM (cid = 42 lac = 7)", text(row(list, 0), R.id.antennaName));
        assertEquals("High", text(row(list, 0), R.id.signalStrength));
        assertEquals("LTE (cell id = 1234 tac = 56)", text(row(list, 1), R.id.antennaName));
        assertEquals("Low", text(row(list, 1), R.id.signalStrength));
    }

    @Test
    public void notAvailableRowOpensUsageInfoDialogWhenAnalysisIsOff() throws Exception {
        writeIdd(crash(Crash.CrashSource.JAVA_DATA_APP, CRASHY, 4));
        // With this setting at 0, the crashes row shows the not-available text even though a crash
        // file exists.
        Settings.System.putInt(app.getContentResolver(), "somc.google_analytics_enabled", 0);
        ComponentName iddSettings = new ComponentName("com.sonyericsson.idd.agent",
                "com.sonyericsson.idd.agent.ui.IDDSettingsActivity");
        ResolveInfo resolveInfo = new ResolveInfo();
        // The component is registered and resolvable for the preference action, so the dialog's
        // positive button has an activity to start.
        resolveInfo.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(iddSettings);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.sonyericsson.intent.action.GET_PREFERENCE").setComponent(iddSettings), resolveInfo);

        MainActivity main = startMain();
        ListView list = startPage(main);
        int position = factLabels(list).indexOf(app.getString(R.string.application_incidents)) + 3;
        View crashes = row(list, position);
        assertEquals(app.getString(R.string.information_not_available), text(crashes, R.id.deviceFactSecondRowText));
        // Tapping the not-available row opens the usage-info dialog instead of starting a detail
        // screen.
        list.performItemClick(crashes, position, position);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.enable_sending_of_usage_info_title), shadowOf(dialog).getTitle().toString());
        // The positive button leads to the registered settings component; idle runs anything the
        // click posts before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(iddSettings, shadowOf(main).getNextStartedActivity().getComponent());
    }

    private MainActivity startMain() {
        // setup drives the activity through create, start and resume; the later idle lets posted
        // analysis results reach the lists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static ListView startPage(MainActivity main) {
        return (ListView) main.findViewById(R.id.device_facts_list);
    }

    /**
     * List-based detail screens are read from android.R.id.list; the app list in the crashes test
     * uses detailItemList instead.
     */
    private ListView detailList(int viewToDisplay) {
        Intent intent = new Intent(app, DetailViewActivity.class).putExtra("viewToDisplay", viewToDisplay);
        DetailViewActivity detail = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
        idle();
        return (ListView) detail.findViewById(android.R.id.list);
    }

    /** The labels of the start page's fact rows, below the summary, software and memory rows. */
    private static List<String> factLabels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 3; i < list.getAdapter().getCount(); i++) {
            labels.add(text(row(list, i), R.id.deviceFactFirstRowText));
        }
        return labels;
    }

    /**
     * A red row is one whose first-row image is VISIBLE; other rows have it GONE.
     */
    private static void assertFactRow(View row, String value, boolean red) {
        assertEquals(value, text(row, R.id.deviceFactResultText));
        assertEquals(red ? View.VISIBLE : View.GONE, row.findViewById(R.id.deviceFactFirstRowImage).getVisibility());
    }

    /**
     * No convert view is passed, so each call inflates a new row that need not be on screen; a
     * change made to one returned view does not appear in another.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task queued on the main looper, including AsyncTask results handed over there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Midnight in the default time zone; the next midnight is never reached by any offset these
     * tests add.
     */
    private static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void install(String packageName, String label, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel supplies the name that the app list and the system-app dialog title
        // show.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** {@code count} crash records of one process, a second apart, early today. */
    private Common.Event[] crash(Crash.CrashSource source, String process, int count) {
        Common.Event[] events = new Common.Event[count];
        for (int i = 0; i < count; i++) {
            // For count 3 the times are today+1000, +2000 and +3000 ms; the event and its payload
            // carry the same timestamp.
            long time = today + 1000 * (i + 1);
            events[i] = event("CrashInfoCompact", time, Crash.CrashInfoCompact.newBuilder().setSource(source)
                    .setProcessName(process).setTimestamp(time).build().toByteString());
        }
        return events;
    }

    /**
     * Each call yields one radio log event with a fixed message, and the dropped-call screen lists
     * one call per such event.
     */
    private static Common.Event[] droppedCall(long time) {
        return new Common.Event[] {event("LogMessage", time, IddSystemLogging.LogMessage.newBuilder()
                .setLog(IddSystemLogging.LogMessage.Log.RADIO).setMsg("LAST_CALL_FAIL_CAUSE {34}").build().toByteString())};
    }

    private static Common.Event event(String name, long time, ByteString payload) {
        return Common.Event.newBuilder().setName(name).setTimestamp(time).setPayload(payload).build();
    }

    /**
     * Flattens all groups into one Events message; Files.write truncates, so a second call
     * replaces the file instead of adding to it.
     */
    private void writeIdd(Common.Event[]... groups) throws Exception {
        Common.Events.Builder events = Common.Events.newBuilder();
        for (Common.Event[] group : groups) {
            for (Common.Event event : group) {
                events.addEvents(event);
            }
        }
        Files.write(new File(iddFolder.getRoot(), "incidents.idd").toPath(), events.build().toByteArray());
    }
}
