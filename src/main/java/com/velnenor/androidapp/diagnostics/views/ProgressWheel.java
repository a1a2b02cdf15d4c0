/*
 * Draws a round progress indicator in a square: a filled circle, a rim, an optional contour, a bar
 * and an image in the middle, with colors and sizes read from layout attributes into paints when
 * the view is built. In spin mode the mSpinner runnable, posted on the UI thread, steps mProgress
 * by mSpinSpeed every mDelayMillis, and the bar is a fixed arc starting there; otherwise mProgress
 * is the bar's sweep from the top. mProgress is read and written under the view's lock, and
 * setProgress and stopSpinning both end spin mode before changing it.
 */
package com.velnenor.androidapp.diagnostics.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

/**
 * A round progress view: a rim, a bar that either shows a progress of 0..360 degrees or spins,
 * and an image in the middle. getProgress and incrementProgress may be called from any thread.
 */
public class ProgressWheel extends View {

    /**
     * Degrees in a full turn: the upper bound of a progress and the point where spinning wraps
     * back to 0.
     */
    private static final int FULL_CIRCLE = 360;

    private int mBarColor = Color.BLUE;
    private int mRimColor = Color.LTGRAY;
    private int mCircleColor = Color.TRANSPARENT;
    private int mContourColor = Color.TRANSPARENT;
    private int mBarWidth = 20;
    private int mRimWidth = 20;
    private int mContourSize = 0;
    /**
     * Sweep of the bar in degrees while spinning.
     */
    private int mBarLength = 60;
    /**
     * Degrees stepped per spin tick; with the default 50 ms delay, 10 degrees makes 200 degrees a
     * second.
     */
    private int mSpinSpeed = 10;
    private int mDelayMillis = 50;
    private boolean mColorized = false;
    /**
     * Mutated when set, so tinting it does not change other drawables loaded from the same
     * resource.
     */
    private Drawable mSrcImage;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mContourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();

    /**
     * Degrees drawn, 0..360. Guarded by this, since a timer thread may step it.
     */
    private int mProgress = 0;
    private boolean mSpinning = false;

    /**
     * Posts itself again only while mSpinning is true, so clearing the flag ends the loop; from
     * 355 a step of 10 wraps to 5.
     */
    private final Runnable mSpinner = new Runnable() {
        @Override
        public void run() {
            if (mSpinning) {
                synchronized (ProgressWheel.this) {
                    mProgress = (mProgress + mSpinSpeed) % FULL_CIRCLE;
                }
                invalidate();
                postDelayed(this, mDelayMillis);
            }
        }
    };

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel, defStyle, 0);
        try {
            mBarColor = a.getColor(R.styleable.ProgressWheel_barColor, mBarColor);
            mRimColor = a.getColor(R.styleable.ProgressWheel_rimColor, mRimColor);
            mCircleColor = a.getColor(R.styleable.ProgressWheel_circleColor, mCircleColor);
            mContourColor = a.getColor(R.styleable.ProgressWheel_contourColor, mContourColor);
            mBarWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_barWidth, mBarWidth);
            mRimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_rimWidth, mRimWidth);
            mContourSize = a.getDimensionPixelSize(R.styleable.ProgressWheel_contourSize, mContourSize);
            mBarLength = a.getInt(R.styleable.ProgressWheel_barLength, mBarLength);
            mSpinSpeed = a.getInt(R.styleable.ProgressWheel_spinSpeed, mSpinSpeed);
            mDelayMillis = a.getInt(R.styleable.ProgressWheel_delayMillis, mDelayMillis);
            mColorized = a.getBoolean(R.styleable.ProgressWheel_scrImageColorized, mColorized);
            // A radius of 48 px makes the minimum size 96 x 96, which super.onMeasure uses when
            // the layout leaves the size unspecified.
            int radius = a.getDimensionPixelSize(R.styleable.ProgressWheel_radius, 0);
            if (radius > 0) {
                setMinimumWidth(2 * radius);
                setMinimumHeight(2 * radius);
            }
            int src = a.getResourceId(R.styleable.ProgressWheel_srcImage, 0);
            if (src != 0) {
                setSrcImageId(src);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even when reading an attribute
            // throws.
            a.recycle();
        }
        // The paints copy the values just read; afterwards only the bar color can change, through
        // setBarColor.
        setupPaints();
    }

    private void setupPaints() {
        mBarPaint.setColor(mBarColor);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(mBarWidth);
        mRimPaint.setColor(mRimColor);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(mRimWidth);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mContourPaint.setColor(mContourColor);
        mContourPaint.setStyle(Paint.Style.STROKE);
        mContourPaint.setStrokeWidth(mContourSize);
    }

    public void setBarColor(int color) {
        mBarColor = color;
        mBarPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the image drawn in the middle of the wheel.
     */
    public void setSrcImageId(int resId) {
        mSrcImage = resId == 0 ? null : getResources().getDrawable(resId).mutate();
        applyColorize();
        invalidate();
    }

    /**
     * Tints the image's top layer with the accent color when true, shows it plain otherwise.
     */
    public void setColorized(boolean colorized) {
        mColorized = colorized;
        applyColorize();
        invalidate();
    }

    private void applyColorize() {
        // Only layered images are tinted or cleared; any other drawable is drawn as it is.
        if (mSrcImage instanceof LayerDrawable) {
            if (mColorized) {
                Colorize.colorizeAccent((LayerDrawable) mSrcImage, getContext());
            } else {
                Colorize.clearColorize((LayerDrawable) mSrcImage, getContext());
            }
        }
    }

    public void setDelayMillis(int delayMillis) {
        mDelayMillis = delayMillis;
    }

    /**
     * Turns the bar round until stopSpinning or setProgress.
     */
    public void spin() {
        // The guard keeps a second call from posting a second runnable, which would double the
        // stepping.
        if (!mSpinning) {
            mSpinning = true;
            post(mSpinner);
        }
    }

    public void stopSpinning() {
        mSpinning = false;
        removeCallbacks(mSpinner);
        synchronized (this) {
            mProgress = 0;
        }
        postInvalidate();
    }

    /**
     * Stops any spinning and shows the given degrees (0..360) as a bar.
     */
    public void setProgress(int degrees) {
        mSpinning = false;
        removeCallbacks(mSpinner);
        synchronized (this) {
            // Clamped to 0..360: -5 shows no bar and 400 shows a full circle.
            mProgress = Math.max(0, Math.min(FULL_CIRCLE, degrees));
        }
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * Adds one degree, up to 360; callable off the main thread.
     */
    public void incrementProgress() {
        synchronized (this) {
            // Stops at 360, so 360 calls from 0 fill the circle and later calls change nothing.
            if (mProgress < FULL_CIRCLE) {
                mProgress++;
            }
        }
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller side makes the view square; when one side is 0 the larger is used, so 300 x
        // 0 becomes 300 x 300.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int stroke = Math.max(mBarWidth, mRimWidth);
        // Half the wider stroke plus the contour keeps the strokes inside the view, with the left
        // padding applied to all four sides; with 20 px strokes, no contour or padding and a 200
        // px view, the circle spans 10..190.
        float inset = getPaddingLeft() + stroke / 2f + mContourSize;
        mCircleBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);

        canvas.drawArc(mCircleBounds, 0, FULL_CIRCLE, false, mCirclePaint);
        canvas.drawArc(mCircleBounds, 0, FULL_CIRCLE, false, mRimPaint);
        if (mContourSize > 0) {
            canvas.drawArc(mCircleBounds, 0, FULL_CIRCLE, false, mContourPaint);
        }
        int progress = getProgress();
        if (mSpinning) {
            // Canvas angle 0 is at three o'clock; the -90 shift starts the arc at the top, and the
            // bar moves clockwise as mProgress grows.
            canvas.drawArc(mCircleBounds, progress - 90, mBarLength, false, mBarPaint);
        } else {
            // A progress of 90 sweeps from the top to three o'clock.
            canvas.drawArc(mCircleBounds, -90, progress, false, mBarPaint);
        }
        if (mSrcImage != null) {
            // The image sits inside the whole stroke: with inset 10 and stroke 20 its edges are 30
            // px in.
            int imageInset = (int) (inset + stroke);
            mSrcImage.setBounds(imageInset, imageInset,
                    getWidth() - imageInset, getHeight() - imageInset);
            mSrcImage.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends spin mode so the runnable is not posted again for a detached view.
        mSpinning = false;
        removeCallbacks(mSpinner);
        super.onDetachedFromWindow();
    }
}
