/*
 * Screen where the user types text; if the text isn't empty, it opens ShowQRCodeActivity with that
 * text as the QR_CODE_CONTENT extra. It also shows a floating GIF ad that opens HtmlTuiAADActivity
 * when a link is stored. When ads are enabled, a Tencent banner is added to the adcontent
 * container on the first resume. The back arrow just finishes the activity.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;
import com.quarivan.easyflashlight.support.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class CreateQRCodeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CreateQRCode";

    private ImageView mBackImageView = null;
    private EditText mCreateQRCodeEditText = null;
    private Button mCreateQRCodeButton = null;

    // 推啊广告
    private String mTuiAADurl = "";
    /**
     * Image URL of the floating ad; when empty, no image is loaded. mTuiAADurl is the link a tap
     * opens; when it is empty, taps do nothing.
     */
    private String mTuiAADSucai = "";
    private ImageView mTuiAADImageView = null;
    // 腾讯广告
    private BannerView mBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features can't be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_qrcode);

        // initView runs first, so the image view exists before initData loads the GIF into it.
        initView();
        initData();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mCreateQRCodeEditText = findViewById(R.id.qrcode_EditText);
        mCreateQRCodeButton = findViewById(R.id.create_qrcode_button);
        mCreateQRCodeButton.setOnClickListener(this);

        mTuiAADImageView = findViewById(R.id.tuia_ad_imageview);
        mTuiAADImageView.setOnClickListener(this);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        mTuiAADurl = GlobalInfo.getTuiAADurl(this);//获取广告跳转链接
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);
        mTuiAADSucai = GlobalInfo.getTuiAADSucai(this);//获取广告素材
        Log.i(TAG, "mTuiAADSucai is " + mTuiAADSucai);
        // Loads the material as an animated GIF with fitCenter, and only when a URL is stored.
        if (!TextUtils.isEmpty(mTuiAADSucai)) {
            Glide.with(this)
                    .load(mTuiAADSucai)
                    .asGif()
                    .fitCenter()
                    .into(mTuiAADImageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is built and added to the container on the first resume only.
        if (Tools.isShowAd() && mBannerView == null) {//腾讯条幅
            loadBannerAd();
        }
    }

    /**
     * 点击事件
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.create_qrcode_button:
                // TextUtils.isEmpty rejects only zero-length text, so input made only of spaces
                // still goes on to the QR screen.
                String qrString = mCreateQRCodeEditText.getText().toString();//获取创建的二维码内容
                if (TextUtils.isEmpty(qrString)) {
                    Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    gotoCreate(qrString);
                }
                break;
            case R.id.tuia_ad_imageview:
                // Ignored when no link is stored.
                if (!TextUtils.isEmpty(mTuiAADurl)) {
                    Intent intent = new Intent(this, HtmlTuiAADActivity.class);
                    intent.putExtra(Constans.PREFERENCES_GLOBAL_HTML_TUIA_AD, mTuiAADurl);//推啊地址链接
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 跳转到二维码显示界面
     */
    private void gotoCreate(String content) {
        // The text is passed unchanged under QR_CODE_CONTENT, and this screen stays on the back
        // stack because it isn't finished.
        Intent intent = new Intent(this, ShowQRCodeActivity.class);
        intent.putExtra(Constans.QR_CODE_CONTENT, content);
        startActivity(intent);
    }

    /*********************************腾讯广告**********************************
     ****************************************************************************/

    /**
     * 腾讯 条幅广告
     */
    private void loadBannerAd() {
        // Layout container that hosts the banner.
        RelativeLayout containerView = findViewById(R.id.adcontent);

        // The banner gets a refresh interval of 30 and a close button, and its listener is set,
        // before loadAD, so the first result reaches the listener.
        mBannerView = new BannerView(this, ADSize.BANNER,
                Constans.TENCENT_AD_APP_ID, Constans.TENCENT_AD_BANNER_ID);
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
                // When no ad comes, this activity and the same banner are handed to
                // Tools.loadBannerLater; the other callbacks only log.
                Tools.loadBannerLater(CreateQRCodeActivity.this, mBannerView);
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
        // The banner is added to the container before loadAD, so a received ad shows in place.
        containerView.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner, built once in onResume, is destroyed here.
        if (mBannerView != null) {
            mBannerView.destroy();
        }
    }

}
