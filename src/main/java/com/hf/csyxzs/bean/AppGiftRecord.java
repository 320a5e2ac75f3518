/*
 * Serializable record of a gift code issued to a user, with user, app and gift ids, creation date
 * and embedded app and gift objects.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.Date;

public class AppGiftRecord implements Serializable{
    public App app;
    public int appId;
    public int id;
    public int userId;
    public String code;
    public Date created;
    public int giftId;
    public AppGift gift;
}
