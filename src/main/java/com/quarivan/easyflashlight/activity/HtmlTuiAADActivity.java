/*
 * Shows one web page named by an Intent extra in a WebView that keeps every link inside itself.
 * The back arrow and the back key both go through goBack, which steps back through the WebView
 * history and closes the page only when none is left.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.support.Constans;

/**
 * 推啊广告页：WebView 打开 PREFERENCES_GLOBAL_HTML_TUIA_AD 传入的地址，链接在本页打开；
 * 返回箭头和返回键先在网页历史中后退。
 */
public class HtmlTuiAADActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "HtmlTuiAADActivity";

    private ImageView mGoBackImageView = null;
    private WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_html_tuia_ad);
        initView();
        initData();
    }

    private void initView() {
        mGoBackImageView = findViewById(R.id.go_back_imageView);
        mGoBackImageView.setOnClickListener(this);
        mWebView = findViewById(R.id.html_webView);
        // JavaScript is switched on because WebView leaves it off by default.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation in this WebView
                // instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initData() {
        String url = getIntent().getStringExtra(Constans.PREFERENCES_GLOBAL_HTML_TUIA_AD);
        Log.i(TAG, "url is " + url);
        // A missing or empty extra leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_back_imageView) {
            goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the key, so the default back handling does not also finish
            // the page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
