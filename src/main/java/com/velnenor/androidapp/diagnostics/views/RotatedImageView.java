package com.velnenor.androidapp.diagnostics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that turns its image by 0, 90, 180 or 270 degrees about its centre. A quarter
 * turn also shrinks the image so that it still fits the view.
 */
public class RotatedImageView extends ImageView {

    private int mRotation = 0;

    public RotatedImageView(Context context) {
        this(context, null);
    }

    public RotatedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param degrees clockwise turn; other values than multiples of 90 are rounded down to one
     */
    public void setImageRotation(int degrees) {
        mRotation = ((degrees / 90) % 4 + 4) % 4 * 90;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRotation == 0 || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int saved = canvas.save();
        canvas.rotate(mRotation, cx, cy);
        if (mRotation % 180 != 0) {
            float scale = Math.min((float) getWidth() / getHeight(),
                    (float) getHeight() / getWidth());
            canvas.scale(scale, scale, cx, cy);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
