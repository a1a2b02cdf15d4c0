package com.velnenor.androidapp.diagnostics.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

/**
 * View for drawing gyro
 */
public class GyroscopeDrawView extends AbstractSensorView {

    /**
     * Scales an angle change times dT into pixels, e.g. a change of 0.1 rad with dT 0.02 gives 0.1
     * * 0.02 * 3000 = 6 px.
     */
    private static final float MOVEMENT = 3000;

    private LayerDrawable mBallDrawable;

    private Bitmap bg;

    private Bitmap effects;

    private Paint mPaint;

    private float[] mDeltaMovement;

    // Ball drawing start coordinates
    private float[] mBallStartCoords;

    // Drawing done?
    boolean mDrawInitialized = false;

    //current ball draw coordinates
    private float[] mBallDrawValues = new float[2];
    private float mLastXAngle;
    private float mLastYAngle;

    //Check this much points of ball edge when calculating grayscale
    private static final int BALL_POINT_CHECK_AMOUNT = 20;

    float[][] mBallPerimeterCoords;

    public GyroscopeDrawView(Context context) {
    this(context, null);
    }

    public GyroscopeDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GyroscopeDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mBallStartCoords = new float[2];
        // Offsets of the perimeter points from the ball's center, filled on the first draw.
        mBallPerimeterCoords = new float[BALL_POINT_CHECK_AMOUNT][2];
        mPaint = new Paint();
        mBallDrawable =
                Colorize.colorizeBackground(
                        (LayerDrawable) context.getResources()
                                .getDrawable(R.drawable.gyroscope_ball_multilayer), context);

        bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.gyroscope_path_white);
        effects = BitmapFactory.decodeResource(context.getResources(), R.drawable.gyroscope_path);
    }

    @Override
    protected void resetMaths() {
        super.resetMaths();
        // Deltas start at zero, so the ball stands still until sensor changes pass the threshold.
        mDeltaMovement = new float[2];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw the floor
        canvas.drawBitmap(effects, 0, 0, mPaint);

        //calculate where ball should be
        if (!isInEditMode()) {
            int bgHeight = bg.getScaledHeight(canvas);
            int bgWidth = bg.getScaledWidth(canvas);

            int bbHeight = mBallDrawable.getMinimumHeight() / 2;
            int bbWidth = mBallDrawable.getMinimumWidth() / 2;
            boolean moveXOk = true;
            boolean moveYOk = true;

            // Runs on the first draw and again after each size change; the perimeter offsets depend
            // on the ball drawable's size.
            if (!mDrawInitialized) {
                //calculate the ball pixel check positions for each angle amount
                for (int i = 0; i < BALL_POINT_CHECK_AMOUNT; i++) {
                    // Points on an ellipse with radii half the ball's width and height, one every
                    // 360/20 = 18 degrees.
                    mBallPerimeterCoords[i][0] =
                            (float) (bbWidth * Math.cos(2 * Math.PI / BALL_POINT_CHECK_AMOUNT * i));
                    mBallPerimeterCoords[i][1] =
                            (float) (bbHeight * Math.sin(2 * Math.PI / BALL_POINT_CHECK_AMOUNT * i));
                }

                //find start point
                for (int i = 0, j = 0; i < bgWidth && j < bgHeight; j++) {
                    /*
                     * If this is a allowed spot to draw the ball
                     */
                    if (bg.getPixel(i, j) == 0xFFFFFFFF
                            && checkPixelOK(bgHeight, bgWidth, i, j)) {
                        mBallStartCoords[0] = i;
                        mBallStartCoords[1] = j;
                        // Cloned, so moving the ball does not change the stored start point.
                        mBallDrawValues = mBallStartCoords.clone();
                        break;
                    }

                    /**
                     * Check next column
                     */
                    if (j == bgHeight - 1) {
                        j = 0;
                        i++;
                    }
                }
                mDrawInitialized = true;
            }

            //x-y coordinates of drawing ball
            float xPrevious = mBallDrawValues[0];
            float yPrevious = mBallDrawValues[1];
            float newX = mBallDrawValues[0] + mDeltaMovement[0];
            float newY = mBallDrawValues[1] + mDeltaMovement[1];

            //check if this spot is passable
            //no need to check if start coords are ok
            if (!checkPixelOK(bgHeight, bgWidth, newX, newY)) {
                moveXOk = checkPixelOK(bgHeight, bgWidth, newX, yPrevious);
                moveYOk = checkPixelOK(bgHeight, bgWidth, xPrevious, newY);
            }

            //Change start coords depending of checked spot color-ability
            mBallDrawValues[0] = moveXOk ? newX : xPrevious;
            mBallDrawValues[1] = moveYOk ? newY : yPrevious;

            //Draw the bitmap in new positions, Set bitmap in middle
            mBallDrawable.setBounds(
                    (int) mBallDrawValues[0] - bbWidth,
                    (int) mBallDrawValues[1] - bbHeight,
                    (int) mBallDrawValues[0] + bbWidth,
                    (int) mBallDrawValues[1] + bbHeight
            );
            mBallDrawable.draw(canvas);
        }
    }

    /**
     * True only if all 20 perimeter points lie inside the bitmap and are exactly opaque white
     * (0xFFFFFFFF); the first failing point stops the check.
     */
    private boolean checkPixelOK(int bgHeight, int bgWidth, float x, float y) {
        float xCheckPix;
        float yCheckPix;
        boolean allPointsOk = false;
        //Check each pixel for white area
        for (int k = 0; k < BALL_POINT_CHECK_AMOUNT; k++) {
            //get x-y coords for ball pixel
            xCheckPix = x + mBallPerimeterCoords[k][0];
            yCheckPix = y + mBallPerimeterCoords[k][1];

            /*
             * If any ball circumferential point catches wrong color,
             * then ball cannot drawn in these coordinates
             */
            if (xCheckPix >= bgWidth || xCheckPix < 0
                    || yCheckPix >= bgHeight || yCheckPix < 0
                    || bg.getPixel((int) xCheckPix, (int) yCheckPix) != 0xFFFFFFFF) {
                //cancel and break
                break;
            }

            //Check all the pixels, we are good.
            if (k == BALL_POINT_CHECK_AMOUNT - 1) {
                allPointsOk = true;
            }
        }
        return allPointsOk;
    }

    /**
     * Starts the ball at the view center before the next draw, which scans again and may then move
     * it to the start point found by the scan.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        /*
         * Set ball start position
         */
        mBallDrawValues[0] = getWidth() / 2f;
        mBallDrawValues[1] = getHeight() / 2f;
        mDrawInitialized = false;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void calculateMovement(float orientationX, float orientationY, float orientationZ,
            float dT, int displayRotation) {
        // Ignore changes of one degree (in radians) or less
        if (Math.abs(orientationY) > 0.017453292F) {
            // Below the threshold the previous delta is kept, so the ball keeps its last speed.
            mDeltaMovement[0] = (orientationY - mLastXAngle) * dT * MOVEMENT;
        }

        if (Math.abs(orientationZ) > 0.017453292F) {
            mDeltaMovement[1] = (orientationZ - mLastYAngle) * dT * MOVEMENT;
        }
        mDeltaMovement = adjustAccelOrientation(displayRotation, mDeltaMovement);
    }
}
