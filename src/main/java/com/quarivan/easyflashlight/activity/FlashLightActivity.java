/*
 * Drives the camera torch from a Handler loop that walks SOS_PATTERN one step per post. The camera
 * is opened once the preview surface exists and is released in onPause; setTorch does nothing
 * while mCamera is null or released, so steps that run before the surface is ready or after
 * pausing change nothing. Setup waits for the CAMERA permission, and a refusal closes the page.
 */
package com.quarivan.easyflashlight.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quarivan.easyflashlight.R;

/**
 * SOS：相机闪光灯按 SOS（三短、三长、三短、停顿）闪烁，直到离开本页。
 * The camera is handled as PoliceScreenActivity does: opened in surfaceCreated, released in onPause.
 */
public class FlashLightActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

    private static final String TAG = "FlashLightActivity";
    /**
     * Durations in ms: even index torch on, odd index torch off. The last off is the pause.
     */
    static final int[] SOS_PATTERN = {200, 200, 200, 200, 200, 200, 600, 200, 600, 200, 600, 200,
            200, 200, 200, 200, 200, 1400};

    private ImageView mGoBackImageView = null;
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Set in onPause once the camera is released, so later steps leave it alone.
     */
    private boolean isCameraRelease = false;
    private Handler mHandler;
    private Runnable mSOSRunnable;
    /**
     * Index of the next step in SOS_PATTERN; even indices switch the torch on, odd ones off.
     */
    private int mSOSIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_flash_light);
        // Below Android 6.0 the permission is granted at install time, so setup runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initView();
            initData();
        } else {
            // 1024 is only a request code, matched again in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1024);
        }
    }

    private void initView() {
        mGoBackImageView = findViewById(R.id.go_back_imageView);
        mGoBackImageView.setOnClickListener(this);
        mSurfaceView = findViewById(R.id.surfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    private void initData() {
        mHandler = new Handler();
        mSOSRunnable = new Runnable() {
            @Override
            public void run() {
                setTorch(mSOSIndex % 2 == 0);
                // The state just set lasts SOS_PATTERN[mSOSIndex] ms: step 0 keeps the torch on
                // for 200 ms, step 17 keeps it off for 1400 ms.
                mHandler.postDelayed(mSOSRunnable, SOS_PATTERN[mSOSIndex]);
                // Wraps after the last of the 18 steps, so one round of on and off times totals
                // 6000 ms and then repeats.
                mSOSIndex = (mSOSIndex + 1) % SOS_PATTERN.length;
            }
        };
        // Starts the loop at once; until surfaceCreated opens the camera, the early steps pass
        // through setTorch without effect.
        mHandler.postDelayed(mSOSRunnable, 0);
    }

    private void setTorch(boolean on) {
        // Each change reads the current Parameters, edits only the flash mode and writes them
        // back, so the other settings are kept.
        if (!isCameraRelease && mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_back_imageView) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera; a failure is only
            // logged and leaves mCamera null, so the loop runs on without a torch.
            mCamera = Camera.open();
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            Log.e(TAG, "open camera error: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Raised before release, so a step that runs after this point leaves the camera alone.
        isCameraRelease = true;
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mHandler != null) {
            // Stops the SOS loop; only one run is ever pending, since each run posts the next one.
            mHandler.removeCallbacks(mSOSRunnable);
        }
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial closes the page, since the torch cannot be driven without the camera.
        if (requestCode == 1024) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initView();
                initData();
            } else {
                Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
