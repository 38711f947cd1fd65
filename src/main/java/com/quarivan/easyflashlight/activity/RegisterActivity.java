/*
 * Registers a new user from a nickname, an eight-character password, a phone number and a head
 * picture, in two chained Bmob steps. First the picture chosen through RxGalleryFinal is uploaded
 * as a BmobFile. Only when that succeeds is a TorchUserInfo saved, holding the file's URL and the
 * location kept in MainTabActivity. A progress dialog is shown and hidden through MyHandler
 * messages 1000 and 1001. Picking a picture first depends on a camera-open test, and when that
 * fails a dialog offers the app's settings page. A successful save stores the user details in
 * GlobalInfo and closes the activity, and a banner ad is added when Tools.isShowAd allows it.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;
import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.View.CircleImageView;
import com.quarivan.easyflashlight.bmob.TorchUserInfo;
import com.quarivan.easyflashlight.dialog.LoadProgress;
import com.quarivan.easyflashlight.dialog.MessageDialog;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;
import com.quarivan.easyflashlight.support.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.List;

/**
 * 注册新用户的activity
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "RegisterActivity";//当前activity的标志

    private CircleImageView mCircleImageView = null;//显示头像的自定义的控件，是圆角ImageView
    /**
     * Held only for display; the upload reads the file at mImagePath, never this bitmap.
     */
    private Bitmap mHeadPhotoBitmap = null;//头像的bitmap
    /**
     * Stays empty until the gallery returns a picture, and gotoRegister refuses to go on while it
     * is empty, so choosing a picture is required.
     */
    private String mImagePath = "";//用户选择的本地头像的本地路径，用于传给bmob升到服务器端

    private Dialog mTipsDialog = null;//没有相机权限时显示的提示框，可以跳转到设置页面

    private EditText mUserNickEditText = null;//用户昵称
    private EditText mUserNickPswEditText = null;//用户密码
    private EditText mConfirmPasswordEditText = null;//用户再次输入的密码，确认和第一次输入密码是否一致
    private EditText mPhoneNumberEditText = null;//用户的手机号码

    private Button mRegisterButton = null;//用户点击注册的按钮
    private Button mBacktoLoginButton = null;//用户点击返回登录界面的按钮

    /**
     * Created in initData on the UI thread, so its messages are handled on that thread's looper;
     * its only job is to show or hide mLoadProgressDialog.
     */
    private MyHandler mMyHandler = null;

    /**
     * Built once in initData and reused for every registration attempt.
     */
    private Dialog mLoadProgressDialog = null;

    private BannerView mBannerView = null;//腾讯广告的控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.activity_register);

        // initView must run first, because initData writes into mCircleImageView and
        // mUserNickEditText, which stay null until findViewById assigns them.
        initView();
        initData();

        if(Tools.isShowAd()) {
            addAd();
        }
    }

    private void initView() {
        mCircleImageView = findViewById(R.id.headcircle_ImageView);//用户的头像，点击可以上传
        mCircleImageView.setOnClickListener(this);

        mUserNickEditText = findViewById(R.id.nickname_editText);//用户的昵称
        mUserNickPswEditText  = findViewById(R.id.password_editText);//用户的密码
        mConfirmPasswordEditText = findViewById(R.id.confirm_password_editText);//确认密码
        mPhoneNumberEditText = findViewById(R.id.phone_number_editText);//用户的手机号码

        mRegisterButton = findViewById(R.id.register_button);//注册的按钮
        mRegisterButton.setOnClickListener(this);

        mBacktoLoginButton = findViewById(R.id.backto_login_button);//返回登录界面的按钮
        mBacktoLoginButton.setOnClickListener(this);


    }

    private void initData() {
        mMyHandler = new MyHandler();
        mLoadProgressDialog = LoadProgress.createDialog(this, "注册中...");

        // The bundled placeholder is only shown; mImagePath stays empty, so the user still has to
        // pick a real picture before registering.
        Bitmap defaultImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_user_headview);
        mCircleImageView.setImageBitmap(defaultImageBitmap);
        // Prefills the nickname with the user name last stored in GlobalInfo, such as one saved by
        // an earlier successful registration.
        String userName = GlobalInfo.getUserName(this);
        mUserNickEditText.setText(userName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.headcircle_ImageView:
                gotoTakePicture();
                break;
            case R.id.register_button:
                gotoRegister();
                break;
            case R.id.backto_login_button:
                // LoginActivity is started and this activity is finished, so the register screen
                // is not left on the back stack.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 用户点头像，从相册选择一张图片作为头像
     */
    private void gotoTakePicture() {

        // The camera-open test decides between the settings prompt and the gallery, even though
        // the picture itself comes from the gallery.
        if(isCameraCanUse() != true) {//先判断是否有相机权限

            // The first listener is bound to the cancel button and only closes the dialog; the
            // second, bound to the confirm button, closes it and then opens this app's settings
            // page.
            mTipsDialog = MessageDialog.show(this, "没相机权限，请到应用程序权限管理开启权限", new View.OnClickListener() {//当前的activity中没有定义好了的PopoWindow，直接弹出一个dialog
                @Override
                public void onClick(View view) {
                    if(mTipsDialog != null) {
                        mTipsDialog.dismiss();
                    }
                }
            }, R.string.button_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mTipsDialog != null) {
                        mTipsDialog.dismiss();
                    }

                    gotoAppDetailSetting();
                }
            }, R.string.button_sure);

        } else {//说明有相机的权限
            // multiple() with maxSize(1) lets at most one image be chosen, but the result still
            // arrives as a list, so the handler reads item 0.
            RxGalleryFinal
                    .with(this)
                    .image()
                    .multiple()
                    .maxSize(1)
                    .imageLoader(ImageLoaderType.GLIDE)
                    .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                        @Override
                        protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                            List<MediaBean> imageList = imageMultipleResultEvent.getResult();
                            // An empty result, such as closing the picker without choosing, leaves
                            // the previous path and picture untouched.
                            if(imageList.size() > 0) {
                                MediaBean imageInfo = imageList.get(0);
                                mImagePath = imageInfo.getOriginalPath();
                                Log.i(TAG, "mImagePath is " + mImagePath);
                                // mImagePath is already updated here. If the file decodes to null,
                                // the old picture stays on screen, but the new path is still what
                                // gets uploaded. The view shows a copy sampled down to screen size.
                                if(!TextUtils.isEmpty(mImagePath)) {
                                    mHeadPhotoBitmap = BitmapFactory.decodeFile(Tools.getSmallBitmap(mImagePath));
                                    if(mHeadPhotoBitmap != null) {
                                        mCircleImageView.setImageBitmap(mHeadPhotoBitmap);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }
                    })
                    .openGallery();
        }

    }

    /**
     * 判断用户点击了注册按钮之后，首先就是判断用户填写的注册信息是否正确的，如果出现错误，需要给出提示
     */
    private void gotoRegister() {
        // Checks run in the order picture, nickname, password, confirmation, length; the first one
        // that fails shows a toast and returns before any network work starts.
        if(TextUtils.isEmpty(mImagePath)) {
            Toast.makeText(this, "请上传一张头像吧", Toast.LENGTH_SHORT).show();
            return;
        }

        final String name = mUserNickEditText.getText().toString();
        if(TextUtils.isEmpty(name)) {
            Toast.makeText(this, "昵称不能为空哦", Toast.LENGTH_SHORT).show();
            return;
        }

        final String password = mUserNickPswEditText.getText().toString();
        if(TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String confirmPassword = mConfirmPasswordEditText.getText().toString();
        // On a mismatch both password fields are cleared, so the user retypes them together.
        if(!confirmPassword.equals(password)) {
            Toast.makeText(this, "两次密码不一致哦", Toast.LENGTH_SHORT).show();
            mUserNickPswEditText.setText("");
            mConfirmPasswordEditText.setText("");
            return;
        } else if(confirmPassword.length() != 8 ) {
            Toast.makeText(this, "请输入8位密码", Toast.LENGTH_SHORT).show();
            mUserNickPswEditText.setText("");
            mConfirmPasswordEditText.setText("");
            return;
        }

        // The phone number is not checked, so an empty field is sent as an empty string.
        final String phone = mPhoneNumberEditText.getText().toString();

        // Message 1000 shows the progress dialog before the upload starts; every outcome of the
        // callbacks below sends 1001 to hide it again.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);

        final BmobFile bmobFile = new BmobFile(new File(mImagePath));
        // uploadblock is asynchronous, and the user record is built only inside its success
        // callback because it needs bmobFile.getFileUrl().
        bmobFile.uploadblock(new UploadFileListener() {

            @Override
            public void done(BmobException e) {
                if(e == null) {
                    // The record combines the typed fields with the device IMEI from GlobalInfo
                    // and the address and coordinates currently held in MainTabActivity's static
                    // fields.
                    TorchUserInfo userInfo = new TorchUserInfo();
                    userInfo.setUsername(name);
                    userInfo.setHead_image_url(bmobFile.getFileUrl());
                    userInfo.setPassword(password);
                    userInfo.setMobilePhoneNumber(phone);
                    userInfo.setUser_imei(GlobalInfo.getImei(RegisterActivity.this));
                    userInfo.setUser_address(MainTabActivity.MY_ADDRESS);
                    userInfo.setUser_latitude(MainTabActivity.MY_LATITUDE);
                    userInfo.setUser_longitude(MainTabActivity.MY_LONGITUDE);

                    userInfo.save(new SaveListener<String>() {

                        @Override
                        public void done(String objectId, BmobException e) {
                            // 1001 is sent before the result is checked, so the dialog closes on
                            // success and on failure alike.
                            Message msg = new Message();
                            msg.arg1 = 1001;
                            mMyHandler.sendMessage(msg);

                            if(e == null) {
                                // The new account becomes the current user: its name, picture URL,
                                // phone and the objectId returned by the save are written to
                                // GlobalInfo before the activity finishes.
                                GlobalInfo.setUserName(RegisterActivity.this, name);//将当前用户的用户名保存到GlobalInfo中
                                GlobalInfo.setHeadImageUrl(RegisterActivity.this, bmobFile.getFileUrl());//将当前用户的头像的URL保存到GlobalInfo中
                                GlobalInfo.setUserPhone(RegisterActivity.this, phone);
                                GlobalInfo.setUserObjectId(RegisterActivity.this, objectId);

                                Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                                finish();//注册成功就友情提示并结束当前的注册界面
                            } else {
                                // A server message containing "duplicate" is reported as a name or
                                // phone number already taken; any other error text is shown as it
                                // is.
                                if(e.getMessage().contains("duplicate")) {
                                    Toast.makeText(RegisterActivity.this, "注册失败：用户名或手机号已被注册，请修改！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RegisterActivity.this, "注册失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    // When the upload fails, no user record is saved, the dialog is hidden and the
                    // upload error is shown. The entered fields stay filled so the user can try
                    // again.
                    Message msg = new Message();
                    msg.arg1 = 1001;
                    mMyHandler.sendMessage(msg);

                    Toast.makeText(RegisterActivity.this, "上传头像失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(Integer integer) {
                // Upload progress is only logged and does not reach the UI.
                Log.i(TAG, "value is " + integer);
            }
        });

    }

    /**
     * 判断相机的权限是否可用
     */
    private boolean isCameraCanUse() {
        boolean canUse = true;
        Camera camera = null;
        try {
            // Opening camera 0 succeeds only when the camera can be used by this app. Any
            // exception thrown here, or by the orientation call, counts as unusable.
            camera = Camera.open(0);
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            canUse = false;
        }
        // release only runs when open succeeded, so camera is non-null here.
        if (canUse) {
            camera.release();
        }
        return canUse;
    }

    /**
     *  启动到app的设置页面
     */
    private void gotoAppDetailSetting() {
        Intent localIntent = new Intent();
        // GINGERBREAD and later open the system app-details page for this package. FROYO and
        // earlier open the older InstalledAppDetails screen, with the package name passed as an
        // extra. Together the two branches cover every SDK level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 添加广点通的banner条广告
     */
    private void addAd() {
        RelativeLayout topRelativeLayout = findViewById(R.id.register_adcontent);

        mBannerView = new BannerView(this, ADSize.BANNER, Constans.TENCENT_AD_APP_ID, Constans.TENCENT_AD_BANNER_ID);
        // 30 is passed to the banner SDK as its refresh setting, and the close button is enabled
        // on the banner.
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "onNoAD，eCode=" + adError.getErrorCode());
                // When no ad is served, the banner view is handed to Tools.loadBannerLater.
                Tools.loadBannerLater(RegisterActivity.this, mBannerView);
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

        // The banner is attached to the layout before loadAD is called.
        topRelativeLayout.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mBannerView stays null when onCreate did not add an ad, hence the check.
        if(mBannerView != null) {
            mBannerView.destroy();
        }
    }

    /**
     * Maps the arg1 code to a dialog action: 1000 shows the dialog, 1001 dismisses it, and any
     * other code is ignored.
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
                    // The isShowing check makes a 1001 harmless when the dialog is already closed.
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
