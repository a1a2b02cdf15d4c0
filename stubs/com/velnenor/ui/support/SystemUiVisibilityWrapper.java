/*
 * Stand-in for the vendor UI library's SystemUiVisibilityWrapper (not available here): it sets the
 * view's system-UI flags for a light background. Rounded corners are a vendor display feature with
 * no flag in the platform, so that choice is only kept.
 */
package com.velnenor.ui.support;

import android.view.View;

public class SystemUiVisibilityWrapper {

    private final View mView;
    private boolean mLightBackground;
    private boolean mRoundedCorners;

    private SystemUiVisibilityWrapper(View view) {
        mView = view;
    }

    public static SystemUiVisibilityWrapper newInstance(View view) {
        return new SystemUiVisibilityWrapper(view);
    }

    public SystemUiVisibilityWrapper setLightBackground(boolean light) {
        mLightBackground = light;
        return this;
    }

    public SystemUiVisibilityWrapper setRoundedCorners(boolean rounded) {
        mRoundedCorners = rounded;
        return this;
    }

    /** Changes only the light-status-bar flag, so flags set by others (full screen) stay. */
    public void apply() {
        int flags = mView.getSystemUiVisibility();
        if (mLightBackground) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        mView.setSystemUiVisibility(flags);
    }
}
