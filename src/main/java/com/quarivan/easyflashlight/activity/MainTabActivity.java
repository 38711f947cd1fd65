/*
 * Builds the app's main screen as a tab bar whose tabs each embed a child activity by Intent, and
 * starts a location lookup. onCreate lays out the tabs through initView, then initData starts a
 * worker thread that stores the device ID through GlobalInfo and calls initLocation. The location
 * client reports to onReceiveLocation, which copies address, latitude and longitude into public
 * static fields that other code can read. onTabChanged keeps the indicator icons and label colours
 * in step with the selected tab. onDestroy shares its lock with initLocation, detaches the
 * listener and stops the client.
 */
package com.quarivan.easyflashlight.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.support.GlobalInfo;

/**
 * 主Activity
 */
public class MainTabActivity extends ActivityGroup implements TabHost.OnTabChangeListener, BDLocationListener{

	/**
	 * Tag for every Log call in this class.
	 */
	private static final String TAG = "MainTabActivity";
	
	//记录位置信息
	public static double MY_LATITUDE = 0;
	/**
	 * Static, so these values outlive this activity instance and keep the last fix. They hold
	 * their initial values until onReceiveLocation first gets a non-null result.
	 */
	public static double MY_LONGITUDE = 0;
	/**
	 * Overwritten with getAddrStr() on each non-null location result.
	 */
	public static String MY_ADDRESS = "";
	
	
	/**
	 * Its tag strings ("TORCH", "COMMUNITY", "MINE") are the values that onTabChanged later
	 * compares against.
	 */
	private TabHost mTabHost = null;
	/**
	 * Each image and text pair below belongs to one inflated indicator view, and onTabChanged
	 * switches it between the _pressed and _no_pressed drawables and colours.
	 */
	private ImageView mTabTorchImageView = null;
	private TextView mTabTorchTextView = null;
	private ImageView mTabCommunityImageView = null;
	private TextView mTabCommunityTextView = null;
	/**
	 * onTabChanged writes to the compass and products views in every branch, so these must stay
	 * inflated even though no tab is built from them, or every tab switch would throw
	 * NullPointerException.
	 */
	private ImageView mTabCompassImageView = null;
	private TextView mTabCompassTextView = null;
	private ImageView mTabProductsImageView = null;
	private TextView mTabProductsTextView = null;
	private ImageView mTabPersonImageView = null;
	private TextView mTabPersonTextView = null;
	
	/**
	 * Assigned in initLocation on the worker thread and read in onDestroy on the main thread. Both
	 * methods are synchronized on this activity, so each sees the other's write.
	 */
	private LocationClient mLocationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        // 去除默认Title显示 
		
		setContentView(R.layout.activity_main_tab);
		
		// initView must run after setContentView because it looks up views in that layout.
		// initData uses no views.
		initView();
		initData();
	}


	/**
	 * 初始化View
	 */
	private void initView() {
		mTabHost = findViewById(R.id.tabHost);
		mTabHost.setup();
		// The no-argument setup() only supports view content. setup(LocalActivityManager) is what
		// lets setContent(Intent) tabs launch child activities through this ActivityGroup's
		// manager.
		mTabHost.setup(getLocalActivityManager());
		
		//手电筒标签页
		Intent intentTorch = new Intent(MainTabActivity.this, TorchActivity.class);
		View torchTabView = LayoutInflater.from(this).inflate(R.layout.menu_tab_torch, null);
		mTabTorchImageView = torchTabView.findViewById(R.id.tab_torch_imageView);
		// Torch starts in the pressed look because it becomes the current tab, and every other
		// indicator starts unpressed.
		mTabTorchImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_torch_pressed));
		mTabTorchTextView = torchTabView.findViewById(R.id.tab_torch_textView);
		mTabTorchTextView.setTextColor(this.getResources().getColor(R.color.color_tab_press));
		// The tag string must match a branch in onTabChanged, or switching to this tab leaves the
		// indicators unchanged.
		mTabHost.addTab(mTabHost.newTabSpec("TORCH").setIndicator(torchTabView).setContent(intentTorch));
		
		//社区标签页
		Intent intentCommunity = new Intent(MainTabActivity.this, CommunityNightActivity.class);
		View communityTabView = LayoutInflater.from(this).inflate(R.layout.menu_tab_community_layout, null);
		mTabCommunityImageView = communityTabView.findViewById(R.id.tab_community_imageView);
		mTabCommunityImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_community_no_pressed));
		mTabCommunityTextView = communityTabView.findViewById(R.id.tab_community_textView);
		mTabCommunityTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
		mTabHost.addTab(mTabHost.newTabSpec("COMMUNITY").setIndicator(communityTabView).setContent(intentCommunity));
		
		//指南针标签页（未加入TabHost）
		@SuppressWarnings("unused")
		Intent intentCompass = new Intent(MainTabActivity.this, ComPassActivity.class);
		View compassTabView = LayoutInflater.from(this).inflate(R.layout.menu_tab_compass, null);
		mTabCompassImageView = compassTabView.findViewById(R.id.tab_compass_imageView);
		mTabCompassImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_compass_no_pressed));
		mTabCompassTextView = compassTabView.findViewById(R.id.tab_compass_textView);
		mTabCompassTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
		
		//商品标签页（未加入TabHost）
		@SuppressWarnings("unused")
		Intent intentProducts = new Intent(MainTabActivity.this, ProductsActivity.class);
		View productsTabView = LayoutInflater.from(this).inflate(R.layout.menu_tab_products, null);
		mTabProductsImageView = productsTabView.findViewById(R.id.tab_products_imageView);
		mTabProductsImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_products_no_pressed));
		mTabProductsTextView = productsTabView.findViewById(R.id.tab_products_textView);
		mTabProductsTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
		
		//我的标签页
		Intent intentMine = new Intent(MainTabActivity.this, PersonalCenterActivity.class);
		View mineTabView = LayoutInflater.from(this).inflate(R.layout.menu_tab_mine, null);
		mTabPersonImageView = mineTabView.findViewById(R.id.tab_mine_imageView);
		mTabPersonImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_mine_no_pressed));
		mTabPersonTextView = mineTabView.findViewById(R.id.tab_mine_textView);
		mTabPersonTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
		mTabHost.addTab(mTabHost.newTabSpec("MINE").setIndicator(mineTabView).setContent(intentMine));
				
		// The listener is attached only after the first tab is current, so onTabChanged does not
		// run for the initial selection. That is why initView sets the torch indicator's pressed
		// look by hand.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);
		
	}

	
	/**
	 * 其他初始化操作
	 */
	private void initData() {
		// The device ID lookup and the location client setup run off the main thread. The thread
		// is neither kept nor joined, so it can still be running when the activity is destroyed.
		new Thread(new Runnable() {
			
			@Override
			@SuppressLint("MissingPermission")
			public void run() {
				//获取设备唯一标识
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		        // If no TelephonyManager is returned, only the device ID step is skipped and
		        // initLocation still runs.
		        if(telephonyManager != null){  
		        	//唯一设备ID：  GSM手机的 IMEI 和 CDMA手机的 MEID.  
		        	String IMEI = telephonyManager.getDeviceId(); 
		          	Log.i(TAG, "imei is " + IMEI);
		          	// getDeviceId can return null, and that value is passed to GlobalInfo as it
		          	// is.
		          	GlobalInfo.setImei(MainTabActivity.this, IMEI);
		       }
		        
		        //获取当前位置
		        initLocation();
			}
		}).start();
	}
	
	/**
	 * 百度定位初始化参数配置
	 */
	private synchronized void initLocation(){
    	// Runs on the worker thread started in initData. mLocationClient stays null until this
    	// line is reached, and stays null once the activity is destroyed: the lock keeps onDestroy
    	// from running between this check and start().
    	if (isDestroyed()) {
    		return;
    	}
    	// Every option is set before setLocOption and start, so the client starts with this exact
    	// configuration.
    	LocationClientOption option = new LocationClientOption();
    	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
    	option.setCoorType("bd09ll");//设置返回的定位结果坐标系
    	option.setScanSpan(0);//设置发起定位请求的间隔，0即仅定位一次
    	option.setIsNeedAddress(true);//设置是否需要地址信息
    	option.setOpenGps(true);//设置是否使用gps
    	option.setLocationNotify(true);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
    	option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
    	option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
    	option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK的service进程
    	option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
    	option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果

    	// The client is given this activity as its context and, below, as its listener. onDestroy
    	// releases both.
    	mLocationClient = new LocationClient(this);  
    	mLocationClient.setLocOption(option);

    	// 注册位置监听器
    	mLocationClient.registerLocationListener(this);
    	//启动定位
    	mLocationClient.start();
       }
	

	/**
	 * 主Activity的Tab切换监听
	 */
	@Override
	public void onTabChanged(String tagString) {
		Log.i(TAG, tagString);
		// An unknown tag matches no branch and leaves all indicators as they were. Each branch
		// sets one indicator to its pressed drawable and press colour and resets all four others.
		// For example, selecting "MINE" makes the person icon pressed and returns torch,
		// community, compass and products to no_pressed.
		if (tagString.equals("TORCH")) {
			// Every indicator is reset in each branch because the previously selected tab is not
			// known here.
			mTabTorchImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_torch_pressed));
			mTabTorchTextView.setTextColor(this.getResources().getColor(R.color.color_tab_press));
			mTabCommunityImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_community_no_pressed));
			mTabCommunityTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabCompassImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_compass_no_pressed));
			mTabCompassTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabProductsImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_products_no_pressed));
			mTabProductsTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabPersonImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_mine_no_pressed));
			mTabPersonTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
		}
		else if (tagString.equals("COMMUNITY")) {
			mTabTorchImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_torch_no_pressed));
			mTabTorchTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabCommunityImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_community_pressed));
			mTabCommunityTextView.setTextColor(this.getResources().getColor(R.color.color_tab_press));
			mTabCompassImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_compass_no_pressed));
			mTabCompassTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabProductsImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_products_no_pressed));
			mTabProductsTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabPersonImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_mine_no_pressed));
			mTabPersonTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
		}
		else if (tagString.equals("COMPASS")) {
			mTabTorchImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_torch_no_pressed));
			mTabTorchTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabCommunityImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_community_no_pressed));
			mTabCommunityTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabCompassImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_compass_pressed));
			mTabCompassTextView.setTextColor(this.getResources().getColor(R.color.color_tab_press));
			mTabProductsImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_products_no_pressed));
			mTabProductsTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabPersonImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_mine_no_pressed));
			mTabPersonTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
		}
		else if (tagString.equals("PRODUCTS")) {
			mTabTorchImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_torch_no_pressed));
			mTabTorchTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabCommunityImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_community_no_pressed));
			mTabCommunityTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabCompassImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_compass_no_pressed));
			mTabCompassTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabProductsImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_products_pressed));
			mTabProductsTextView.setTextColor(this.getResources().getColor(R.color.color_tab_press));
			mTabPersonImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_mine_no_pressed));
			mTabPersonTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
		}
		else if (tagString.equals("MINE")) {
			mTabTorchImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_torch_no_pressed));
			mTabTorchTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabCommunityImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_community_no_pressed));
			mTabCommunityTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabCompassImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_compass_no_pressed));
			mTabCompassTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabProductsImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_products_no_pressed));
			mTabProductsTextView.setTextColor(this.getResources().getColor(R.color.color_tab_no_press));
			mTabPersonImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.menu_tab_mine_pressed));
			mTabPersonTextView.setTextColor(this.getResources().getColor(R.color.color_tab_press));
		}
		
	}

	/**
	 * Callback from the location client registered in initLocation.
	 */
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		
		// A null result leaves the previous static values in place.
		if(bdLocation != null){
			
			// The shared statics are written one at a time, in the order address, latitude,
			// longitude.
			MY_ADDRESS = bdLocation.getAddrStr();
			Log.i(TAG, "onReceiveLocation():: AddrStr is " + bdLocation.getAddrStr());
			MY_LATITUDE = bdLocation.getLatitude();
			Log.i(TAG, "onReceiveLocation():: Latitude is " + bdLocation.getLatitude());
			MY_LONGITUDE = bdLocation.getLongitude();
			Log.i(TAG, "onReceiveLocation():: Longitude is " + bdLocation.getLongitude());
			
		}
	}

	
	/**
	 * Synchronized with initLocation, so cleanup cannot run between that method's isDestroyed
	 * check and its start().
	 */
	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		// mLocationClient is still null if the worker thread has not reached initLocation or
		// returned early there. In that case there is nothing to stop.
		if(mLocationClient != null) {
			// Detaching the listener and stopping the client drops the references to this activity
			// that initLocation gave the client.
			mLocationClient.unRegisterLocationListener(this);//注销监听函数
			mLocationClient.stop();
		}
		// Only a request to the runtime, which may ignore it.
		System.gc();
	}
}
