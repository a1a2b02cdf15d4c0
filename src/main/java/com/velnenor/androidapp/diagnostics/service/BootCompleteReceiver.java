/*
 * Handles shutdown and boot-completed broadcasts for the same two preferences that Alarm keeps. On
 * shutdown it stores the final uptime of the session that is ending. On boot it starts the hourly
 * Alarm, adds that stored uptime to "arRunningTime", and stores the fresh uptime as the new
 * baseline. Any other action is only logged.
 */
package com.velnenor.androidapp.diagnostics.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

/**
 * Listener for shutdown and boot.
 * Allows the test application to update the AR timer on running time.
 *
 */
public class BootCompleteReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or null action is ignored without touching the preferences.
        if(intent != null && intent.getAction() != null) {
            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Log.e("CLIENT", "AIDDA2: BootCompleteReceiver onReceive");
            if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aidda");
                wl.acquire();
                Log.e("CLIENT", "ACTION_SHUTDOWN");
                // This last uptime before power-off is what the next boot adds to the counter.
                editor.putLong("arSavedUptimeMillis", SystemClock.uptimeMillis());
                editor.commit();
                wl.release();
            }
            else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                Log.e("CLIENT", "BOOT_COMPLETE_RECEIVED: " + intent.getAction());
                Alarm alarm = new Alarm();
                alarm.setAlarm(context);
                long lastSavedUptimeMillis = prefs.getLong("arSavedUptimeMillis", 0);
                long counter = prefs.getLong("arRunningTime", 0);
                // For example, counter 10,000,000 plus saved 3,600,000 gives 13,600,000; if
                // nothing was ever saved, the default 0 adds nothing.
                counter = counter + lastSavedUptimeMillis;

                editor.putLong("arRunningTime", counter);
                // Storing the small post-boot uptime makes Alarm's next check see a saved value
                // below the current uptime, so it does not add the previous session again.
                editor.putLong("arSavedUptimeMillis", SystemClock.uptimeMillis());
                editor.commit();
            }
            else {
                Log.e("CLIENT", "Recevied unusual event: " + intent.getAction());
            }
        }
    }
}
