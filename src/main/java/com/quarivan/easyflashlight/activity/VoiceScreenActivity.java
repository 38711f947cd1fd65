/*
 * Shows a full-screen, portrait, always-on colour panel whose background changes when the speech
 * recognizer hears a colour word, plus a seek bar that sets the window brightness. onCreate sets
 * the window flags and a starting brightness. Once the record-audio and phone-state permissions
 * are held, initView binds the views and initData creates the recognizer, registers this activity
 * as its listener and sends the start command. Recognition results arrive in onEvent, which parses
 * partial results and recolours the main layout, while seek bar moves reach onProgressChanged.
 * Until permissions are granted the views and recognizer stay null, and onDestroy allows for that
 * before cancelling and releasing the recognizer.
 */
package com.quarivan.easyflashlight.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.quarivan.easyflashlight.R;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is the click, recognition-event and seek bar listener; each callback tells its
 * sources apart by view id or event name.
 */
public class VoiceScreenActivity extends Activity implements View.OnClickListener, EventListener, DiscreteSeekBar.OnProgressChangeListener {

    private static final String TAG = "VoiceScreenActivity";

    // 声明控件
    private ImageView mGoBackImageView = null;
    private RelativeLayout mMainLayout = null;

    // 百度语音识别
    private EventManager mEventManager = null;

    // 加载动画
    private ImageView mStatusImageView = null;
    private AnimationDrawable mAnimationDrawable = null;

    // 屏幕亮度调整
    private DiscreteSeekBar mScreenLightSeekBar=null;
    /**
     * The window's attribute object, read once in onCreate and edited in place; a change to
     * screenBrightness takes effect only when the object is passed back through setAttributes.
     */
    private WindowManager.LayoutParams mLPLayoutParams=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 保持屏幕常亮
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 设置竖屏方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_voice_screen);

        // 屏幕亮度调节
        mLPLayoutParams = getWindow().getAttributes();
        mLPLayoutParams.screenBrightness = 0.5f; //0~1,设置屏幕亮度（0~1）
        // This runs before initView registers the seek bar listener, so onProgressChanged always
        // finds mLPLayoutParams non-null; the panel starts at half brightness.
        getWindow().setAttributes(mLPLayoutParams);

        // 检测权限并初始化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, the views and recognizer are set up only once both permissions are
            // held, which may happen later in onRequestPermissionsResult.
            checkAndRequestPermission();
        }else {
            // Below API 23, permissions are granted at install, so setup runs at once; initView
            // must come before initData because recognition events use the animation and layout
            // that initView binds.
            initView();
            initData();
        }
    }

    /**
     * 初始化组件
     */
    private void initView(){
        mGoBackImageView = findViewById(R.id.back_ImageView);
        mGoBackImageView.setOnClickListener(this);

        mMainLayout = findViewById(R.id.activity_voice_layout);
        mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_red));

        mStatusImageView = findViewById(R.id.status_iv);
        // The status image's background must be an AnimationDrawable or this cast throws; it is
        // started on asr.ready and stopped in onDestroy.
        mAnimationDrawable = (AnimationDrawable) mStatusImageView.getBackground();

        // 屏幕亮度调节
        mScreenLightSeekBar = findViewById(R.id.screen_light_seekBar);
        mScreenLightSeekBar.setOnProgressChangeListener(this);
    }

    /**
     * 百度语音识别初始化
     */
    private void initData(){
        // 创建EventManager
        mEventManager = EventManagerFactory.create(this, "asr");
        // 注册EventListener,监听语音识别状态
        mEventManager.registerListener(this);
        // 开始识别
        start();
    }


    /**
     * 开始语音识别
     */
    private void start() {
        if (mEventManager != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("pid", 1537);
                json.put("accept-audio-volume", false);
                json.put("vad.endpoint-timeout", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a put throws, the keys added before it are still sent.
            // Recognition events come back through onEvent on this activity.
            mEventManager.send("asr.start", json.toString(), null, 0, 0);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back button is handled; finishing leads to onDestroy, which cancels
        // recognition.
        switch (view.getId()){
            case R.id.back_ImageView:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Events are told apart by name; names not listed here are ignored, and so is asr.partial
        // with empty params.
        if (name.equals("asr.ready")) {
            // 引擎准备就绪，可以开始说话
            Toast.makeText(this,"开始讲话吧",Toast.LENGTH_SHORT).show();
            Log.i(TAG, "可以开始讲话");
            // 开始语音识别动画
            mAnimationDrawable.start();
        } else if (name.equals("asr.finish")) {
            // 语音识别结束
            if (!TextUtils.isEmpty(params)) {
                // asr.finish only logs; start is not called again here, so this handler does not
                // begin another recognition.
                Log.i(TAG, "讲话结束");
            }
        } else if (name.equals("asr.partial") && !TextUtils.isEmpty(params)){
            // 语音识别中间结果
            Log.i(TAG, "onEvent():: name is " + name + ", params is " + params + ", offset is " + offset + ", length is " + length);
            // A colour is applied from each intermediate result, before asr.finish arrives.
            try {
                JSONObject json = new JSONObject(params);
                // A missing key yields an empty string, which matches no keyword and leaves the
                // colour as it is. When the key holds a JSON array, optString returns the array's
                // text form, brackets and quotes included.
                String recognition = json.optString("results_recognition", "");
                // 去除多余字段
                recognition = recognition.replace("[", "");
                recognition = recognition.replace("]", "");
                recognition = recognition.replace("\"", "");
                // The checks below run in order and stop at the first keyword found, so text
                // holding both the green and the blue keyword turns green. The red branch needs a
                // two-character keyword; every other branch needs one character.
                Log.i(TAG, "recognition is " + recognition);
                // 切换背景色
                if (recognition.contains("红色")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_red));
                }else if (recognition.contains("绿")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_green));
                }else if (recognition.contains("蓝")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_blue));
                }else if (recognition.contains("橙")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_orange));
                }else if (recognition.contains("靛")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_indigo));
                }else if (recognition.contains("黄")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_yellow));
                }else if (recognition.contains("紫")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_purple));
                }else if (recognition.contains("白")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
                }else if (recognition.contains("黑")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_black));
                }else if (recognition.contains("灰")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_grey));
                }else if (recognition.contains("粉")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_pink));
                }else if (recognition.contains("青")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_cyan));
                }else if (recognition.contains("棕")){
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_brown));
                }
            } catch (JSONException e) {
                // Params that are not valid JSON are only printed, and the background keeps its
                // colour.
                e.printStackTrace();
            }
        }
    }







    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.screen_light_seekBar:
                // Progress is taken as a percentage: 50 gives 0.5 and 100 gives 1.0, the window's
                // full brightness.
                float light=progress/100f;
                Log.i(TAG,"progress is "+progress+", light is "+light);
                mLPLayoutParams.screenBrightness = light; //0~1,设置屏幕亮度（0~1）
                // The edited attributes must be written back for the new brightness to apply.
                getWindow().setAttributes(mLPLayoutParams);
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }




    /**
     * android 6.0 以上需要动态申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects only the permissions not yet granted, so the request never asks for one already
        // held.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.RECORD_AUDIO);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            // Both permissions are already held, so setup runs immediately, in the same order as
            // below API 23.
            initView();
            initData();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The request code must equal the one checked in onRequestPermissionsResult, or the
            // result is ignored and setup never runs.
            requestPermissions(requestPermissions, 1024);
        }

    }


    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            // Setup runs only if every requested permission came back granted.
            if (hasAllPermissionsGranted(grantResults)){
                initView();
                initData();
            } else {
                // 没有同意权限
                Toast.makeText(VoiceScreenActivity.this,
                        "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",Toast.LENGTH_LONG).show();
                // On any denial the app's system settings page opens so the user can grant
                // permissions there, and this activity closes with its views and recognizer still
                // null.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:"+getPackageName()));
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Only an explicit denial fails the check, so an empty result array counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }



    /**
     * 销毁时取消本次识别并释放语音识别资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 未授权时控件未初始化
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }

        // The ongoing recognition is cancelled before the listener is unregistered, and the field
        // is cleared so that start() does nothing afterwards.
        if (mEventManager != null) {
            // 发送取消事件
            mEventManager.send("asr.cancel", null, null, 0, 0);
            // 解除注册，释放语音识别资源
            mEventManager.unregisterListener(this);
            mEventManager = null;
        }

        // 垃圾回收
        System.gc();
    }
}
