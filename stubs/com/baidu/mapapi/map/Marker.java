// Stand-in for the Baidu map SDK's Marker: a marker the map holds.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Fixed at creation; the Baidu Marker also has setters and remove().
 */
public class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final Bundle mExtraInfo;
    private final BitmapDescriptor mIcon;

    Marker(MarkerOptions o) {
        mPosition = o.mPosition;
        mTitle = o.mTitle;
        mExtraInfo = o.mExtraInfo;
        mIcon = o.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
