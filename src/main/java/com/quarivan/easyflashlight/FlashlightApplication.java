package com.quarivan.easyflashlight;

import android.app.Application;

import com.quarivan.easyflashlight.support.Constans;

import cn.bmob.v3.Bmob;

/**
 * Connects to the Bmob backend once, when the app starts.
 */
public class FlashlightApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Bmob.initialize(this, Constans.BMOB_APP_ID);
    }
}
