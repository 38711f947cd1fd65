/*
 * Feeds each camera preview frame to a zxing reader limited to QR codes and shows the first
 * decoded text. The camera is opened when the SurfaceView's surface is created, which onResume
 * arranges by adding this class as the holder's callback, and it is released in onPause, where
 * that callback is removed again. Frames reach onPreviewFrame through the camera's preview
 * callback, which is cleared on a successful scan and again before release.
 */
package com.quarivan.easyflashlight.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quarivan.easyflashlight.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：相机预览的每一帧交给 zxing 识别二维码，识别到第一个码即停止预览并显示其内容。
 * The camera is opened in surfaceCreated and released in onPause, as TorchActivity does.
 */
public class ScanCodeActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScanCodeActivity";

    private ImageView mGoBackImageView = null;
    private TextView mResultTextView = null;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    /**
     * Built once in initData with the QR-only hints and reused for every frame.
     */
    private MultiFormatReader mMultiFormatReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_code);
        // Views are set up only once CAMERA is held; until then mSurfaceHolder stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initView();
            initData();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1024);
        }
    }

    private void initView() {
        mGoBackImageView = findViewById(R.id.go_back_imageView);
        mGoBackImageView.setOnClickListener(this);
        mResultTextView = findViewById(R.id.scan_result_textView);
        mSurfaceView = findViewById(R.id.scan_surfaceView);
        // The holder callback is added in onResume rather than here, so it is registered once per
        // resume.
        mSurfaceHolder = mSurfaceView.getHolder();
    }

    private void initData() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // With QR_CODE as the only format, the reader tries no other barcode type on a frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        mMultiFormatReader = new MultiFormatReader();
        mMultiFormatReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays null until the permission is granted and initView has run; the check skips
        // registration before that.
        if (mSurfaceHolder != null) {
            mSurfaceHolder.addCallback(this);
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
            mCamera = Camera.open();
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                // Frames are delivered on the thread that opened the camera, here the main thread,
                // so onPreviewFrame can update views directly.
                mCamera.setPreviewCallback(this);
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

    /**
     * A frame without a code is skipped; the first decoded code stops the preview.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read on every frame so the luminance source matches the buffer's dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole frame, offset 0, 0 at full width and height, unmirrored; the first width
        // * height bytes of the default preview format are the luminance plane zxing reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decodeWithState uses the hints already set on the reader; a frame without a QR code
            // throws NotFoundException and lands in the empty catch.
            Result result = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Cleared before stopping so no further frame is decoded; the camera stays open until
            // onPause releases it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            Log.i(TAG, "result is " + result.getText());
            mResultTextView.setText(result.getText());
            Toast.makeText(this, result.getText(), Toast.LENGTH_SHORT).show();
        } catch (NotFoundException e) {
            // 本帧没有二维码，继续扫描
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // Cleared before release so no frame is delivered to this activity after the camera is
            // gone.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mSurfaceHolder != null) {
            // Removed so the next onResume can add it again without registering it twice.
            mSurfaceHolder.removeCallback(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            // A denial closes the page, since scanning needs the camera.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initView();
                initData();
            } else {
                Toast.makeText(this, "没有相机权限，无法扫码", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
