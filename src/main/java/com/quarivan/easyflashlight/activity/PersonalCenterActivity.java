/*
 * Runs the personal center screen: a set of rows that each open another screen, the user's name
 * and avatar, an optional promotional image and a banner ad. initView wires every clickable view
 * to onClick, and initData loads the stored promo link and image once. onResume refreshes the name
 * and avatar from GlobalInfo each time the screen returns, so a login elsewhere shows up here, and
 * it creates the banner ad only while none exists. A back or home press must be repeated within
 * two seconds to close the screen.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.View.CircleImageView;
import com.quarivan.easyflashlight.support.AlipayUtil;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;
import com.quarivan.easyflashlight.support.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;

public class PersonalCenterActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PersonalCenterActivity";

    /**
     * The name and avatar views both open the login screen when tapped.
     */
    private TextView mUserNameTextView = null;
    private CircleImageView mHeadViewCIV = null;
    private RelativeLayout mReleaseRecordLayout = null;
    private RelativeLayout mSuggestLayout = null;
    private RelativeLayout mScanQrcodeLayout = null;
    private RelativeLayout mCreateQRCodeLayout = null;
    private RelativeLayout mAboutAppLayout = null;
    private RelativeLayout mAliHongbaoLayout = null;
    private RelativeLayout mAreWardLayout = null;
    /**
     * The promo link and image URL start empty, so the promo click and image load are skipped
     * until initData reads stored values.
     */
    private String mTuiAADurl = "";
    private String mTuiAADSucai = "";
    private ImageView mTuiAADImageView = null;

    /**
     * Stays null until the first loadBannerAd call. onResume uses that to build the banner only
     * once.
     */
    private BannerView mBannerView = null;

    /**
     * Time of the last first exit press, in milliseconds. Because it starts at 0, the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_personal_center);
        initView();
        initData();
    }

    private void initView() {
        this.mUserNameTextView = findViewById(R.id.name_textView);
        this.mUserNameTextView.setOnClickListener(this);
        this.mHeadViewCIV = findViewById(R.id.head_imageView);
        mHeadViewCIV.setOnClickListener(this);
        this.mReleaseRecordLayout = findViewById(R.id.my_release_layout);
        this.mReleaseRecordLayout.setOnClickListener(this);
        this.mSuggestLayout = findViewById(R.id.suggest_layout);
        this.mSuggestLayout.setOnClickListener(this);
        this.mScanQrcodeLayout = findViewById(R.id.scan_qrcode_layout);
        this.mScanQrcodeLayout.setOnClickListener(this);
        this.mCreateQRCodeLayout = findViewById(R.id.create_qr_code_layout);
        this.mCreateQRCodeLayout.setOnClickListener(this);
        this.mAboutAppLayout = findViewById(R.id.about_app_layout);
        this.mAboutAppLayout.setOnClickListener(this);
        this.mAliHongbaoLayout = findViewById(R.id.ali_hongbao_layout);
        this.mAliHongbaoLayout.setOnClickListener(this);
        this.mAreWardLayout = findViewById(R.id.ali_areward_layout);
        this.mAreWardLayout.setOnClickListener(this);

        // The promo image is clickable, but onClick only acts when a promo link is stored.
        this.mTuiAADImageView = this.findViewById(R.id.tuia_ad_imageview);
        this.mTuiAADImageView.setOnClickListener(this);
    }

    private void initData() {
        mTuiAADurl = GlobalInfo.getTuiAADurl(this);
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);

        mTuiAADSucai = GlobalInfo.getTuiAADSucai(this);
        Log.i(TAG, "mTuiAADSucai is " + mTuiAADSucai);
        // TextUtils.isEmpty treats null and "" alike, so a missing stored value skips the load and
        // the image view keeps its layout default.
        if (!TextUtils.isEmpty(mTuiAADSucai)) {
            // The image is loaded as an animated GIF and scaled to fit the view.
            Glide.with(this).load(mTuiAADSucai).asGif().fitCenter().into(this.mTuiAADImageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty stored user name is treated as logged out and shows a placeholder label.
        if (TextUtils.isEmpty(GlobalInfo.getUserName(this))) {
            mUserNameTextView.setText("未登陆");
        } else {
            mUserNameTextView.setText(GlobalInfo.getUserName(this));
        }

        // With no stored avatar URL, the view keeps whatever image it had before.
        if (!TextUtils.isEmpty(GlobalInfo.getHeadImageUrl(this))) {
            Picasso.with(this).load(GlobalInfo.getHeadImageUrl(this)).into(mHeadViewCIV);
        }

        // The banner is built on the first resume only; it refreshes itself.
        if (Tools.isShowAd() && mBannerView == null) {
            loadBannerAd();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_textView:
            case R.id.head_imageView:
                // Both the name and the avatar open the login screen, whether or not a user is
                // logged in.
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            case R.id.my_release_layout:
                // Viewing your own posts needs a user name. Without one, the login screen opens
                // instead.
                if (TextUtils.isEmpty(GlobalInfo.getUserName(this))) {
                    Intent loginIntent2 = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent2);
                } else {
                    Intent myReleaseIntent = new Intent(this, CommunityNightActivity.class);
                    // The true flag tells CommunityNightActivity to list this user's own posts.
                    myReleaseIntent.putExtra(Constans.PREFERENCES_GLOBAL_IS_RECORD, true);
                    startActivity(myReleaseIntent);
                }
                break;
            case R.id.suggest_layout:
                Intent suggestIntent = new Intent(this, SuggestActivity.class);
                startActivity(suggestIntent);
                break;
            case R.id.scan_qrcode_layout:
                Intent scanCodeIntent = new Intent(this, ScanCodeActivity.class);
                startActivity(scanCodeIntent);
                break;
            case R.id.create_qr_code_layout:
                Intent createQrCodeIntent = new Intent(this, CreateQRCodeActivity.class);
                startActivity(createQrCodeIntent);
                break;
            case R.id.about_app_layout:
                Intent aboutAppIntent = new Intent(this, AboutAppActivity.class);
                startActivity(aboutAppIntent);
                break;
            case R.id.ali_hongbao_layout:
                Intent aliHongbaoIntent = new Intent(this, AliHongbaoImageActivity.class);
                startActivity(aliHongbaoIntent);
                break;
            case R.id.ali_areward_layout:
                gotoAReward();
                break;
            case R.id.tuia_ad_imageview:
                // With no stored link, tapping the promo image does nothing.
                if (!TextUtils.isEmpty(mTuiAADurl)) {
                    Intent gohtmlIntent = new Intent(this, HtmlTuiAADActivity.class);
                    gohtmlIntent.putExtra(Constans.PREFERENCES_GLOBAL_HTML_TUIA_AD, mTuiAADurl);
                    startActivity(gohtmlIntent);
                }
                break;
        }
    }

    private void gotoAReward() {
        // The Alipay app is opened only if it is installed; otherwise a toast explains why nothing
        // happened.
        if (AlipayUtil.hasInstalledAlipayClient(this)) {
            AlipayUtil.startAlipayClient(this, Constans.ALIPAY_AREWARD);
        } else {
            Toast.makeText(this, "未检测到支付宝，无法实现打赏功能", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Adds a closable banner with a refresh interval of 30 and loads it. On no-fill it requests
     * another ad 30 seconds later.
     */
    private void loadBannerAd() {
        RelativeLayout adRL = this.findViewById(R.id.adcontent);
        this.mBannerView = new BannerView(this, ADSize.BANNER, Constans.TENCENT_AD_APP_ID, Constans.TENCENT_AD_BANNER_ID);
        // The refresh interval of 30 is passed as-is to the SDK.
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        this.mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "onNoAD，eCode=" + adError.getErrorCode());
                // The retry is handed to Tools with the same banner instance, so no second banner
                // is created.
                Tools.loadBannerLater(PersonalCenterActivity.this, mBannerView);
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
        // The banner is attached to its container before loadAD, so the ad has a place in the
        // layout when it arrives.
        adRL.addView(mBannerView);
        this.mBannerView.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerView != null) {
            // The banner exists only if an ad was requested, hence the null check.
            mBannerView.destroy();
        }
        System.gc();
    }

    /**
     * 检测按键
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // For example, a first press at time t shows the toast and sets exitTime to t. A
            // second press at t+1500 finishes the screen, while one at t+2500 shows the toast
            // again and resets the timer.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes back and home presses in both branches, so the default back
            // handling never runs for them.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
