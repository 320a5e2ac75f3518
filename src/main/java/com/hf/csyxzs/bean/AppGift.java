/*
 * Serializable gift offer for an app, holding its total and remaining counts, expiry date, title,
 * detail and usage text.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.Date;

public class AppGift implements Serializable {

    public App app;
    public int appId;
    public int id;
    public int total;  //总数量
    public int rest;  //剩余数量
    public Date expire; //过期时间
    public String title;
    public String detail; //详情
    public String usage;
}
