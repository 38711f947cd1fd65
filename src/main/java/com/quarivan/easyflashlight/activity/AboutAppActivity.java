/*
 * Shows the app name with its version, an optional animated ad image and a banner ad. The image
 * URL and its link come from stored global settings. Tapping the image opens HtmlTuiAADActivity,
 * but only when a link is stored. The banner is loaded from onResume at most once per activity
 * instance and destroyed with it.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;
import com.quarivan.easyflashlight.support.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class AboutAppActivity extends Activity implements View.OnClickListener {

    private TextView mCurrentVersionTextView = null;
    private ImageView mBackImageView = null;
    private static final String TAG = "AboutAppActivity";

    /**
     * Empty means no link, so a tap on the image does nothing.
     */
    private String mTuiAADurl = "";
    private String mTuiAADSucai = "";
    private ImageView mTuiAADImageView = null;

    /**
     * Stays null until loadBannerAd runs, which is how onResume avoids building a second banner.
     */
    private BannerView mBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_app);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        mCurrentVersionTextView = findViewById(R.id.current_version_textView);
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mTuiAADImageView = findViewById(R.id.tuia_ad_imageview);
        mTuiAADImageView.setOnClickListener(this);
    }

    private void initData() {

        //初始化当前应用版本
        String versionName = getVersionName();
        Log.i(TAG, "version is " + versionName);
        // The text is the app name, a space, then the version name.
        mCurrentVersionTextView.setText(this.getResources().getString(R.string.app_name) +  " " +versionName);

        //获取全局设置
        mTuiAADurl = GlobalInfo.getTuiAADurl(this);
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);
        mTuiAADSucai = GlobalInfo.getTuiAADSucai(this);
        Log.i(TAG, "mTuiAADSucai is " + mTuiAADSucai);
        // With no stored image URL, the image view is left empty.
        if (!TextUtils.isEmpty(mTuiAADSucai)) {
            Glide.with(this).load(mTuiAADSucai).asGif().fitCenter().into(mTuiAADImageView);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (Tools.isShowAd() && mBannerView == null) {
            loadBannerAd();
        }
    }

    /**
     * Reads versionName of this app's own package, passing flags 0.
     */
    private String getVersionName() {

        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.tuia_ad_imageview:
                if (!TextUtils.isEmpty(mTuiAADurl)) {
                    Intent htmlTuiAADIntent = new Intent(this, HtmlTuiAADActivity.class);
                    // The link is passed as the intent extra under the
                    // PREFERENCES_GLOBAL_HTML_TUIA_AD key.
                    htmlTuiAADIntent.putExtra(Constans.PREFERENCES_GLOBAL_HTML_TUIA_AD, mTuiAADurl);
                    startActivity(htmlTuiAADIntent);
                }
                break;
            default:
                break;
        }
    }

    private void loadBannerAd() {

        RelativeLayout aboutAppAdLayout = findViewById(R.id.adcontent);
        // A new banner is built, attached to the ad layout and loaded on each call, so on the first
        // resume while ads are enabled.
        mBannerView = new BannerView(this, ADSize.BANNER, Constans.TENCENT_AD_APP_ID, Constans.TENCENT_AD_BANNER_ID);
        // The refresh period and close button are configured before the banner is attached and
        // loaded.
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
                // On failure, the same banner instance is passed to Tools.loadBannerLater along
                // with this activity.
                Tools.loadBannerLater(AboutAppActivity.this, mBannerView);
            }

            @Override
            public void onADReceiv() {
                Log.i(TAG, "onADReceiv");
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                Log.i(TAG, "onADClicked");
            }
        });
        // The banner is added to the ad layout before loadAD requests content.
        aboutAppAdLayout.addView(mBannerView);
        mBannerView.loadAD();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerView != null) {
            // Null when ads were off for every resume, so nothing is released then.
            mBannerView.destroy();
        }
    }
}
