/*
 * Holds one Bmob row with two columns, an ad link and its material. GlobalInfo has matching
 * setters that keep such a pair on the device.
 */
package com.quarivan.easyflashlight.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Table TuiAADUrl: a Tuia ad's URL and material.
 */
public class TuiAADUrl extends BmobObject {
    private String ADUrl;
    private String sucai;

    public String getADUrl() { return ADUrl; }

    public void setADUrl(String ADUrl) { this.ADUrl = ADUrl; }

    public String getSucai() { return sucai; }

    public void setSucai(String sucai) { this.sucai = sucai; }
}
