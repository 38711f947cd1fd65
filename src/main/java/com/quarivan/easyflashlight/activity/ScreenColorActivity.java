/*
 * Fills the screen with one colour from COLORS and lets a seek bar set this window's brightness.
 * Tapping the layout moves mColorIndex around the list, while the back arrow, a separate view with
 * its own listener, only closes the page. Brightness goes through one LayoutParams object kept
 * from onCreate, which is edited and written back to the window on each change.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarivan.easyflashlight.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * 屏幕颜色：全屏单色，点一下换下一种颜色（顺序同 VoiceScreenActivity），进度条调本窗口亮度。
 */
public class ScreenColorActivity extends Activity implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {

    private static final String TAG = "ScreenColorActivity";
    /**
     * Thirteen colour resources; their order is the order taps step through.
     */
    private static final int[] COLORS = {R.color.color_red, R.color.color_green, R.color.color_blue,
            R.color.color_orange, R.color.color_indigo, R.color.color_yellow, R.color.color_purple,
            R.color.color_white, R.color.color_black, R.color.color_grey, R.color.color_pink,
            R.color.color_cyan, R.color.color_brown};

    private ImageView mGoBackImageView = null;
    private RelativeLayout mMainLayout = null;
    private DiscreteSeekBar mScreenLightSeekBar = null;
    private WindowManager.LayoutParams mLPLayoutParams = null;
    /**
     * Index into COLORS of the colour now on screen, starting at the first entry.
     */
    private int mColorIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen from timing out while this page is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_screen_color);

        mLPLayoutParams = getWindow().getAttributes();
        // Starts at half brightness; screenBrightness runs from 0, darkest, to 1, full, and
        // overrides the system setting only for this window.
        mLPLayoutParams.screenBrightness = 0.5f;
        getWindow().setAttributes(mLPLayoutParams);

        initView();
        initData();
    }

    private void initView() {
        mGoBackImageView = findViewById(R.id.go_back_imageView);
        mGoBackImageView.setOnClickListener(this);
        mMainLayout = findViewById(R.id.screen_color_layout);
        mMainLayout.setOnClickListener(this);
        mScreenLightSeekBar = findViewById(R.id.screen_light_seekBar);
        mScreenLightSeekBar.setOnProgressChangeListener(this);
    }

    private void initData() {
        // getColor turns the resource id into an ARGB value before it is applied.
        mMainLayout.setBackgroundColor(getResources().getColor(COLORS[mColorIndex]));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.screen_color_layout:
                // Steps to the next colour, back to red after brown.
                mColorIndex = (mColorIndex + 1) % COLORS.length;
                mMainLayout.setBackgroundColor(getResources().getColor(COLORS[mColorIndex]));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (seekBar.getId() == R.id.screen_light_seekBar) {
            // Dividing by 100 maps progress onto the 0 to 1 brightness range: a value of 35 gives
            // 0.35.
            float light = value / 100f;
            Log.i(TAG, "progress is " + value + ", light is " + light);
            mLPLayoutParams.screenBrightness = light;
            // Changing the field alone has no effect; setAttributes must be called again for the
            // window to apply it.
            getWindow().setAttributes(mLPLayoutParams);
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }
}
