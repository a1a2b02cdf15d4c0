/*
 * Checks how AnalysisManager reads IDD event files. Each test writes protobuf Common.Events files,
 * raw or gzipped, into a temporary folder, then points the IDD folder system property at it. It
 * then calls iddAnalyze and reads counts, time lists and statuses back from the manager. setUp
 * clears the manager's static instance before getInstance, fixes a base time five days back and
 * installs the three packages whose crashes are rated. The helpers at the bottom wrap a payload
 * message as the serialized bytes of a CrashInfoCompact or LogMessage event, or leave it empty for
 * boot and shutdown markers.
 */
package com.velnenor.androidapp.diagnostics.analysis;

import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.protobuf.MessageLite;
import com.sonyericsson.idd.api.IddPrivate;
import com.sonyericsson.idd.probe.android.crashmonitor.Crash;
import com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging;
import com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage;
import com.sonyericsson.idd.protos.Common;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.content.PhoneFact;
import com.velnenor.androidapp.diagnostics.utilities.PhoneFactsCollector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** The device analysis over IDD files that the test writes into the IDD stand-in's folder. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisManagerTest {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private AnalysisManager manager;
    /** Noon, five days ago: events at noon + a few minutes fall on one local day. */
    private long noon;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resetSingleton(AnalysisManager.class, "mInstance");
        manager = AnalysisManager.getInstance(context);
        // The folder property is set after getInstance, and the no-files test overrides it again
        // later, so these tests rely on the folder being looked up when iddAnalyze runs.
        ShadowSystemProperties.override(IddPrivate.FOLDER_PROPERTY, folder.getRoot().getPath());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -5);
        // Only the hour is set, so minutes and seconds are those of the current time. noon thus
        // lies between 12:00 and 12:59, and even noon + 3 minutes stays on the same date.
        cal.set(Calendar.HOUR_OF_DAY, 12);
        noon = cal.getTimeInMillis();
        // Only installed packages are rated, so the crash of com.example.gone below is dropped and
        // three entries remain.
        for (String pkg : new String[] {"com.example.crashy", "com.example.steady", "com.example.calm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void appsAreRatedByTheirCrashesAndAnrsCounted() throws Exception {
        // Expected tally: crashy has 4 crashes and steady has 15, both rated 0. calm has one
        // system-app crash plus one am_crash events-log entry, 2 in all, rated 2. That makes 4 +
        // 15 + 2 = 21 crashes. The ANRs are calm's JAVA_ANR crash and crashy's am_anr entry, 2 in
        // all.
        Common.Events.Builder events = Common.Events.newBuilder();
        // 4 on one day: above the day maximum of 3.
        for (int i = 0; i < 4; i++) {
            events.addEvents(crash(Crash.CrashSource.JAVA_DATA_APP, "com.example.crashy", noon + i * 60000));
        }
        // 3 a day for 5 days: never above the day maximum, but 15 / 7 days is above 2 a day.
        for (int i = 0; i < 15; i++) {
            // i % 5 runs through 0 to 4 three times, so each of the five days from noon back to
            // noon - 4 * DAY gets exactly 3 crashes.
            events.addEvents(crash(Crash.CrashSource.NATIVE_APP, "com.example.steady", noon - (i % 5) * DAY));
        }
        events.addEvents(crash(Crash.CrashSource.JAVA_SYSTEM_APP, "com.example.calm", noon));
        events.addEvents(eventLog("am_crash", "com.example.calm", noon - DAY));
        events.addEvents(crash(Crash.CrashSource.JAVA_ANR, "com.example.calm", noon));
        events.addEvents(eventLog("am_anr", "com.example.crashy", noon));
        // Not installed: left out.
        events.addEvents(crash(Crash.CrashSource.JAVA_DATA_APP, "com.example.gone", noon));
        write("idd1", false, events.build());

        manager.iddAnalyze();

        assertTrue(manager.getIddDataAvailable());
        assertEquals(0, manager.getApplicationCrashes().get("com.example.crashy").getStatus());
        assertEquals(0, manager.getApplicationCrashes().get("com.example.steady").getStatus());
        assertEquals(2, manager.getApplicationCrashes().get("com.example.calm").getStatus());
        assertEquals(3, manager.getApplicationCrashes().size());
        // The crash summary is 0 alongside the two apps rated 0, while the two ANRs leave the ANR
        // summary at 2.
        assertEquals(21, manager.getTotalApplicationCrashes());
        assertEquals(0, manager.getApplicationSummaryCrashStatus());
        assertEquals(2, manager.getTotalAnr());
        assertEquals(2, manager.getAnrSummaryStatus());
        assertTrue(manager.getApplicationNotRespondingClickable());
    }

    @Test
    public void systemAndSubsystemRestartsAreCounted() throws Exception {
        // Restart tally: the SYSTEM_RESTART crash at noon, plus idd2's boot at noon - DAY, since
        // no ShutDown follows idd1's last boot at noon - 2 * DAY. That earlier boot came after the
        // ShutDown at noon - 3 * DAY + HOUR and is not counted, giving 2.
        Common.Events.Builder first = Common.Events.newBuilder()
                .addEvents(crash(Crash.CrashSource.SYSTEM_RESTART, "", noon))
                .addEvents(event("BootComplete", noon - 3 * DAY, null))
                .addEvents(event("ShutDown", noon - 3 * DAY + HOUR, null))
                .addEvents(event("BootComplete", noon - 2 * DAY, null));
        // Twelve subsystem crashes one millisecond apart, all on one day. The test expects 10 of
        // them counted, with the newest, noon + 11, first in the time list.
        for (int i = 0; i < 12; i++) {
            first.addEvents(crash(Crash.CrashSource.SUBSYSTEM, "", noon + i));
        }
        write("idd1", false, first.build());
        // No ShutDown since the last boot of the file before: a restart.
        write("idd2", false, Common.Events.newBuilder()
                .addEvents(event("BootComplete", noon - DAY, null)).build());

        manager.iddAnalyze();

        assertEquals(2, manager.getTotalSystemRebootsRestarts());
        assertTrue(manager.getSystemRebootsRestartsTimeList().contains(noon - DAY));
        // The two restarts fall on different days, so no day holds more than one.
        assertEquals(1, manager.getMaxUstopCountPerDay());
        assertEquals(10, manager.getTotalSubSystemRestarts());
        assertEquals(Long.valueOf(noon + 11), manager.getSubSystemRestartsTimeList().get(0));
        assertTrue(manager.getSubSystemIncidentsClickable());
    }

    @Test
    public void droppedCallsAreRadioCallFailCauses() throws Exception {
        // Of these four messages only the RADIO one with cause 34 in braces is counted. Cause 16
        // is not, and neither is the same text in the MAIN log.
        write("idd1", false, Common.Events.newBuilder()
                // No closing brace: no dropped call, and the rest of the file is still read.
                .addEvents(radioLog(LogMessage.Log.RADIO, "LAST_CALL_FAIL_CAUSE {34", noon))
                .addEvents(radioLog(LogMessage.Log.RADIO, "LAST_CALL_FAIL_CAUSE {34}", noon))
                .addEvents(radioLog(LogMessage.Log.RADIO, "LAST_CALL_FAIL_CAUSE {16}", noon))
                .addEvents(radioLog(LogMessage.Log.MAIN, "LAST_CALL_FAIL_CAUSE {34}", noon))
                .build());

        manager.iddAnalyze();

        assertTrue(manager.getIddAvailable());
        assertEquals(1, manager.getDroppedCallCount());
    }

    @Test
    public void ramStatusIsRedBelow500MegabytesFree() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With 8 MiB (8,388,608 bytes) free the status is expected to be 0, and with 1 << 30
        // (1,073,741,824 bytes) it is expected to be 2.
        memory.availMem = 8L * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(0, manager.getRamMemoryStatus());
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(2, manager.getRamMemoryStatus());
    }

    @Test
    public void rawAndGzippedFilesAreReadAndOldEventsIgnored() throws Exception {
        // Eleven days back, events at this time are expected to be skipped. Only the restarts at
        // noon (raw idd1) and noon - DAY (gzipped idd2) count, and the old dropped call leaves
        // that count at 0.
        long old = System.currentTimeMillis() - 11 * DAY;
        write("idd1", false, Common.Events.newBuilder()
                .addEvents(crash(Crash.CrashSource.SYSTEM_RESTART, "", noon)).build());
        write("idd2", true, Common.Events.newBuilder()
                .addEvents(crash(Crash.CrashSource.SYSTEM_RESTART, "", noon - DAY))
                .addEvents(crash(Crash.CrashSource.SYSTEM_RESTART, "", old))
                .addEvents(radioLog(LogMessage.Log.RADIO, "LAST_CALL_FAIL_CAUSE {34}", old))
                .build());

        manager.iddAnalyze();

        assertEquals(2, manager.getTotalSystemRebootsRestarts());
        assertEquals(0, manager.getDroppedCallCount());
    }

    @Test
    public void noIddFilesLeaveTheIncidentsNotAvailable() {
        // An empty folder property gives the analysis no files, so data stays not available while
        // getIddAvailable still reports true.
        ShadowSystemProperties.override(IddPrivate.FOLDER_PROPERTY, "");
        manager.setSoftwareUpdateStatus(1);

        manager.iddAnalyze();

        assertFalse(manager.getIddDataAvailable());
        assertTrue(manager.getIddAvailable());
        // The facts list, which has no SD card here: that row is left out.
        Map<String, String> facts = new HashMap<>();
        for (PhoneFact fact : PhoneFactsCollector.getPhoneFacts(context, false, true, true)) {
            facts.put(fact.getIdentifier(), fact.getValue());
        }
        // With no IDD data, the application_crashes fact shows the information_not_available text
        // instead of a count.
        assertEquals(context.getString(R.string.information_not_available),
                facts.get("application_crashes"));
        assertTrue(facts.containsKey("memory_internal_data"));
        assertFalse(facts.containsKey("memory_internal_sdcard"));
    }

    /**
     * Try-with-resources closes the stream before iddAnalyze runs. In the gzip branch, closing
     * also writes the trailer, so the file is complete.
     */
    private void write(String name, boolean gzip, Common.Events events) throws Exception {
        try (OutputStream out = gzip
                ? new GZIPOutputStream(new FileOutputStream(new File(folder.getRoot(), name)))
                : new FileOutputStream(new File(folder.getRoot(), name))) {
            out.write(events.toByteArray());
        }
    }

    /**
     * The timestamp goes on the event itself. The payload is optional and stored as the message's
     * serialized bytes, and BootComplete and ShutDown pass null to carry none.
     */
    private static Common.Event event(String name, long time, MessageLite payload) {
        Common.Event.Builder event = Common.Event.newBuilder().setName(name).setTimestamp(time);
        if (payload != null) {
            event.setPayload(payload.toByteString());
        }
        return event.build();
    }

    private static Common.Event crash(Crash.CrashSource source, String process, long time) {
        return event("CrashInfoCompact", time, Crash.CrashInfoCompact.newBuilder()
                .setSource(source).setTimestamp(time).setProcessName(process).build());
    }

    private static Common.Event radioLog(LogMessage.Log log, String msg, long time) {
        return event("LogMessage", time, LogMessage.newBuilder().setLog(log).setMsg(msg).build());
    }

    /** An events-log entry naming the process in a nested list, as the activity manager logs it. */
    private static Common.Event eventLog(String tag, String process, long time) {
        // The inner list has one field named Process Name holding the package, and the outer
        // list's single field holds that inner list.
        IddSystemLogging.List names = IddSystemLogging.List.newBuilder().addFields(
                IddSystemLogging.Field.newBuilder().setName("Process Name").setStringValue(process))
                .build();
        IddSystemLogging.List list = IddSystemLogging.List.newBuilder().addFields(
                IddSystemLogging.Field.newBuilder().setList(names)).build();
        return event("LogMessage", time, LogMessage.newBuilder()
                .setLog(LogMessage.Log.EVENTS).setTag(tag).setList(list).build());
    }
}
