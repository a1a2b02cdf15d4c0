/*
 * Runs AnalyzeTask over an IDD folder holding one recent radio log line, then checks what
 * AnalysisManager reports and the order in which the listeners are told. setUp clears the
 * manager's static instance, points the update check at a closed local port, writes the event an
 * hour old and registers the application's listener. run() starts the task, waits for it and then
 * idles the main looper, so callbacks posted there arrive before the asserts.
 */
package com.velnenor.androidapp.diagnostics.analysis;

import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.sonyericsson.idd.api.IddPrivate;
import com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage;
import com.sonyericsson.idd.protos.Common;
import com.velnenor.androidapp.diagnostics.DiagnosticsApplication;
import com.velnenor.androidapp.diagnostics.uep.UEPConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The analysis task that the start screen and the tabs run: IDD files in, listeners told. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DiagnosticsApplication application;
    private final List<String> done = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        application = (DiagnosticsApplication) RuntimeEnvironment.getApplication();
        resetSingleton(AnalysisManager.class, "mInstance");
        // No update server listens here: the update check fails at once, on this machine.
        System.setProperty(UEPConstants.URL_PROPERTY, "http://127.0.0.1:1/signedManifest.jsp");
        ShadowSystemProperties.override(IddPrivate.FOLDER_PROPERTY, folder.getRoot().getPath());
        Files.write(new File(folder.getRoot(), "idd1").toPath(), Common.Events.newBuilder()
                .addEvents(Common.Event.newBuilder().setName("LogMessage")
                        .setTimestamp(System.currentTimeMillis() - 3600000L)
                        .setPayload(LogMessage.newBuilder().setLog(LogMessage.Log.RADIO)
                                .setMsg("LAST_CALL_FAIL_CAUSE {41}").build().toByteString()))
                .build().toByteArray());
        application.registerAnalyzeDoneListener(() -> done.add("application"));
    }

    @After
    public void tearDown() {
        // Clears the URL property so the unreachable address does not carry over to tests run
        // later in the same JVM.
        System.clearProperty(UEPConstants.URL_PROPERTY);
    }

    @Test
    public void analysisReadsTheIddFilesAndTellsBothListeners() throws Exception {
        run();

        AnalysisManager manager = AnalysisManager.getInstance(application);
        assertTrue(manager.getIddDataAvailable());
        assertEquals(1, manager.getDroppedCallCount());
        // The task's own callback comes before the application's registered listener, and the
        // single cause-41 line counts as one dropped call.
        assertEquals(List.of("task", "application"), done);
    }

    @Test
    public void usageInfoSettingOffLeavesTheDataNotAvailable() throws Exception {
        // With this setting at 0, the test expects the IDD file to be left unread: no data and no
        // dropped calls.
        Settings.System.putInt(application.getContentResolver(), "somc.google_analytics_enabled", 0);

        run();

        AnalysisManager manager = AnalysisManager.getInstance(application);
        assertFalse(manager.getIddDataAvailable());
        assertEquals(0, manager.getDroppedCallCount());
    }

    private void run() throws Exception {
        AnalyzeTask task = new AnalyzeTask(application, application, () -> done.add("task"));
        task.execute();
        // get() blocks until the background work is done; idling afterwards runs what was posted
        // to the main looper, where both callbacks add to done.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
