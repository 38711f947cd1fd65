/*
 * Encodes text from the QR_CODE_CONTENT extra with zxing's QRCodeWriter and shows it as a bitmap
 * above the same text. createQRCode turns the BitMatrix into black and white pixels; an encoding
 * failure is logged and reported with a toast, leaving the image empty.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.support.Constans;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示二维码：把 QR_CODE_CONTENT 传入的文字以 UTF-8 编成二维码，文字显示在下方。
 */
public class ShowQRCodeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ShowQRCodeActivity";
    /**
     * Requested width and height in pixels; the writer may return a larger matrix when the code
     * needs more room.
     */
    private static final int QR_CODE_SIZE = 600;

    private ImageView mGoBackImageView = null;
    private ImageView mQRCodeImageView = null;
    private TextView mQRCodeTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_qrcode);
        initView();
        initData();
    }

    private void initView() {
        mGoBackImageView = findViewById(R.id.go_back_imageView);
        mGoBackImageView.setOnClickListener(this);
        mQRCodeImageView = findViewById(R.id.qrcode_imageView);
        mQRCodeTextView = findViewById(R.id.qrcode_textView);
    }

    private void initData() {
        String content = getIntent().getStringExtra(Constans.QR_CODE_CONTENT);
        Log.i(TAG, "content is " + content);
        // The text is shown even if encoding fails below.
        mQRCodeTextView.setText(content);
        try {
            mQRCodeImageView.setImageBitmap(createQRCode(content));
        } catch (WriterException e) {
            Log.e(TAG, "encode error: " + e.getMessage());
            Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * UTF-8 is set so that Chinese text scans back unchanged.
     */
    private Bitmap createQRCode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module around the code, narrower than the writer's default of four.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints);
        // The loop uses the matrix's own size rather than QR_CODE_SIZE, so a larger result is
        // still copied whole.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major packing: in a 600-wide matrix, module (5, 2) goes to index 2 * 600 + 5
                // = 1205.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_back_imageView) {
            finish();
        }
    }
}
