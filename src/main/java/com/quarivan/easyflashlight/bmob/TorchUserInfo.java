/*
 * Adds columns to Bmob's user class. Username, password and the sign-up and login calls all come
 * from BmobUser. Only the head image URL can be read here. Device id, address and coordinates have
 * setters only.
 */
package com.quarivan.easyflashlight.bmob;

import cn.bmob.v3.BmobUser;

/**
 * The app's user: BmobUser plus head image, device id and where the user registered.
 */
public class TorchUserInfo extends BmobUser {
    private String head_image_url;
    private String user_imei;
    private String user_address;
    /**
     * Boxed, so a user saved without a location keeps null rather than 0.0.
     */
    private Double user_latitude;
    private Double user_longitude;

    public String getHead_image_url() { return head_image_url; }

    public void setHead_image_url(String head_image_url) { this.head_image_url = head_image_url; }

    public void setUser_imei(String user_imei) { this.user_imei = user_imei; }

    public void setUser_address(String user_address) { this.user_address = user_address; }

    public void setUser_latitude(Double user_latitude) { this.user_latitude = user_latitude; }

    public void setUser_longitude(Double user_longitude) { this.user_longitude = user_longitude; }
}
