/*
 * Formats a millisecond timestamp as a numeric date followed by a time, each following the device
 * locale and settings, joined by one space.
 */
package com.velnenor.androidapp.diagnostics.utilities;

import android.content.Context;
import android.text.format.DateUtils;

public class TextUtil {

    public static String formatDate(Context context, long timeInMillis) {
        String date = DateUtils.formatDateTime(context, timeInMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
        String time = DateUtils.formatDateTime(context, timeInMillis, DateUtils.FORMAT_SHOW_TIME);
        return String.format("%1$s %2$s", date, time);
    }

}
