/*
 * Zooms the image with a ScaleGestureDetector that edits one Matrix kept across gestures, while
 * single-finger events still reach ImageView for pressed state and clicks. onTouchEvent hands
 * every event to the detector first, then passes either the event or a cancelled copy of it to the
 * base class.
 */
package com.quarivan.easyflashlight.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that two fingers zoom (1x to 5x of its first fit) around the pinch's centre. One-finger
 * taps still reach ImageView, so click listeners work; a pinch never counts as a click.
 */
@SuppressLint("AppCompatCustomView")
public class PinchImageView extends ImageView {
    private static final float MAX_SCALE = 5f;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Total zoom relative to the matrix captured on the first pinch, kept between 1 and MAX_SCALE.
     */
    private float mScale = 1f;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return false;
                }
                if (getScaleType() != ScaleType.MATRIX) {
                    // Starts from the matrix the current scale type draws with.
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                    mScale = 1f;
                }
                // Clamps the target zoom, then turns it back into a step from the current zoom: at
                // mScale 4 a pinch factor of 1.5 targets 6, clamps to 5 and gives a step of 1.25.
                float factor = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor())) / mScale;
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // During a pinch the base class gets a cancelled copy, so its pressed state ends and no
        // click fires; the copy is recycled because obtain() takes it from a pool.
        if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        super.onTouchEvent(event);
        // Always consumes the event, so the later events of the same gesture keep arriving here.
        return true;
    }
}
