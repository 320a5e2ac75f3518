package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A reply to a comment, or to another reply (replyUser).
 */
public class CommentReply implements Serializable {

    /**
     * Set by the client on a reply it has just sent, before the server's list holds it.
     */
    public boolean isClientAdd;

    private int id;
    private int commentId;
    private int userId;
    private User user;
    /**
     * The user answered when this replies to another reply; null when the JSON has none.
     */
    private User replyUser;
    private String content;
    private String phoneModel;
    /**
     * Parsed with the client's date format.
     */
    private Date created;

    public int getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public Date getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public User getUser() {
        return user;
    }

    public int getUserId() {
        return userId;
    }
}
