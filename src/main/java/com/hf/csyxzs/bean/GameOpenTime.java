/*
 * Serializable entry giving a game's open time, with its app, app id and name.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.Date;

public class GameOpenTime implements Serializable{

    public Date openTime;
    public App app;
    public int appId;
    public int id;
    public String name;
}
