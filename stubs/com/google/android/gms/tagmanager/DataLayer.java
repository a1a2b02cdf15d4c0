/*
 * Stand-in for Google Tag Manager's DataLayer (not served by the registries here): pushed maps are
 * merged into one model, which get() reads.
 */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

    private final Map<String, Object> mModel = new HashMap<String, Object>();

    DataLayer() {
    }

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (!(keysAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + keysAndValues[i]);
            }
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void push(Map<String, Object> update) {
        mModel.putAll(update);
    }

    public synchronized Object get(String key) {
        return mModel.get(key);
    }
}
