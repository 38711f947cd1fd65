// Stand-in for the Baidu location SDK's LocationClientOption: only the address flag changes what the stand-in LocationClient does.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean mIsNeedAddress;

    public void setIsNeedAddress(boolean need) {
        mIsNeedAddress = need;
    }

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored: coordinates stay Android's WGS84 ones, where the Baidu SDK converts to the named
     * type, such as bd09ll.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int span) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
