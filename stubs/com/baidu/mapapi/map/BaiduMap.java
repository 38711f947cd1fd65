// Stand-in for the Baidu map SDK's BaiduMap: keeps the my-location data, map status and markers (safe to change from any thread), with getters in place of drawing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private volatile MyLocationData mMyLocationData;
    private volatile MapStatus mMapStatus;
    private volatile OnMarkerClickListener mMarkerClickListener;

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public MyLocationData getMyLocationData() {
        return mMyLocationData;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mMapStatus = update.mStatus;
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** What a tap on the marker does: calls the OnMarkerClickListener. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l = mMarkerClickListener;
        return l != null && l.onMarkerClick(marker);
    }

    public void addOverlays(List<OverlayOptions> options) {
        synchronized (mMarkers) {
            for (OverlayOptions o : options) {
                if (o instanceof MarkerOptions) mMarkers.add(new Marker((MarkerOptions) o));
            }
        }
    }

    public void clear() {
        synchronized (mMarkers) {
            mMarkers.clear();
        }
    }

    public List<Marker> getMarkers() {
        synchronized (mMarkers) {
            return new ArrayList<>(mMarkers);
        }
    }
}
