/*
 * Holds one comment row for the Bmob SDK. detailId links the comment to a post. It has a setter
 * and no getter, so it is written when a comment is created and never read back through this
 * class.
 */
package com.quarivan.easyflashlight.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Table TorchComments: a comment on the post detailId.
 */
public class TorchComments extends BmobObject {
    private String detailId;
    private String comment_username;
    private String comment_user_id;
    private String commentContent;

    public void setDetailId(String detailId) { this.detailId = detailId; }

    public String getComment_username() { return comment_username; }

    public void setComment_username(String comment_username) { this.comment_username = comment_username; }

    public String getComment_user_id() { return comment_user_id; }

    public void setComment_user_id(String comment_user_id) { this.comment_user_id = comment_user_id; }

    public String getCommentContent() { return commentContent; }

    public void setCommentContent(String commentContent) { this.commentContent = commentContent; }
}
