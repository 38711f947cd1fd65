// Stand-in for the Ox ad SDK's OxListener; the stand-in OxStreamerView never calls it.
package com.check.ox.sdk;

public interface OxListener {
    void onReceiveAd();

    void onFailedToReceiveAd();

    void onLoadFailed();

    void onCloseClick();

    void onAdClick();

    void onAdExposure();
}
