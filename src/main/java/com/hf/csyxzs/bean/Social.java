/*
 * Holds one third-party account: its uid, platform code, nick and avatar, each with a getter and a
 * setter. Unlike the other beans here it does not implement Serializable.
 */
package com.hf.csyxzs.bean;

/**
 * A third-party account: platform 1 QQ, 2 Tencent, 3 Sina.
 */
public class Social {

    private String uid;
    /**
     * Any int is accepted; nothing here limits it to the three codes above.
     */
    private int platform;
    private String nick;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public int getPlatform() {
        return platform;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
