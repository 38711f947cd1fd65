/*
 * Holds one post row that the Bmob SDK saves and loads through its BmobObject base, with a getter
 * and setter for each column. The three transient fields carry values that list code fills in for
 * display. Coordinates are boxed Doubles, so an unset position stays null instead of reading as
 * 0.0.
 */
package com.quarivan.easyflashlight.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Table CommunityItem: a post. adView, detail_id and release_time are set only on list rows
 * (transient: not columns of the table).
 */
public class CommunityItem extends BmobObject {
    private String user_name;
    private String head_image_url;
    private String wanna_say;
    private String image_url;
    private String position;
    /**
     * Boxed so that a post saved without a location keeps null here. A primitive would hold 0.0,
     * which is itself a valid coordinate.
     */
    private Double user_latitude;
    private Double user_longitude;
    /**
     * A primitive boolean, so it is false on every freshly built row. List code sets it on rows
     * that stand for an ad slot instead of a post.
     */
    private transient boolean adView;
    private transient String detail_id;
    private transient String release_time;

    public String getUser_name() { return user_name; }

    public void setUser_name(String user_name) { this.user_name = user_name; }

    public String getHead_image_url() { return head_image_url; }

    public void setHead_image_url(String head_image_url) { this.head_image_url = head_image_url; }

    public String getWanna_say() { return wanna_say; }

    public void setWanna_say(String wanna_say) { this.wanna_say = wanna_say; }

    public String getImage_url() { return image_url; }

    public void setImage_url(String image_url) { this.image_url = image_url; }

    public String getPosition() { return position; }

    public void setPosition(String position) { this.position = position; }

    public Double getUser_latitude() { return user_latitude; }

    public void setUser_latitude(Double user_latitude) { this.user_latitude = user_latitude; }

    public Double getUser_longitude() { return user_longitude; }

    public void setUser_longitude(Double user_longitude) { this.user_longitude = user_longitude; }

    public boolean isAdView() { return adView; }

    public void setAdView(boolean adView) { this.adView = adView; }

    public String getDetail_id() { return detail_id; }

    public void setDetail_id(String detail_id) { this.detail_id = detail_id; }

    public String getRelease_time() { return release_time; }

    public void setRelease_time(String release_time) { this.release_time = release_time; }
}
