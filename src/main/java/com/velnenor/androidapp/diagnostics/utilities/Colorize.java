/*
 * Tints the top layer of a LayerDrawable with colors read from the current theme, or undoes that
 * tint, and builds ARGB colors with a new alpha. Theme colors come from getAccentColor and
 * getBackgroundColor, which catch lookup failures and fall back to fixed colors. The colorize
 * overloads pass either full opacity or a caller-given alpha to one private method. That method
 * changes the drawable in place and returns the same object.
 */
package com.velnenor.androidapp.diagnostics.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.util.TypedValue;

public class Colorize {

    /**
     * Alpha used by setDefaultColorAlpha, on the 0–255 scale where MAX_OPAC is fully opaque.
     */
    private final static byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 38;
    private final static int MAX_OPAC = 255;

    public static LayerDrawable colorizeAccent(LayerDrawable ld, Context context) {
        int color = getAccentColor(context);
        return colorize(ld, context, color, MAX_OPAC);
    }

    public static LayerDrawable colorizeAccent(LayerDrawable ld, Context context, int opac) {
        int color = getAccentColor(context);
        return colorize(ld, context, color, opac);
    }

    public static LayerDrawable colorizeBackground(LayerDrawable ld, Context context) {
        int color = getBackgroundColor(context);
        return colorize(ld, context, color, MAX_OPAC);
    }

    public static LayerDrawable colorizeBackground(LayerDrawable ld, Context context, int opac) {
        int color = getBackgroundColor(context);
        return colorize(ld, context, color, opac);
    }

    /**
     * Only the last layer is changed, so callers must put the mask on top; a drawable with no
     * layers gives index -1. MULTIPLY keeps the layer's shapes and darkens their pixels toward the
     * given color, and opac is applied as that layer's alpha.
     */
    private static LayerDrawable colorize(LayerDrawable ld, Context context, int color, int opac) {
        int lastIndex = ld.getNumberOfLayers() - 1;
        Drawable maskDrawable = ld.getDrawable(lastIndex);
        maskDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        maskDrawable.setAlpha(opac);
        return ld;
    }

    public static int getAccentColor(Context context) {
        try {
            TypedValue typedValue = new TypedValue();
            int colorAccent = android.R.attr.colorAccent;
            // The boolean result of resolveAttribute is ignored; whatever typedValue.data holds
            // afterwards is returned.
            context.getTheme().resolveAttribute(colorAccent, typedValue, true);
            return typedValue.data;
        } catch (Resources.NotFoundException re) {
            Log.e(Constants.LOG_TAG, "color does not exist", re);
        } catch (NoClassDefFoundError e) {
            Log.e(Constants.LOG_TAG, "express does not exist", e);
        }
        // Reached only when one of the two errors above was caught.
        return Color.parseColor("#6ca9d4");
    }

    public static int getForegroundColor(Context context) {
        //Default color - White
        int color = Color.parseColor("#ffffff");
        try {
            TypedValue typedValue = new TypedValue();
            int colorPrimaryDark = android.R.attr.colorPrimaryDark;
            context.getTheme().resolveAttribute(colorPrimaryDark, typedValue, true);
            // Reads the same attribute as getBackgroundColor, so both methods return the same
            // color.
            color = typedValue.data;
        } catch (Resources.NotFoundException re) {
            Log.e(Constants.LOG_TAG, "color does not exist", re);
        } catch (NoClassDefFoundError e) {
            Log.e(Constants.LOG_TAG, "express does not exist", e);
        }
        return color;
    }

    public static int getBackgroundColor(Context context) {
        //Default color - White
        int color = Color.parseColor("#ffffff");
        try {
            TypedValue typedValue = new TypedValue();
            int colorPrimaryDark = android.R.attr.colorPrimaryDark;
            context.getTheme().resolveAttribute(colorPrimaryDark, typedValue, true);
            color = typedValue.data;
        } catch (Resources.NotFoundException re) {
            Log.e(Constants.LOG_TAG, "color does not exist", re);
        } catch (NoClassDefFoundError e) {
            Log.e(Constants.LOG_TAG, "express does not exist", e);
        }
        return color;
    }

    public static LayerDrawable clearColorize( LayerDrawable ld, Context context){
        return clearColorize(ld, context, MAX_OPAC);
    }

    /**
     * opac is set the same way as in colorize, so clearing with a lower value leaves the layer
     * partly transparent.
     */
    public static LayerDrawable clearColorize( LayerDrawable ld, Context context, int opac){
        int lastIndex = ld.getNumberOfLayers() - 1;
        Drawable maskDrawable = ld.getDrawable(lastIndex);
        // Multiplying by opaque white leaves the layer's own colors unchanged, which undoes
        // colorize().
        maskDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        maskDrawable.setAlpha(opac);
        return ld;
    }

    public static int setDefaultColorAlpha(int color){
        byte alpha = DEFAULT_BOTTOM_BORDER_COLOR_ALPHA;
        // Example: for color 0xFF112233 the result is argb(38, 0x11, 0x22, 0x33), which is
        // 0x26112233.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int setColorAlpha(int color, byte alpha){
        // A byte above 127 arrives negative, but Color.argb shifts alpha left by 24, so only its
        // low 8 bits survive; (byte) 0xC8, which is -56, still yields alpha 0xC8.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }


}
