// Stand-in for the Tencent ad SDK's BannerView: an empty view for an ad service that never fills; loadAD requests nothing.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setShowClose(boolean show) {
    }

    public void setADListener(AbstractBannerADListener listener) {
    }

    public void loadAD() {
    }

    public void destroy() {
    }
}
