/*
 * Holds a user's profile and token. id, phone, the ban flag, banReason and token have only
 * getters, while nick, sign, gender and the four avatar fields have setters.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;

/**
 * A signed-in user. The token identifies the user to the server.
 */
public class User implements Serializable {

    private int id;
    private String nick;
    private String sign;
    private String phone;
    private int gender;
    /**
     * Kept in step with gender only by setGender; it is never recomputed on read, so a value
     * loaded from elsewhere stays as loaded.
     */
    private String genderDesc;
    private boolean isBan;
    private String banReason;
    private String avatar;
    private String avatarThumbUrl;
    private String avatarLargeUrl;
    private String avatarOriginUrl;
    /**
     * ApiClient adds this to every request as the Authorization header while it is non-null.
     */
    private String token;

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getSign() {
        return sign;
    }

    public String getPhone() {
        return phone;
    }

    public int getGender() {
        return gender;
    }

    public String getGenderDesc() {
        return genderDesc;
    }

    public String getBanReason() {
        return banReason;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarThumbUrl() {
        return avatarThumbUrl;
    }

    public String getAvatarLargeUrl() {
        return avatarLargeUrl;
    }

    public String getAvatarOriginUrl() {
        return avatarOriginUrl;
    }

    public String getToken() {
        return token;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setGender(int gender) {
        this.gender = gender;
        // Sets the label together with the code: 1 gives 男, 2 gives 女, and any other value, such
        // as 0 or 3, gives 保密.
        this.genderDesc = gender == 1 ? "男" : gender == 2 ? "女" : "保密";
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarThumbUrl(String avatarThumbUrl) {
        this.avatarThumbUrl = avatarThumbUrl;
    }

    public void setAvatarLargeUrl(String avatarLargeUrl) {
        this.avatarLargeUrl = avatarLargeUrl;
    }

    public void setAvatarOriginUrl(String avatarOriginUrl) {
        this.avatarOriginUrl = avatarOriginUrl;
    }

    /**
     * Returns the ban flag; the reason for a ban comes from getBanReason.
     */
    public boolean getIsBan() {
        return isBan;
    }
}
