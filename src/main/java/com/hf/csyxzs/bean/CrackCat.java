package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A category of cracked games with its newest games.
 */
public class CrackCat implements Serializable {

    public int id;
    public String title;
    public String desc;
    /**
     * Null when the JSON has no apps field.
     */
    private List<App> apps;

    public List<App> getApps() {
        return apps;
    }
}
