/*
 * Serializable entry for a featured app within a category, with its sort weight and carousel
 * picture.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;

public class FeatureApp implements Serializable{
    public float sort;
    public int id;
    public int catId;
    public App app;
    /**
     * 轮显图
     */
    public String picUrl;
}
