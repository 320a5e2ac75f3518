/*
 * Holds one comment with its author, rating, pictures and a list of replies. Setters cover id,
 * appId, content, contentType, contentId, likes, nick, rate, replyCount and userId, so a comment
 * can be filled field by field; user, created, phoneModel, images and replyList can only be read.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A user's comment on an app, with its pictures and first replies.
 */
public class Comment implements Serializable {

    private int id;
    private int appId;
    /**
     * contentType and contentId have setters but no getters in this class, so here they are only
     * written.
     */
    private int contentType;
    private int contentId;
    private int userId;
    private String nick;
    /**
     * Both nick and user are kept; nothing here makes nick equal the user's nick.
     */
    private User user;
    private String content;
    private float rate;
    private Date created;
    private String phoneModel;
    private int likes;
    /**
     * Nothing here ties replyCount to the size of replyList; each is set on its own.
     */
    private int replyCount;
    private List<CommentImage> images;
    private List<CommentReply> replyList;

    public int getId() {
        return id;
    }

    public int getAppId() {
        return appId;
    }

    public String getContent() {
        return content;
    }

    public Date getCreated() {
        return created;
    }

    public List<CommentImage> getImages() {
        return images;
    }

    public int getLikes() {
        return likes;
    }

    public String getNick() {
        return nick;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public float getRate() {
        return rate;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public List<CommentReply> getReplyList() {
        return replyList;
    }

    public User getUser() {
        return user;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
