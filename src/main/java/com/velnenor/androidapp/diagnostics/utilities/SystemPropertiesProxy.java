package com.velnenor.androidapp.diagnostics.utilities;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads Android system properties, whose class is hidden from apps, by reflection.
 */
public final class SystemPropertiesProxy {

    private static final String TAG = "SystemPropertiesProxy";

    private SystemPropertiesProxy() {
    }

    /**
     * @return the value of the system property key, or "" when it is unset or can't be read.
     */
    public static String get(Context context, String key) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "cannot read system property " + key, e);
            return "";
        }
    }
}
