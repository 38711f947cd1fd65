/*
 * Runs a police-light screen once the camera permission is in place. It opens the camera on a
 * preview surface and blinks the torch from a main-thread Handler. It also loops an alarm sound
 * and flips the background between red and blue from a worker thread that posts to a UI Handler.
 * Torch toggles reach the camera through mCamera and mParameters, which surfaceCreated fills and
 * onPause clears, while isCameraRelease blocks toggles in between. initView must run before
 * initData, since the loops use the views and the surface holder it sets up. A seek bar sets
 * window brightness, and the lifecycle callbacks stop and restart the torch loop.
 */
package com.quarivan.easyflashlight.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quarivan.easyflashlight.R;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PoliceScreenActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback, DiscreteSeekBar.OnProgressChangeListener {

    private static final String TAG = "PoliceScreenActivity";
    private ImageView mGoBackImageView = null;
    /**
     * Starts true, so the first ChangeLight call runs CloseFlashLight and the torch first comes on
     * at the second tick, 100 ms later.
     */
    private boolean isLighting = true;

    private RelativeLayout mMainLayout = null;
    private ImageView mPoliceImageView = null;
    /**
     * The colour thread reads this at the top of each pass, so setting it false ends that loop
     * after its current red/blue cycle.
     */
    private boolean isPoliceScreening = true;//循环标识
    private MyHandler mMyHandler = null;

    private Camera mCamera;
    private Camera.Parameters mParameters;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Set in onPause once the camera is released, cleared in onResume. While set, OpenFlashLight
     * and CloseFlashLight do nothing.
     */
    private boolean isCameraRelease = false;

    private Handler mHandler;
    private Runnable mPinShanRunnable;
    /**
     * Delay in milliseconds between torch toggles. With 100 ms on and 100 ms
     * off, one full blink takes 200 ms, which is 5 blinks per second.
     */
    private static final int FLASH_INTERVAL_MS = 100;

    private DiscreteSeekBar mScreenLightSeekBar = null;
    private WindowManager.LayoutParams mLPLayoutParams = null;

    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, and this order keeps that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_police_screen);

        // Keeps the window attributes object so onProgressChanged can change screenBrightness on
        // it and apply it again.
        mLPLayoutParams = getWindow().getAttributes();
        //获得当前亮度的参数,将亮度调为0.5
        mLPLayoutParams.screenBrightness = 0.5f;
        getWindow().setAttributes(mLPLayoutParams);

        // From API 23 on, views and loops start only once the camera permission is granted, either
        // here or from onRequestPermissionsResult; earlier versions grant at install time, so both
        // run directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {
        mGoBackImageView = findViewById(R.id.back_ImageView);
        mGoBackImageView.setOnClickListener(this);
        mMainLayout = findViewById(R.id.main_layout);
        mPoliceImageView = findViewById(R.id.police_ImageView);
        mPoliceImageView.setOnClickListener(this);
        mSurfaceView = findViewById(R.id.surfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        if (mSurfaceHolder != null) {
            // A no-op from API 11 on; earlier versions need push buffers for a camera preview
            // surface.
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurfaceHolder.setKeepScreenOn(true);
            // Registers this activity so that surfaceCreated opens the camera once the surface
            // exists.
            mSurfaceHolder.addCallback(this);
        }
        mScreenLightSeekBar = findViewById(R.id.screen_light_seekBar);
        mScreenLightSeekBar.setOnProgressChangeListener(this);
    }

    private void initData() {

        // Both handlers are created on the main thread here, so their messages and runnables run
        // there, which lets MyHandler change views on behalf of the background thread.
        mMyHandler = new MyHandler();
        mHandler = new Handler();
        //使用Handler定时切换闪光灯
        mPinShanRunnable = new Runnable() {
            @Override
            public void run() {
                ChangeLight();
                // Reposts itself, so the torch keeps toggling every FLASH_INTERVAL_MS until
                // onPause removes the runnable.
                mHandler.postDelayed(mPinShanRunnable, FLASH_INTERVAL_MS);
            }
        };
        // A delay of 0 queues the first toggle for the next pass of the main loop instead of
        // running it inline.
        mHandler.postDelayed(mPinShanRunnable, 0);

        // create returns null if the sound cannot be prepared, and playback is then skipped.
        mMediaPlayer = MediaPlayer.create(this, R.raw.alarm);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
        PoliceControl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ImageView:
                finish();
                break;
            case R.id.police_ImageView:
                // Clearing the flag before finish stops the colour thread without waiting for
                // onDestroy.
                isPoliceScreening = false;
                finish();
                break;
            default:
                break;
        }
    }

    //==================================================================
    // 使用线程来改变背景
    //==================================================================

    private class MyHandler extends Handler {

        /**
         * arg1 picks the colour: 1000 is red and 1001 is blue; any other value is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    //是红色
                    mMainLayout.setBackgroundColor(Color.RED);
                    break;
                case 1001:
                    //是蓝色
                    mMainLayout.setBackgroundColor(Color.BLUE);
                    break;
                default:
                    break;
            }
        }
    }

    private void PoliceControl() {

        // Sends red, sleeps 100 ms, sends blue and sleeps 100 ms, so each colour shows for about
        // 100 ms and a red-blue cycle takes about 200 ms; the views themselves are only touched in
        // MyHandler on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isPoliceScreening) {
                    Message red_MSG = new Message();
                    red_MSG.arg1 = 1000;
                    mMyHandler.sendMessage(red_MSG);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the trace, and the loop goes on while
                        // isPoliceScreening is true.
                        e.printStackTrace();
                    }

                    Message blue_MSG = new Message();
                    blue_MSG.arg1 = 1001;
                    mMyHandler.sendMessage(blue_MSG);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * 切换闪光灯的状态
     */
    private void ChangeLight() {
        // Flips the torch and isLighting together, so consecutive calls alternate: true leads to
        // close and false, false leads to open and true.
        if (!isLighting) {
            OpenFlashLight();
            isLighting = true;
        } else {
            CloseFlashLight();
            isLighting = false;
        }
    }

    /**
     * 开启闪光灯
     */
    private void OpenFlashLight() {

        if (!isCameraRelease) {
            if (mCamera != null) {
                // Reads fresh parameters on each switch-on and keeps them in mParameters, which
                // CloseFlashLight reuses without another read.
                mParameters = mCamera.getParameters();
                if (mParameters != null) {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(mParameters);
                }
            }
        }
    }

    /**
     * 关闭闪光灯
     */
    private void CloseFlashLight() {
        if (!isCameraRelease) {
            if (mCamera != null) {
                // If no parameters have been read yet, nothing is switched.
                if (mParameters != null) {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(mParameters);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none; any exception is printed and swallowed, and if open itself
            // fails, mCamera stays null and torch toggles do nothing.
            mCamera = Camera.open();
            if (mCamera != null) {
                // These parameters also serve CloseFlashLight until OpenFlashLight reads new ones.
                mParameters = mCamera.getParameters();
                if (mParameters != null) {
                    mCamera.setParameters(mParameters);
                    mCamera.setPreviewDisplay(holder);
                    //开始预览
                    mCamera.startPreview();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    //进度条拖动开始监听
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (seekBar.getId() == R.id.screen_light_seekBar) {
            // Divides by 100 to get a brightness fraction: value 30 gives 0.3f and 100 gives 1.0f.
            float light = value / 100f;
            Log.i(TAG, "progress is " + value + ", light is " + light);
            mLPLayoutParams.screenBrightness = light;
            getWindow().setAttributes(mLPLayoutParams);
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes onPause: the callback reopens the camera when the surface comes back, and the
        // blink loop starts again (once: a pending start is replaced).
        isCameraRelease = false;
        // The holder and the handler are both null if initView and initData have not run yet, as
        // while the permission request is pending.
        if (mSurfaceHolder != null) {
            mSurfaceHolder.addCallback(this);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mPinShanRunnable);
            mHandler.postDelayed(mPinShanRunnable, 0);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        isCameraRelease = true;
        if (mCamera != null) {
            // Stops the preview and releases the camera so other apps can open it while this
            // screen is hidden; nulling mCamera keeps later calls off the released object.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        if (mHandler != null) {
            // Stops the torch loop; onResume posts it again.
            mHandler.removeCallbacks(mPinShanRunnable);
        }

        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }

    }

    //动态权限==================================================

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        // Only CAMERA is checked, so the list holds zero or one entry.
        if (!(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.CAMERA);
        }
        // 权限都已经有了，走下一步
        if (lackedPermission.size() == 0) {
            initView();
            initData();
        } else {// 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以走下一步
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that onRequestPermissionsResult matches.
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            // On approval, the views and loops start here instead of in onCreate.
            if (hasAllPermissionsGranted(grantResults)) {
                initView();
                initData();
            } else {

                Toast.makeText(PoliceScreenActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();

                // Opens this app's details page in system settings so the camera permission can be
                // granted there, then closes this screen.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Returns false on the first PERMISSION_DENIED and true otherwise; an empty array, which the
     * platform passes when the request is interrupted, counts as granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the colour thread at its next loop check; the torch loop was already removed in
        // onPause.
        isPoliceScreening = false;
        CloseFlashLight();
        if (mMediaPlayer != null) {
            // Stops and releases the player to free its media resources; the check skips this when
            // create returned null.
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        System.gc();
    }

}
