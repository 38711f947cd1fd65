/*
 * Renders the image twice: ImageView's own drawing goes into a view-sized offscreen bitmap, and a
 * shader over that bitmap paints only a circle onto the real canvas. The bitmap and its shader are
 * kept across frames and rebuilt only when the view's size changes.
 */
package com.quarivan.easyflashlight.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image cropped to the largest centred circle. The image is first drawn
 * as ImageView would (scale type, padding) into an offscreen bitmap, then painted through a circle.
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Same size as the view, so the shader maps each bitmap pixel onto the matching screen pixel
     * without any shader matrix.
     */
    private Bitmap mBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (getDrawable() == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        // A shader is bound to one bitmap, so a new size needs both a new bitmap and a new shader.
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            // At the same size the bitmap is reused, and wiping it keeps the previous frame from
            // showing through transparent parts of the image.
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        super.onDraw(new Canvas(mBitmap));
        // Centre and radius come from the shorter side: a 200x100 view gets a circle at (100, 50)
        // with radius 50.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
    }
}
