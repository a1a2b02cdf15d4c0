package com.velnenor.androidapp.diagnostics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

/**
 * Compass view
 */
public class CompassView extends AbstractSensorView {

    // The north string to draw
    private String north;

    // Background drawable
    private LayerDrawable bg;

    // Needle drawable
    private LayerDrawable needle;

    // Degree values for movement calc
    private float degrees;

    // Background center values
    private int bgCenterX;

    private int bgCenterY;

    // North header string Center X and height values
    // North header string center X is same as bgCenterX
    private int mNorthHeight;

    // Needle height/2
    private int needleHalfHeight;

    // Needle width/2
    private int needleHalfWidth;

    private Paint mPaint = new Paint();

    private boolean mInitialized;

    //not used
    boolean mDrawInitialized = false;

    private int mTextColor;

    /**
     * New instance
     *
     * @param context Calling activity context
     */
    public CompassView(Context context) {
        this(context, null);
    }

    /**
     * New instance
     *
     * @param context Calling activity context
     * @param attrs   XML attribute set
     */
    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * New instance
     *
     * @param context  Calling activity context
     * @param attrs    XML attribute set
     * @param defStyle Style
     */
    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            bg = Colorize.colorizeBackground(
                    (LayerDrawable) (getResources()
                            .getDrawable(R.drawable.compass_circle_multilayer)), context);

            needle = Colorize.colorizeBackground(
                    (LayerDrawable) (getResources()
                            .getDrawable(R.drawable.compass_needle_multilayer)), context);

            north = getResources().getString(R.string.north);
            mTextColor = Colorize.getAccentColor(context);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are measured once on the first draw and are not redone if the view is resized
        // later.
        if (!mInitialized) {
            bgCenterX = getWidth() / 2;
            bgCenterY = getHeight() / 2;
            needleHalfWidth = needle.getMinimumWidth() / 2;
            needleHalfHeight = needle.getMinimumHeight() / 2;
            mPaint.setColor(mTextColor);
            // The north label's text size equals the needle's intrinsic width in pixels.
            mPaint.setTextSize(needle.getMinimumWidth());
            Rect bounds = new Rect();
            mPaint.getTextBounds(north, 0, north.length(), bounds);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // The text height is later used as the baseline y, so the label's top sits at the top
            // edge of the view.
            mNorthHeight = bounds.height();
            mInitialized = true;
        }

        //background
        bg.setBounds(0, 0,
                getWidth(), getHeight()
        );
        bg.draw(canvas);

        //text
        canvas.drawText(north, bgCenterX, mNorthHeight, mPaint);

        //needle
        canvas.save();
        // save()/restore() keep this rotation to the needle; the background and label stay
        // upright.
        canvas.rotate(degrees, bgCenterX, bgCenterY);

        needle.setBounds(
                bgCenterX - needleHalfWidth,
                bgCenterY - needleHalfHeight,
                bgCenterX + needleHalfWidth,
                bgCenterY + needleHalfHeight
        );
        needle.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void calculateMovement(float orientationX, float orientationY, float orientationZ,
            float dT, int displayRotation) {

        // orientationX is taken as radians; Java's % keeps the dividend's sign, so 360 is added
        // first, e.g. -90 becomes 270 rather than -90.
        double degreesAr = Math.toDegrees(orientationX);
        degreesAr += 360;
        degreesAr %= 360;

        degrees = (float) degreesAr;
        // This counter-rotates the needle against the heading, e.g. heading 90 gives a rotation of
        // 270; heading 0 gives 360, the same as 0.
        degrees = 360 - degrees;

    }
}
