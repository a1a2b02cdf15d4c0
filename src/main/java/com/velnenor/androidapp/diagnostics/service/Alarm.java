/*
 * Keeps a running-time total across reboots in the private "prefs" shared preferences, using the
 * keys "arRunningTime" and "arSavedUptimeMillis". setAlarm schedules a repeating broadcast back to
 * this same receiver, and each onReceive records the current uptime. If the recorded uptime is
 * larger than the current one, the device has restarted since it was recorded, so that earlier
 * uptime is added to the counter.
 */
package com.velnenor.androidapp.diagnostics.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;

/**
 * Used to initiate/update the AR timer counter.
 * The alarm is set up from {@link BootCompleteReceiver} on a boot complete broadcast
 * and then repeats hourly.
 */
public class Alarm extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running until the preferences are committed and the
        // lock is released.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        long lastSavedUptimeMillis = prefs.getLong("arSavedUptimeMillis", 0);
        long counter = prefs.getLong("arRunningTime", 0);

        SharedPreferences.Editor editor = prefs.edit();
        // For example, saved 5,000,000 with current uptime 120,000 means a restart happened, so
        // the counter grows by 5,000,000; without a restart, saved is below current and the
        // counter is left alone.
        if (lastSavedUptimeMillis > SystemClock.uptimeMillis()) {
            counter += lastSavedUptimeMillis;
            editor.putLong("arRunningTime", counter);
        }
        lastSavedUptimeMillis = SystemClock.uptimeMillis();
        editor.putLong("arSavedUptimeMillis", lastSavedUptimeMillis);

        // commit writes synchronously, so the data is stored before the wake lock is released.
        editor.commit();
        wl.release();
    }

    public void setAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // The first trigger is now and later ones come roughly hourly; ELAPSED_REALTIME does not
        // wake a sleeping device.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),AlarmManager.INTERVAL_HOUR, pi);
    }
}
