/*
 * Shows a static contact page from its layout, with the back arrow as the only behaviour.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quarivan.easyflashlight.R;

/**
 * 客服页：显示客服联系方式（布局中的 service_contact 字符串）。
 */
public class ServiceActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ServiceActivity";

    private ImageView mGoBackImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service);
        initView();
        initData();
    }

    private void initView() {
        mGoBackImageView = findViewById(R.id.go_back_imageView);
        // The back arrow is the only view wired up; the system back key closes the page by
        // default.
        mGoBackImageView.setOnClickListener(this);
    }

    private void initData() {
        // Only logs the contact string resource; nothing here puts it on screen.
        Log.i(TAG, "service contact is " + getString(R.string.service_contact));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_back_imageView) {
            finish();
        }
    }
}
