/*
 * Publishes a community post made of a text and one picture, whose local path arrives in the
 * starting Intent. The picture is shown with Picasso, and a tap opens it full screen in a
 * PopupWindow that a tap, the back key or the home key closes. Publishing first uploads the
 * picture as a BmobFile; only on success is a CommunityItem saved. That item holds the file URL,
 * the text, the current user's name and picture URL from GlobalInfo, and the location kept in
 * MainTabActivity. MyHandler shows and hides the progress dialog with messages 1000 and 1001, and
 * a banner ad is added when Tools.isShowAd allows it.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.View.PinchImageView;
import com.quarivan.easyflashlight.bmob.CommunityItem;
import com.quarivan.easyflashlight.dialog.LoadProgress;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;
import com.quarivan.easyflashlight.support.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 用来发布说说的activity或者发布自己生活点滴的一些内容
 */
public class ReleaseSayActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "ReleaseSayActivity";//当前activity的标志

    private ImageView mBackImageView = null;//返回箭头的按钮

    /**
     * Filled once in initData from the Intent extras. It stays empty when no path was passed,
     * which blocks both the full-screen preview and publishing.
     */
    private String mImagePath = "";//当前用户选择的图片的路径
    private PinchImageView mMainImageView = null;//当前用户选择的图片
    private EditText mContentEditText = null;//用户输入的说说的内容
    private Button mReleaseButton = null;//发送说说的按钮

    private MyHandler mMyHandler = null;

    private Dialog mLoadProgressDialog = null;

    /**
     * A separate, unattached inflation of this activity's layout, used only as the anchor when the
     * preview popup is shown.
     */
    private View mParentView = null;
    /**
     * A full-screen preview built once in initView and reused for every tap on the picture.
     */
    private PopupWindow mImagePopWindow = null;
    private ImageView mBigImageView = null;

    private BannerView mBannerView = null;//腾讯广告的控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.activity_release_say);

        // initView must come first, because initData loads the picture into mMainImageView.
        initView();
        initData();

        if(Tools.isShowAd()) {
            addAd();
        }
    }

    private void initView() {
        mParentView = LayoutInflater.from(this).inflate(R.layout.activity_release_say, null, false);

        mBackImageView = findViewById(R.id.go_back_imageView);//返回上级界面
        mBackImageView.setOnClickListener(this);

        mMainImageView = findViewById(R.id.main_imageview);//显示当前选择的图片
        mMainImageView.setOnClickListener(this);

        mContentEditText = findViewById(R.id.release_EditText);//说说的输入框
        mReleaseButton = findViewById(R.id.release_Button);//发表说说或者其他内容
        mReleaseButton.setOnClickListener(this);

        // The preview layout is the popup's content view, and tapping anywhere on it closes the
        // popup.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_show_picture, null, false);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mImagePopWindow != null && mImagePopWindow.isShowing() == true) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
            }
        });
        mImagePopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that setOutsideTouchable can close the popup on touches
        // outside it.
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);

        // Looked up in the popup's own view tree, because the preview image is not part of the
        // activity layout.
        mBigImageView = contentView.findViewById(R.id.show_imageView);
    }

    private void initData() {
        mLoadProgressDialog = LoadProgress.createDialog(this, "正在发布...");
        mMyHandler = new MyHandler();

        if(getIntent() != null && getIntent().getExtras() != null) {
            // The extra is read under Constans.PREFERENCES_GLOBAL_IMAGE_PATH with an empty
            // default, so a missing extra behaves as if no picture was given.
            mImagePath = getIntent().getExtras().getString(Constans.PREFERENCES_GLOBAL_IMAGE_PATH, "");
            Log.i(TAG, "mImagePath is " + mImagePath);

            if(!TextUtils.isEmpty(mImagePath)) {
                Picasso.with(this).load("file://" + mImagePath).into(mMainImageView);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.main_imageview:
                // Tapping the picture toggles the preview: it closes the popup if open, otherwise
                // it loads the full image into the popup and shows it.
                if(mImagePopWindow != null && mImagePopWindow.isShowing() == true) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                } else {
                    if(!TextUtils.isEmpty(mImagePath)) {
                        Picasso.with(this).load("file://" + mImagePath).into(mBigImageView);
                        mImagePopWindow.showAsDropDown(mParentView, 0, 0);
                    }
                }
                break;
            case R.id.release_Button:
                // The text is checked before the picture, and each failed check shows a toast and
                // leaves through break without publishing.
                if(TextUtils.isEmpty(mContentEditText.getText().toString())) {
                    Toast.makeText(this, "内容不能为空哦", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(TextUtils.isEmpty(mImagePath)) {
                    Toast.makeText(this, "上传图片不能为空哦", Toast.LENGTH_SHORT).show();
                    break;
                }
                gotoRelease();
                break;
            default:
                break;
        }
    }

    private void gotoRelease() {
        // Message 1000 shows the progress dialog, and both outcomes of the callbacks below send
        // 1001 to hide it.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);

        final BmobFile bmobFile = new BmobFile(new File(mImagePath));
        bmobFile.uploadblock(new UploadFileListener() {

            @Override
            public void done(BmobException ex) {
                if(ex == null) {
                    CommunityItem communityItem = new CommunityItem();
                    // The author name and picture URL come from GlobalInfo, so they belong to
                    // whichever user was last stored there.
                    communityItem.setUser_name(GlobalInfo.getUserName(ReleaseSayActivity.this));
                    communityItem.setHead_image_url(GlobalInfo.getHeadImageUrl(ReleaseSayActivity.this));
                    // The text is read when the upload finishes, not when the button was pressed,
                    // so edits made during the upload are the ones saved.
                    communityItem.setWanna_say(mContentEditText.getText().toString());
                    communityItem.setImage_url(bmobFile.getFileUrl());
                    communityItem.setPosition(MainTabActivity.MY_ADDRESS);
                    communityItem.setUser_latitude(MainTabActivity.MY_LATITUDE);
                    communityItem.setUser_longitude(MainTabActivity.MY_LONGITUDE);

                    communityItem.save(new SaveListener<String>() {

                        @Override
                        public void done(String s, BmobException e) {
                            // 1001 is sent before the result is checked, so the dialog closes
                            // whether or not the save succeeded.
                            Message message = new Message();
                            message.arg1 = 1001;
                            mMyHandler.sendMessage(message);

                            if(e == null) {
                                Toast.makeText(ReleaseSayActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ReleaseSayActivity.this, "发布失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // When the upload fails, no CommunityItem is saved and the activity stays open
                    // with its text and picture, so the user can retry.
                    Message message = new Message();
                    message.arg1 = 1001;
                    mMyHandler.sendMessage(message);

                    Toast.makeText(ReleaseSayActivity.this, "上传文件失败：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(Integer value) {
                Log.i(TAG, "value is " + value);
            }
        });
    }

    /**
     * 点击返回键首先关闭当前打开的popWindow，没有打开的话再关闭activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the preview is open, back or home closes only the preview and the event is
        // consumed. Otherwise the key is handled normally, so back then finishes the activity.
        if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && mImagePopWindow != null && mImagePopWindow.isShowing() == true) {
            mImagePopWindow.setFocusable(false);
            mImagePopWindow.dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 添加广点通的banner条广告
     */
    private void addAd() {
        RelativeLayout topRelativeLayout = findViewById(R.id.adcontent);

        mBannerView = new BannerView(this, ADSize.BANNER, Constans.TENCENT_AD_APP_ID, Constans.TENCENT_AD_BANNER_ID);
        // Same banner setup as the other screens: 30 is passed as the refresh setting and a close
        // button is shown.
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "onNoAD，eCode=" + adError.getErrorCode());
                Tools.loadBannerLater(ReleaseSayActivity.this, mBannerView);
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

        topRelativeLayout.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The popup and the progress dialog are dismissed here, so neither window is left attached
        // to the destroyed activity.
        if(mImagePopWindow != null && mImagePopWindow.isShowing() == true) {
            mImagePopWindow.dismiss();
        }

        // mBannerView is null when onCreate did not add an ad.
        if(mBannerView != null) {
            mBannerView.destroy();
        }


        if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing() == true) {
            mLoadProgressDialog.dismiss();
        }


        // System.gc() only asks the runtime to collect; it does not guarantee a collection.
        System.gc();
    }

    /**
     * Maps the arg1 code to a dialog action: 1000 shows the dialog, 1001 dismisses it only if it
     * is showing, and any other code is ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case 1000:
                    if(mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;

                case 1001:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing() == true) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
