/*
 * Checks a name and password against the TorchUserInfo table with one Bmob query, and on a match
 * copies the user's name, head image URL, phone and object id into GlobalInfo before closing. One
 * progress dialog, built in initData, is shown while the query runs and dismissed when its
 * callback arrives. The register button opens RegisterActivity on top of this page.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.bmob.TorchUserInfo;
import com.quarivan.easyflashlight.dialog.LoadProgress;
import com.quarivan.easyflashlight.support.GlobalInfo;

import java.util.List;

/**
 * 登录：用户名和密码在用户表中查到一行即登录，用户信息经 GlobalInfo 保存，与注册成功时相同。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    private ImageView mGoBackImageView = null;
    private EditText mNameEditText = null;
    private EditText mPasswordEditText = null;
    private Button mLoginButton = null;
    private Button mRegisterButton = null;
    /**
     * Created once and reused for every login attempt.
     */
    private Dialog mLoadProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    private void initView() {
        mGoBackImageView = findViewById(R.id.go_back_imageView);
        mGoBackImageView.setOnClickListener(this);
        mNameEditText = findViewById(R.id.name_editText);
        mPasswordEditText = findViewById(R.id.password_editText);
        mLoginButton = findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(this);
        mRegisterButton = findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(this);
    }

    private void initData() {
        mLoadProgressDialog = LoadProgress.createDialog(this, "登录中...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.login_button:
                gotoLogin();
                break;
            case R.id.register_button:
                // This page stays underneath, so backing out of registration returns here.
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Empty fields are refused before any query. One matching row logs the user in.
     */
    private void gotoLogin() {
        String name = mNameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown only after the empty-field check, so a refused attempt never leaves the dialog
        // open.
        mLoadProgressDialog.show();
        BmobQuery<TorchUserInfo> query = new BmobQuery<TorchUserInfo>();
        query.addWhereEqualTo("username", name);
        // Both conditions must hold on the same row, so a correct name with a wrong password finds
        // nothing.
        query.addWhereEqualTo("password", password);
        query.findObjects(new FindListener<TorchUserInfo>() {
            @Override
            public void done(List<TorchUserInfo> list, BmobException e) {
                // Dismissed first, so an error, no match and success all close the dialog.
                mLoadProgressDialog.dismiss();
                // A non-null e marks a failed request; its message is logged and shown.
                if (e != null) {
                    Log.e(TAG, "login error: " + e.getMessage());
                    Toast.makeText(LoginActivity.this, "登录失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (list == null || list.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    // If several rows match, only the first is used.
                    TorchUserInfo user = list.get(0);
                    Log.i(TAG, "login user is " + user.getUsername());
                    // The stored values come from the server row, not from the typed fields.
                    GlobalInfo.setUserName(LoginActivity.this, user.getUsername());
                    GlobalInfo.setHeadImageUrl(LoginActivity.this, user.getHead_image_url());
                    GlobalInfo.setUserPhone(LoginActivity.this, user.getMobilePhoneNumber());
                    GlobalInfo.setUserObjectId(LoginActivity.this, user.getObjectId());
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
