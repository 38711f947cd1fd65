/*
 * Shows the device's position on a Baidu map and plots nearby community posts as clickable
 * markers. onCreate sets up the map, the two progress dialogs and the handler, then starts the
 * location client. When a fix arrives, onReceiveLocation centres the map and runs a Bmob query for
 * posts in a box around the fix. The query callback tells MyHandler when the search starts and
 * ends, so the search dialog is shown and hidden, and passes the results to addMarkers, which
 * draws each post as a marker built from an inflated layout. Tapping a marker opens the detail
 * screen for the post id stored in that marker's extras.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.View.CircleImageView;
import com.quarivan.easyflashlight.bmob.CommunityItem;
import com.quarivan.easyflashlight.dialog.LoadProgress;
import com.quarivan.easyflashlight.support.Constans;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own location listener and marker-click listener, so fixes and taps both come
 * back into this class.
 */
public class MapActivity extends Activity implements BDLocationListener, BaiduMap.OnMarkerClickListener {

    private static final String TAG = "MapActivity";

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    public LocationClient mLocationClient = null;
    /**
     * Address text of the latest fix.
     */
    private String mPosition = "";
    private Dialog mPositionDialog = null;
    private Dialog mLoadProgressDialog = null;
    private MyHandler mMyHandler = null;

    /**
     * Coordinates of the latest fix in Baidu degrees. They stay 0 until the first fix and are the
     * centre of the search box.
     */
    private double mLatitude;
    private double mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        initView();
        initData();
        initLocation();
    }

    private void initView() {
        mMapView = findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // The my-location layer must be on for setMyLocationData to draw the position marker.
        mBaiduMap.setMyLocationEnabled(true);
        // Taps on any marker added by addMarkers are routed to onMarkerClick.
        mBaiduMap.setOnMarkerClickListener(this);
    }

    private void initData() {
        mPositionDialog = LoadProgress.createDialog(this, "正在定位...");
        mLoadProgressDialog = LoadProgress.createDialog(this, this.getString(R.string.searching));

        // The handler is created on the main thread, so it uses the main looper, and dialog
        // changes requested from the query callback run on the UI thread.
        this.mMyHandler = new MyHandler();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        // Fixes are returned in the same Baidu coordinate type the map uses, so they can be
        // plotted without conversion.
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        // A scan span of 0 asks for a single fix rather than periodic updates. Each fix triggers a
        // new search and a redraw of the markers.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(option);
        // The listener is registered before start so the first fix is delivered here.
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();

        // A dialog cannot be shown for an activity that is already finishing, so the show is
        // skipped in that case.
        if (!this.isFinishing() && mPositionDialog != null) {
            mPositionDialog.show();
        }
    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (mPositionDialog != null && mPositionDialog.isShowing()) {
            mPositionDialog.dismiss();
        }
        // The fields must be set before searchByPosition, which builds its box from mLatitude and
        // mLongitude.
        mPosition = bdLocation.getAddrStr();
        mLatitude = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();

        setPosition2Center(bdLocation, true);
        searchByPosition();
    }


    public void setPosition2Center(BDLocation location, Boolean isAnimate) {
        if (mMapView != null) {
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            // The accuracy radius is drawn as a circle around the position marker.
            mBaiduMap.setMyLocationData(data);
            if (isAnimate) {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom level 15 is applied together with the new centre in one animated update.
                builder.target(ll).zoom(15.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    }

    private void searchByPosition() {
        //查询附近的社区信息
        Message message = new Message();
        // arg1 carries the handler code: 1002 shows the search dialog and 1003 hides it.
        message.arg1 = 1002;
        mMyHandler.sendMessage(message);
        BmobQuery<CommunityItem> query = new BmobQuery<CommunityItem>();
        // The box is 20 degrees on each side, with lower bounds exclusive and upper bounds
        // inclusive. For example, a latitude of 30 matches posts with 10 < user_latitude <= 50.
        query.addWhereLessThanOrEqualTo("user_latitude", mLatitude + 20);
        query.addWhereGreaterThan("user_latitude", mLatitude - 20);
        query.addWhereLessThanOrEqualTo("user_longitude", mLongitude + 20);
        query.addWhereGreaterThan("user_longitude", mLongitude - 20);
        // Posts are sorted newest first, so the limit of 60 keeps the 60 most recent matches.
        query.order("-createdAt");

        query.setLimit(60);
        query.findObjects(new FindListener<CommunityItem>() {
            @Override
            public void done(List<CommunityItem> object, BmobException e) {
                // Both branches send 1003, so the search dialog closes whether the query succeeds
                // or fails.
                if (e == null) {
                    Message message = new Message();
                    message.arg1 = 1003;
                    mMyHandler.sendMessage(message);

                    if (object.size() > 0) {
                        addMarkers(object);
                    } else {
                        Toast.makeText(MapActivity.this, "暂无您要查找的数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Message message = new Message();
                    message.arg1 = 1003;
                    mMyHandler.sendMessage(message);

                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    private void addMarkers(final List<CommunityItem> list) {
        if (mBaiduMap != null) {
            // Map overlays are changed on the UI thread because the callback's thread is not fixed
            // by this code.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing first stops repeated searches from stacking duplicate markers.
                    mBaiduMap.clear();
                    List<OverlayOptions> options = new ArrayList<OverlayOptions>();
                    for (int i = 0; i < list.size(); i++) {
                        LatLng point = new LatLng(list.get(i).getUser_latitude(),
                                list.get(i).getUser_longitude());

                        // A fresh view is inflated for each post because each one is turned into
                        // its own bitmap icon.
                        View markView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_marker_view, null);
                        CircleImageView headImageView = markView.findViewById(R.id.head_imageView);
                        TextView titleTextView = markView.findViewById(R.id.title_textView);

                        titleTextView.setText(list.get(i).getUser_name());

                        Bundle bundle = new Bundle();
                        // The post's object id goes into the marker extras so onMarkerClick can
                        // read it back.
                        bundle.putString(Constans.ITEM_DETAIL_ID, list.get(i).getObjectId());

                        OverlayOptions markerOptions = new MarkerOptions()
                                .position(point)
                                .title(list.get(i).getWanna_say())
                                .extraInfo(bundle)
                                .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(markView)));
                        options.add(markerOptions);
                    }
                    // All markers are added in one call after the loop.
                    mBaiduMap.addOverlays(options);
                }
            });
        }
    }

    private Bitmap getBitmapFromView(View view) {
        // Any earlier cache is discarded so the bitmap reflects the view's current content.
        view.destroyDrawingCache();
        // Both dimensions are measured as UNSPECIFIED with size 0. The raw UNSPECIFIED constant
        // used for the height is the same value as makeMeasureSpec(0, UNSPECIFIED), so the view
        // takes its natural wrapped size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
        // The view has no parent, so it must be laid out at its measured size before the drawing
        // cache can render it.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on markers without extras are ignored. Markers from addMarkers always carry the
        // post id.
        if (marker != null && marker.getExtraInfo() != null) {
            Intent intent = new Intent(this, CommunityDetailActivity.class);
            intent.putExtra(Constans.PREFERENCES_GLOBAL_RELEASE_ITEM_DETAIL_ID, marker.getExtraInfo().getString(Constans.ITEM_DETAIL_ID));
            startActivity(intent);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            // MapView needs each lifecycle event forwarded so it can pause and resume rendering.
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // The listener is unregistered before the client stops, so no fix arrives after
        // destruction.
        if (this.mLocationClient != null) {
            this.mLocationClient.unRegisterLocationListener(MapActivity.this);
            this.mLocationClient.stop();
        }
        // Any dialog still showing is dismissed so it does not outlive the activity's window.
        if (mPositionDialog != null && mPositionDialog.isShowing()) {
            mPositionDialog.dismiss();
        }
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only codes 1002 and 1003 are acted on; any other arg1 is ignored.
            switch (msg.arg1) {
                case 1002:
                    if (!MapActivity.this.isFinishing() && mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1003:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
            }
        }
    }
}
