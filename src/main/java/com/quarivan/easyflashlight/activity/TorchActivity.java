/*
 * Runs the main flashlight screen: it opens the camera behind a SurfaceView so the flash can be
 * set to torch mode, and its tiles start the other tool screens. On Android 6.0 and later,
 * initView and initData run only once camera, SMS, phone and fine-location permissions are all
 * granted; otherwise the app settings page opens and the activity finishes. The camera is opened
 * in surfaceCreated through a callback that onResume registers, and onPause releases it and resets
 * the switch. initData also fetches ad records from Bmob and shows one image, and leaving the
 * screen takes two back presses.
 */
package com.quarivan.easyflashlight.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.bumptech.glide.Glide;
import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.bmob.TuiAADUrl;
import com.quarivan.easyflashlight.dialog.MessageDialog;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;
import com.quarivan.easyflashlight.support.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TorchActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

	//Log tag
	private static final String TAG = "TorchActivity";

	/**
	 * Shared by surfaceCreated, OpenFlashLight and CloseFlashLight: the first two fetch it from
	 * mCamera, and CloseFlashLight reuses the last fetched copy to switch the flash off.
	 */
	private Camera.Parameters mParameters;
	/**
	 * Non-null only between a successful surfaceCreated and the next onPause. OpenFlashLight and
	 * CloseFlashLight both check it, so taps while it is null only flip the icon.
	 */
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	private ImageView mSwitchImageView = null;
	private RelativeLayout mSOSLayout = null;
	private RelativeLayout mScreenColorLayout = null;
	private RelativeLayout mPoliceLayout = null;
	private RelativeLayout mVoiceLayout = null;
	private RelativeLayout mBesidesMapLayout = null;
	private RelativeLayout mCompassLayout = null;
	private RelativeLayout mReleaseSayLayout = null;
	/**
	 * Tracks the switch icon state; onClick flips it before ChangeLight acts on it, and onPause
	 * forces it back to false.
	 */
	private boolean isLighting = false;
	
	private Button mSendMsgButton = null;
	private Button mCallPoliceButton = null;

	//未登录前dialog
	private Dialog mTipsLoginDialog = null;

	//Ads
	private String mTuiAADurl = "";
	/**
	 * Both ad strings start empty and are set together from one randomly chosen record in
	 * initData. While the URL is still empty, a tap on the ad image does nothing.
	 */
	private String mTuiAADSucai = "";
	private ImageView mTuiAADImageView = null;

	/**
	 * Created once by loadBannerAd; the null check in onResume keeps later resumes from adding a
	 * second banner.
	 */
	private BannerView mBannerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏  
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉窗口标题  
		//保存唤醒屏幕
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		//强制为竖屏  
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.activity_torch);

		// On API 23 and above, views are set up only after the permission check. While a request
		// is pending, initView and initData wait for onRequestPermissionsResult, so fields such as
		// mSurfaceHolder can still be null when onResume runs.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndRequestPermission();
		}else {
			initView();
			initData();
		}

	}
	/**
	 * Binds every tile, button and the switch to this activity's onClick, and gets the surface
	 * holder that onResume and onPause use. It must run after setContentView.
	 */
	private void initView() {
		//图片关闭开关
		mSwitchImageView = findViewById(R.id.switch_ImageView);
		mSwitchImageView.setOnClickListener(this);
		mSwitchImageView.setBackground(getResources().getDrawable(R.mipmap.icon_switch_off));//设置开关图片
		mSOSLayout = findViewById(R.id.sos_layout);
		mSOSLayout.setOnClickListener(this);
		mVoiceLayout = findViewById(R.id.voice_screen_layout);
		mVoiceLayout.setOnClickListener(this);
		mScreenColorLayout = findViewById(R.id.screen_color_layout);
		mScreenColorLayout.setOnClickListener(this);
		mPoliceLayout = findViewById(R.id.police_layout);
		mPoliceLayout.setOnClickListener(this);
		mBesidesMapLayout = findViewById(R.id.besides_map_layout);
		mBesidesMapLayout.setOnClickListener(this);
		mCompassLayout = findViewById(R.id.compass_layout);
		mCompassLayout.setOnClickListener(this);
		mReleaseSayLayout = findViewById(R.id.release_say_layout);
		mReleaseSayLayout.setOnClickListener(this);

		mSendMsgButton = findViewById(R.id.send_msg_police_btn);
		mSendMsgButton.setOnClickListener(this);
		mCallPoliceButton = findViewById(R.id.call_police_btn);
		mCallPoliceButton.setOnClickListener(this);

		//控件添加
		mSurfaceView = findViewById(R.id.surfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		//广告
		mTuiAADImageView = findViewById(R.id.tuia_ad_imageview);
		mTuiAADImageView.setOnClickListener(this);
	}

	/**
	 * Queries TuiAADUrl records with no constraints set. On an error or an empty list nothing
	 * changes: the URL stays empty and the ad image keeps what the layout gave it.
	 */
	private void initData(){
		//手电筒广告
		BmobQuery<TuiAADUrl> query = new BmobQuery<TuiAADUrl>();
		query.findObjects(new FindListener<TuiAADUrl>() {
			@Override
			public void done(List<TuiAADUrl> list, BmobException e) {
				if(e == null && list != null && !list.isEmpty()){
					//随机获取AD url
					int randomId = new Random().nextInt(list.size());
					mTuiAADurl = list.get(randomId).getADUrl();
					//存储urL
					GlobalInfo.setTuiAADurl(TorchActivity.this, mTuiAADurl);
					Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);

					//随机获取AD sucai
					mTuiAADSucai = list.get(randomId).getSucai();
					//存储sucai
					GlobalInfo.setTuiAADSucai(TorchActivity.this, mTuiAADSucai);
					Log.i(TAG, "mTuiAADSucai is " + mTuiAADSucai);

					//加载推啊AD
					Glide.with(TorchActivity.this).load(mTuiAADSucai).asGif().fitCenter().into(mTuiAADImageView);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		//加载AD
		if(Tools.isShowAd() && mBannerView == null) {
			loadBannerAd();
		}

		// The holder is null until initView has run, e.g. while a permission request is pending.
		// onPause removes the callback added here.
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mSurfaceHolder.setKeepScreenOn(true);
			mSurfaceHolder.addCallback(this); // 绑定回调
		}
	}

	//控制闪光灯开关（点关打开，点开关闭）
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tuia_ad_imageview :
				// The URL reaches HtmlTuiAADActivity as an intent extra under the
				// PREFERENCES_GLOBAL_HTML_TUIA_AD key.
				if(!TextUtils.isEmpty(mTuiAADurl)){
					Intent htmlIntent = new Intent(TorchActivity.this, HtmlTuiAADActivity.class);
					htmlIntent.putExtra(Constans.PREFERENCES_GLOBAL_HTML_TUIA_AD, mTuiAADurl);
					startActivity(htmlIntent);
				}
				break ;
			case R.id.switch_ImageView:
				// The flag is flipped first and the icon is set from the new value; ChangeLight
				// then acts on that value. Without a camera the icon still changes but the flash
				// does not.
				isLighting = !isLighting;
				Log.i(TAG, "isLighting is " + isLighting);
				if (isLighting) {
					mSwitchImageView.setBackground(getResources().getDrawable(R.mipmap.icon_switch_on));
				}else{
					mSwitchImageView.setBackground(getResources().getDrawable(R.mipmap.icon_switch_off));
				}
				ChangeLight();
				break;
			case R.id.sos_layout :
				Intent flashIntent = new Intent(TorchActivity.this, FlashLightActivity.class);
				startActivity(flashIntent);
				break ;
			case R.id.screen_color_layout :
				Intent colorIntent = new Intent(TorchActivity.this, ScreenColorActivity.class);
				startActivity(colorIntent);
				break ;
			case R.id.send_msg_police_btn :
				// The message body is built at tap time from MainTabActivity's static address and
				// coordinate fields, so it carries whatever values they hold at that moment.
				Tools.doSendSMSTo(TorchActivity.this,
						"12110",
						"警察你好，我可能遇到危险，现在通过手机APP报警: "
								+ "我的地址：" + MainTabActivity.MY_ADDRESS
								+"，我的位置：北纬 " + MainTabActivity.MY_LATITUDE
								+"，东经 " + MainTabActivity.MY_LONGITUDE
								+"。来自【智能手电筒APP】");
				break ;
			case R.id.call_police_btn :
				Tools.callPolicePhone(TorchActivity.this, "110");
				break ;
			case R.id.compass_layout :
				Intent compassIntent = new Intent(TorchActivity.this, ComPassActivity.class);
				startActivity(compassIntent);
				break ;
			case R.id.voice_screen_layout :
				Intent voiceIntent = new Intent(TorchActivity.this, VoiceScreenActivity.class);
				startActivity(voiceIntent);
				break ;
			case R.id.police_layout :
				Intent policeIntent = new Intent(TorchActivity.this, PoliceScreenActivity.class);
				startActivity(policeIntent);
				break ;
			case R.id.release_say_layout :
				//判断是否登录
				if(!TextUtils.isEmpty(GlobalInfo.getUserName(TorchActivity.this))){
					gotoTakePicture();
				}else{
					mTipsLoginDialog = MessageDialog.show(TorchActivity.this,
							"哎呦，您还没有登录哦",
							new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									if(mTipsLoginDialog != null){
										mTipsLoginDialog.dismiss();
									}

									gotoTakePicture();

								}
							},
							R.string.button_release_anonymous,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(mTipsLoginDialog != null){
										mTipsLoginDialog.dismiss();
									}
									Intent loginIntent = new Intent(TorchActivity.this, LoginActivity.class);
									startActivity(loginIntent);
								}
							},
							R.string.button_goto_login);
				}//end ifelse

				break ;
			case R.id.besides_map_layout :
				//附近地图
				Intent beisdesIntent = new Intent(TorchActivity.this, MapActivity.class);
				startActivity(beisdesIntent);
				break ;
			default :
				break ;
		}
	}

	/**
	 * Needs a usable camera. It then opens the gallery limited to one image and passes
	 * ReleaseSayActivity whatever Tools.getSmallBitmap returns for the first image's original
	 * path. Without a usable camera it shows a toast and opens the app's settings page.
	 */
	private void gotoTakePicture(){
		if (isCameraCanUse() == true) {
			RxGalleryFinal rxGalleryFinal = RxGalleryFinal
					.with(TorchActivity.this);
			rxGalleryFinal.image().multiple().maxSize(1)
					.imageLoader(ImageLoaderType.GLIDE)
					.subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
						@Override
						protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
							List<MediaBean> mediaBeanList = imageMultipleResultEvent.getResult();
							// A null or empty result starts nothing; only the first item is read,
							// which matches maxSize(1).
							if(mediaBeanList != null && mediaBeanList.size() > 0){
								//缩略图
								String filePath = mediaBeanList.get(0).getOriginalPath();
								Intent releaseSayIntent = new Intent(TorchActivity.this, ReleaseSayActivity.class);
								releaseSayIntent.putExtra(Constans.PREFERENCES_GLOBAL_IMAGE_PATH, Tools.getSmallBitmap(filePath));
								startActivity(releaseSayIntent);
							}
						}

						@Override
						public void onComplete() {
							super.onComplete();

						}
					}).openGallery();
		} else {

			Toast.makeText(TorchActivity.this, "没相机权限，请到应用程序权限管理开启权限",Toast.LENGTH_SHORT).show();
			gotoAppDetailSetting();
		}//end if
	}

	//判断相机可用？
	private boolean isCameraCanUse() {
		// This probe opens camera 0 and releases only its own instance. Any exception while
		// opening counts as unusable. The camera that this screen's preview already holds cannot
		// be opened twice, and proves it usable.
		if (mCamera != null) {
			return true;
		}
		// isCanUse stays true only if Camera.open(0) and setDisplayOrientation both finish without
		// throwing, and release runs only on that path.
		boolean isCanUse = true;
		Camera camera = null;
		try {
			camera = Camera.open(0);
			camera.setDisplayOrientation(90);
		} catch (Exception e) {
			isCanUse = false;
		}
		if (isCanUse) {
			camera.release();
			camera = null;
		}
		return isCanUse;
	}

	//获取权限管理界面
	private void gotoAppDetailSetting(){
		// The two version branches cover every SDK level, so the intent always gets an action.
		// From Gingerbread on it is the details-settings action with a package Uri; before that it
		// is an explicit component with the package name as an extra.
		Intent localIntent = new Intent();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		}else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails" );
			localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}

		startActivity(localIntent);
	}

	private void ChangeLight(){
		if(isLighting == true){
			OpenFlashLight();
		}else{
			CloseFlashLight();
		}
	}

	//开启闪光灯
	private void OpenFlashLight(){
		// Parameters are read again from the camera before each turn-on and applied with
		// setParameters; the fetched copy stays in mParameters for CloseFlashLight.
		if(mCamera != null){

			mParameters = mCamera.getParameters();
			if(mParameters == null){
				return ;
			}
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(mParameters);
		}
	}

	//关闭闪光灯
	private void CloseFlashLight(){

		// Reuses mParameters instead of reading it again, so an earlier surfaceCreated or
		// OpenFlashLight must have filled the field.
		if(mCamera != null && mParameters != null){

			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(mParameters);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() with no argument opens the first back-facing camera, or returns null
			// when there is none, which the next check handles. Exceptions are only printed, so if
			// opening fails the screen stays up without a torch.
			mCamera = Camera.open();
			if (mCamera != null) {
				mParameters = mCamera.getParameters(); // 获取相机的Camera.Parameters对象
				if (mParameters != null) {
					mCamera.setParameters(mParameters);
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	//释放相机资源
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera here frees it for other apps and ends the torch, so the switch icon
		// and its flag are reset to off.
		if (mCamera != null) {

			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Removing the callback pairs with the addCallback in onResume, so repeated resumes do not
		// pile up callbacks.
		if (mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(this);
		}
		// The reset is skipped when initView never ran, and in that case isLighting is still
		// false.
		if (mSwitchImageView != null) {
			mSwitchImageView.setBackground(getResources().getDrawable(R.mipmap.icon_switch_off));
			isLighting = false;
		}

	}

	// Android 6.0动态授权
	@TargetApi(Build.VERSION_CODES.M)
	private void checkAndRequestPermission() {
		// Collects only the permissions not yet granted. With none missing, the screen is set up
		// at once; otherwise all missing ones go in one request, and onRequestPermissionsResult
		// matches its code 0x400.
		List<String> grantList = new ArrayList<>();

		//相机
		if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			grantList.add(Manifest.permission.CAMERA);
		}

		//发送短信！
		if(checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED){
			grantList.add(Manifest.permission.SEND_SMS);
		}

		//拔打电话！
		if(checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
			grantList.add(Manifest.permission.CALL_PHONE);
		}
		//定位
		if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			grantList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (grantList.size() == 0){
			initView();
			initData();

		}else{
			String[] permissions = new String[grantList.size()];
			grantList.toArray(permissions);
			requestPermissions(permissions,0x400);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any single denial leads to the settings page and finish(), so this path never sets up
		// the screen with only some permissions.
		if(requestCode == 0x400){
			if(hasAllPermissionsGranted(grantResults)){
				initView();
				initData();
			}else{
				Toast.makeText(this,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",Toast.LENGTH_LONG).show();

				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Returns false at the first PERMISSION_DENIED and true for an empty array; e.g. {GRANTED,
	 * DENIED} gives false.
	 */
	private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same banner setup as the suggestion screen: a new view with refresh 30 and a close button is
	 * attached to adcontent and loaded at once. When no ad comes, the view is handed to
	 * Tools.loadBannerLater.
	 */
	private void loadBannerAd(){

		RelativeLayout adContent = findViewById(R.id.adcontent);

		mBannerView = new BannerView(this, ADSize.BANNER, Constans.TENCENT_AD_APP_ID, Constans.TENCENT_AD_BANNER_ID);
		mBannerView.setRefresh(30);
		mBannerView.setShowClose(true);
		mBannerView.setADListener(new AbstractBannerADListener() {
			@Override
			public void onNoAD(AdError error) {
				Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
				Tools.loadBannerLater(TorchActivity.this, mBannerView);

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

	/**
	 * Time of the last back press that showed the hint. Starting at 0 means the first press always
	 * shows it.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)){
			// Exits only when two presses fall within 2000 ms. A press at time T shows the toast
			// and records T; a press at T+1500 sees a gap of 1500 and finishes, while one at
			// T+2500 shows the toast again. Returning true in both cases stops the default back
			// handling.
			if((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else {
				//关闭activity
				finish();
			}

			//已处理，不再向下传递
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
}
