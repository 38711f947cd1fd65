/*
 * Shows an invite screen. The back image closes it, the server text opens ServiceActivity, the
 * copy button puts Constans.INVITE_CODE on the clipboard, and a long press on the download image
 * saves a bundled image through Tools.SaveImageByName and shows the returned path in a toast.
 * onCreate wires these listeners through initView, and initData has no body.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.Tools;

/**
 * 赚钱的activity
 *
 */
public class MakeMoneyActivity extends Activity implements View.OnClickListener, View.OnLongClickListener{

	private final static String TAG = "MakeMoneyActivity";
	private ImageView mBackImageView = null;
	private TextView mServerTextView = null;
	private ImageView mSaveDownLoadCode = null;
	private Button mCopyInviteCodeButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, otherwise Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        // 去除默认Title显示  
		
		setContentView(R.layout.activity_make_money);
		
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		// Each ID must exist in activity_make_money. If one is missing, findViewById returns null
		// and the listener call that follows throws.
		mBackImageView = findViewById(R.id.go_back_imageView);
		mBackImageView.setOnClickListener(this);
		
		mServerTextView = findViewById(R.id.belong_server_tv);
		mServerTextView.setOnClickListener(this);
		
		mSaveDownLoadCode = findViewById(R.id.download_app_iv);
		mSaveDownLoadCode.setOnLongClickListener(this);
		
		mCopyInviteCodeButton = findViewById(R.id.copy_invite_code_btn);
		mCopyInviteCodeButton.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the three views registered in initView reach this method, and any other ID falls
		// through with no action.
		switch (v.getId()) {
		case R.id.go_back_imageView:
			finish();
			break;
			
		case R.id.belong_server_tv:
			Intent serviceIntent = new Intent(MakeMoneyActivity.this, ServiceActivity.class);
			startActivity(serviceIntent);
			break;
			
		case R.id.copy_invite_code_btn:
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The invite code is fixed in Constans, so every press copies the same text.
			clipboardManager.setText(Constans.INVITE_CODE);
			Toast.makeText(MakeMoneyActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.download_app_iv:
			// The image is decoded from the app's own resources on each long press, not cached.
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.miyuan_qr);
			String pathString = Tools.SaveImageByName(b,"QRCODE");
			// The path is shown as SaveImageByName returns it.
			Toast.makeText(MakeMoneyActivity.this, "保存成功："+pathString, Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false leaves the long press unconsumed, so the view's default long-click
		// handling can still run.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a request to the runtime, which may ignore it.
		System.gc();
	}
}
