package com.velnenor.androidapp.diagnostics.service;

import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/** The running-time counter: boot and shutdown broadcasts and the hourly alarm. */
@RunWith(RobolectricTestRunner.class)
public class RunningTimeTest {
    private static final long HOUR = 3600000L;

    private Context context;
    private AnalysisManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resetSingleton(AnalysisManager.class, "mInstance");
        manager = AnalysisManager.getInstance(context);
        context.getSharedPreferences("prefs", 0).edit().clear().commit();
    }

    @Test
    public void bootShutdownAndAlarmAddUpTheRunningTime() {
        // Two hours up, then shut down and booted: that session is kept and the new one counts on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        broadcast(Intent.ACTION_SHUTDOWN);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(4 * 60, manager.getActualRuntime());

        // The boot armed the hourly alarm; with no reboot in between it adds nothing.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5 * 60, manager.getActualRuntime());

        // A saved uptime above the current one was saved before a reboot that no broadcast told
        // of: the alarm adds that session too.
        context.getSharedPreferences("prefs", 0).edit().putLong("arSavedUptimeMillis", 4 * HOUR).commit();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9 * 60, manager.getActualRuntime());
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
