/*
 * Collects a suggestion and a QQ number from two text fields and saves them as a UserSuggest
 * record through the Bmob SDK. Taps on the back image and on the submit button both go to onClick.
 * onClick checks the fields before gotoSuggest starts an asynchronous save, whose callback either
 * closes the screen or turns the button back on. A banner ad is added to the adcontent layout when
 * Tools.isShowAd() allows it, and onDestroy releases that banner.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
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

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.bmob.UserSuggest;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

//用户反馈
public class SuggestActivity extends Activity implements View.OnClickListener{

    //Log tag
    private static final String TAG = "SuggestActivity";

    /**
     * initView fills these view references from the activity_suggest layout, so they are null only
     * before onCreate has run it.
     */
    private ImageView mBackImageView = null;
    private EditText mSuggestEditText = null;
    private EditText mQQNumberEditText = null;
    private Button mSubmitButton = null;

    /**
     * Stays null when Tools.isShowAd() returned false at creation, which is why onDestroy checks
     * it before calling destroy.
     */
    private BannerView mBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is dropped before setContentView because window features cannot be
        // requested once content is set. initView then needs the inflated layout for its lookups.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_suggest);
        initView();
        initData();

        //加载AD
        if(Tools.isShowAd()) {
            loadBannerAd();
        }
    }

    private void initView(){
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mSuggestEditText = findViewById(R.id.suggest_EditText);
        mQQNumberEditText = findViewById(R.id.qq_EditText);
        mSubmitButton = findViewById(R.id.suggest_Button);
        mSubmitButton.setOnClickListener(this);
    }

    private void initData(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_imageView :
                finish();
                break;
            // The QQ field is checked before the suggestion, so when both are empty only the QQ
            // message shows. TextUtils.isEmpty treats only a zero-length string as empty, so a
            // field holding just a space passes.
            case R.id.suggest_Button :
                //提交建议
                if(TextUtils.isEmpty(mQQNumberEditText.getText().toString())){
                    Toast.makeText(this, "QQ不能为空哦，方便我们联系您！", Toast.LENGTH_SHORT).show();
                    return ;
                }
                if(TextUtils.isEmpty(mSuggestEditText.getText().toString())){
                    Toast.makeText(this, "建议内容不能为空", Toast.LENGTH_SHORT).show();
                    return ;
                }
 
                gotoSuggest();
                break;
        }

    }

    /**
     * Builds a new record from the current text of both fields on each call, so tapping again
     * after a failed save sends a fresh record.
     */
    private void gotoSuggest(){
        //将建议提交到服务器
        UserSuggest userSuggest = new UserSuggest();
        userSuggest.setSuggest(mSuggestEditText.getText().toString());
        userSuggest.setQQ(mQQNumberEditText.getText().toString());
        // The save is asynchronous, so done() runs later, and the button is off until then. On
        // success the screen closes; on failure it stays open with both fields filled so the user
        // can submit again.
        mSubmitButton.setEnabled(false);
        userSuggest.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if(e == null){
                    Toast.makeText(SuggestActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    mSubmitButton.setEnabled(true);
                    Toast.makeText(SuggestActivity.this, "提交失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void loadBannerAd(){

        RelativeLayout adContent = findViewById(R.id.adcontent);

        // Each call creates a new banner; onCreate calls this at most once, so the field holds the
        // only instance that onDestroy later destroys.
        mBannerView = new BannerView(this, ADSize.BANNER, Constans.TENCENT_AD_APP_ID, Constans.TENCENT_AD_BANNER_ID);
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
                // When no ad is returned, the same view, still attached to adContent, is passed to
                // Tools.loadBannerLater instead of being dropped.
                Tools.loadBannerLater(SuggestActivity.this, mBannerView);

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
        adContent.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBannerView != null){
            mBannerView.destroy();
        }
        System.gc();
    }
}
