/*
 * Holds one Bmob feedback row with two columns. AccountTest saves one through the suggest screen
 * and reads both columns back.
 */
package com.quarivan.easyflashlight.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Table UserSuggest: a user's suggestion and QQ number.
 */
public class UserSuggest extends BmobObject {
    private String suggest;
    private String QQ;

    public String getSuggest() { return suggest; }

    public void setSuggest(String suggest) { this.suggest = suggest; }

    public String getQQ() { return QQ; }

    public void setQQ(String QQ) { this.QQ = QQ; }
}
