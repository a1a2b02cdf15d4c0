/*
 * Stand-in for Google Tag Manager's Container (not served by the registries here).
 */
package com.google.android.gms.tagmanager;

public class Container {

    private final boolean mDefault;

    Container(boolean isDefault) {
        mDefault = isDefault;
    }

    /** True when the container came from the app's bundled default rather than the server. */
    public boolean isDefault() {
        return mDefault;
    }
}
