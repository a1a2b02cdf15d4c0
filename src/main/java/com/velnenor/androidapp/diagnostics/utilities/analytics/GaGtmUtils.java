package com.velnenor.androidapp.diagnostics.utilities.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velnenor.gahelper.GaHelper;

import java.util.Map;

/**
 * Pushes the app's analytics events and screen views to the Tag Manager data layer. Nothing is
 * pushed while the analytics setting is off, and a failing push never reaches the caller.
 */
public final class GaGtmUtils {

    private static final String TAG = "GaGtmUtils";

    private static ContainerHolder sContainerHolder;

    private GaGtmUtils() {
    }

    /**
     * Reads the analytics setting and opts the app in or out; the pushes follow that choice.
     */
    public static void readAndSetGaEnabled(Context context) {
        GaHelper.readAndSetGaEnabled(context);
    }

    public static void setContainerHolder(ContainerHolder containerHolder) {
        sContainerHolder = containerHolder;
    }

    /**
     * Pushes the values that every later event is reported with: app version and device.
     */
    public static void pushInitDefaultsToDataLayer(Context context) {
        String appVersion;
        try {
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        push(context, DataLayer.mapOf("appVersion", appVersion, "deviceModel", Build.MODEL,
                "androidVersion", Build.VERSION.RELEASE));
    }

    /**
     * Tells the data layer whether the loaded container is the bundled default one.
     */
    public static void setContainerDefaults(Context context) {
        Container container = sContainerHolder == null ? null : sContainerHolder.getContainer();
        if (container != null) {
            push(context, DataLayer.mapOf("containerIsDefault", container.isDefault()));
        }
    }

    public static void pushEvent(Context context, String category, String action, String label,
            Long value) {
        push(context, DataLayer.mapOf("event", "GAEvent", "eventCategory", category,
                "eventAction", action, "eventLabel", label, "eventValue", value));
    }

    public static void pushAppView(Context context, String screenName) {
        push(context, DataLayer.mapOf("event", "openScreen", "screenName", screenName));
    }

    private static void push(Context context, Map<String, Object> values) {
        try {
            if (GoogleAnalytics.getInstance(context).getAppOptOut()) {
                return;
            }
            TagManager.getInstance(context).getDataLayer().push(values);
        } catch (RuntimeException e) {
            Log.e(TAG, "push to the data layer failed", e);
        }
    }
}
