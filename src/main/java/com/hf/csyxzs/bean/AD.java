/*
 * Serializable advertisement record: placement type (one of the TYPE_ constants), app id, title,
 * picture, link URL, start and end dates, and a sort weight.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.Date;

public class AD implements Serializable {
    public int type;
    public int appId;
    /**
     * 开机广告
     */
    public static final int TYPE_START = 0;
    /**
     * 首页推荐广告
     */
    public static final int TYPE_FEATURE = 10;
    public int id;
    public String title;
    public String picUrl;
    public Date start;
    public Date end;
    public String url;
    public float sort;
}
