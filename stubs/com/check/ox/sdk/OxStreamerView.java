// Stand-in for the Ox ad SDK's OxStreamerView: an empty view from the layout for an ad service that never fills; loadAd requests nothing.
package com.check.ox.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OxStreamerView extends View {
    public OxStreamerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(OxListener listener) {
    }

    public void loadAd(int slotId) {
    }

    public void destroy() {
    }
}
