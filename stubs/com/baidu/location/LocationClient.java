// Stand-in for the Baidu location SDK's LocationClient: hands on to android.location.LocationManager and Geocoder, answering on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context mContext;
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private LocationListener mNext;
    private boolean mStarted;

    /** May be built off the main thread; the work is done on it. */
    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    /** Answers the last known fix (GPS, then network), or else the next one. */
    public void start() {
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            final LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (!mStarted) {
                return;
            }
            try {
                for (String p : PROVIDERS) {
                    Location last = lm.getLastKnownLocation(p);
                    if (last != null) {
                        deliver(last);
                        return;
                    }
                }
                mNext = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // The listener removes itself after the first fix, so each start answers
                        // once whatever the scan span; the Baidu client keeps locating while
                        // started when the span is 1000 ms or more.
                        lm.removeUpdates(this);
                        deliver(location);
                    }
                };
                for (String p : PROVIDERS) {
                    if (lm.getAllProviders().contains(p)) {
                        lm.requestLocationUpdates(p, 0, 0, mNext, Looper.getMainLooper());
                    }
                }
            } catch (SecurityException ignored) {
            }
        });
    }

    /** Ends a start that has not answered yet. */
    public void stop() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mStarted = false;
            if (mNext != null) {
                ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mNext);
            }
        });
    }

    private void deliver(Location l) {
        String addr = "";
        if (mOption.mIsNeedAddress) {
            try {
                List<Address> list = new Geocoder(mContext).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
                    addr = list.get(0).getAddressLine(0);
                }
            } catch (Exception ignored) {
            }
        }
        BDLocation bd = new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getBearing(), addr);
        for (BDLocationListener listener : mListeners) listener.onReceiveLocation(bd);
    }
}
