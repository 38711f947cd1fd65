/*
 * Holds one reply's values for display on a detail page. Only name, message and time have getters,
 * so the id and the replier's object id are set here but never read back through this class. The
 * time is stored as a ready-made string, not a date.
 */
package com.quarivan.easyflashlight.model;

/**
 * One reply row of a post's detail page.
 */
public class ReplyItemModel {
    private String reply_id;
    private String reply_username;
    private String reply_user_object_id;
    private String reply_message;
    private String reply_time;

    public void setReply_id(String reply_id) { this.reply_id = reply_id; }

    public String getReply_username() { return reply_username; }

    public void setReply_username(String reply_username) { this.reply_username = reply_username; }

    public void setReply_user_object_id(String reply_user_object_id) { this.reply_user_object_id = reply_user_object_id; }

    public String getReply_message() { return reply_message; }

    public void setReply_message(String reply_message) { this.reply_message = reply_message; }

    public String getReply_time() { return reply_time; }

    public void setReply_time(String reply_time) { this.reply_time = reply_time; }
}
