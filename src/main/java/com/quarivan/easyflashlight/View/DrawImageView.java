/*
 * Draws a translucent white outline over the image and dims everything around it with a
 * translucent black fill, forming a centered viewfinder frame. The frame is sized from the whole
 * display, not from this view's bounds: it is two thirds of the display width wide and 1.585 times
 * that tall, centered vertically.
 */
package com.quarivan.easyflashlight.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class DrawImageView extends ImageView {
    /**
     * Outline paint: 5 px stroke, white at alpha 100 of 255.
     */
    Paint paint = new Paint();
    Paint paintGray;
    private Context mContext;

    private static final String TAG = "DrawImageView";

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setAlpha(100);

        paintGray = new Paint();
        paintGray.setAntiAlias(true);
        paintGray.setColor(Color.BLACK);
        paintGray.setStyle(Paint.Style.FILL);
        paintGray.setAlpha(90);

        mContext = context;
    }


    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Uses the display size, so the frame only lines up when the view fills the screen.
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        int left = 1 * width / 6;
        Log.i(TAG, "left is " + left);
        // For a 1080 x 1920 display: 720 * 1.585 = 1141.2, and (int)(778.8) / 2 gives top 389.
        // Bottom is (int)(1920 - 389.4) = 1530, left is 180 and right is 900.
        int top = (int) (height - (width * 2 / 3) * 1.585) / 2;
        Log.i(TAG, "top is " + top);
        int right = 5 * width / 6;
        Log.i(TAG, "right is " + right);
        int bottom = (int) (height - (height - (width * 2 / 3) * 1.585) / 2);
        Log.i(TAG, "bottom is " + bottom);

        canvas.drawRect(new Rect(left, top, right, bottom), paint);

        // Four strips cover the area above, left of, right of and below the frame, leaving the
        // frame itself undimmed.
        canvas.drawRect(new Rect(0, 0, width, top), paintGray);
        canvas.drawRect(new Rect(0, top, left, height), paintGray);
        canvas.drawRect(new Rect(right, top, width, height), paintGray);
        canvas.drawRect(new Rect(left, bottom, right, height), paintGray);


    }

}
