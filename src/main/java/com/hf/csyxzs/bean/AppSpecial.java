/*
 * Holds a topic's id, title, description, picture URL and its apps; each field has a getter and
 * none has a setter.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A topic: a titled collection of apps.
 */
public class AppSpecial implements Serializable {

    private int id;
    private String title;
    private String desc;
    private String picUrl;
    private List<App> apps;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public List<App> getApps() {
        return apps;
    }
}
