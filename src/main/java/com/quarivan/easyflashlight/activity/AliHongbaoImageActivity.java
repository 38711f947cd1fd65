/*
 * Shows a fixed image and a search text, copies that text to the clipboard with a short toast, and
 * shows a banner from an OxStreamerView in the layout when ads are enabled. Unlike the about
 * screen, the ad is loaded again on every resume. The view is destroyed with the activity.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.check.ox.sdk.OxListener;
import com.check.ox.sdk.OxStreamerView;
import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.support.Tools;
import com.squareup.picasso.Picasso;

public class AliHongbaoImageActivity extends Activity {

    // Ad slot id at the banner ad service
    private static final int TMBR_AD_SLOT_ID = 0;

    private ImageView mHongbaoImageView = null;
    private String mImageUrl = "";
    private static final String TAG = "AliHongbaoImageActivity";
    private TextView mHongbaoTextView = null;
    private String mSearchContent = "";
    /**
     * Found in the layout by loadBannerAd; it stays null until ads load at least once.
     */
    private OxStreamerView mTMBrAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_hongbao_image);
        initView();
        initData();
    }

    private void initView() {

        mHongbaoImageView = findViewById(R.id.ali_hongbao_iv);
        mHongbaoTextView = findViewById(R.id.ali_hongbao_tv);
    }

    private void initData() {

        // Both values are fixed in code rather than read from settings.
        mImageUrl = "http://cdn.example/images/hongbao.jpg";
        mSearchContent = "打开支付宝首页搜索“123456789” 立即领红包";
        Picasso.with(this).load(mImageUrl).into(mHongbaoImageView);
        mHongbaoTextView.setText(mSearchContent);
        //复制搜索码到粘贴板
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with the search text each time the screen is
        // created.
        clipboardManager.setText(mSearchContent);
        Toast.makeText(this, "已复制搜索码", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // There is no null guard here, so each resume looks up the view, sets a new listener and
        // calls loadAd again.
        if (Tools.isShowAd()) {
            loadBannerAd();
        }
    }

    private void loadBannerAd() {

        mTMBrAdView = findViewById(R.id.TMBrView);
        // The listener only logs; a failed load is not retried.
        mTMBrAdView.setAdListener(new OxListener() {
            @Override
            public void onReceiveAd() {
                Log.d("========","onReceiveAd");
            }

            @Override
            public void onFailedToReceiveAd() {
                Log.d("========","onFailedToReceiveAd");
            }

            @Override
            public void onLoadFailed() {
                Log.d("========","onLoadFailed");
            }

            @Override
            public void onCloseClick() {
                Log.d("========","onCloseClick");
            }

            @Override
            public void onAdClick() {
                Log.d("========","onAdClick");
            }

            @Override
            public void onAdExposure() {
                Log.d("========","onExposure");
            }
        });
        mTMBrAdView.loadAd(TMBR_AD_SLOT_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if ads were off on every resume.
        if (mTMBrAdView != null) {
            mTMBrAdView.destroy();
        }
    }
}
