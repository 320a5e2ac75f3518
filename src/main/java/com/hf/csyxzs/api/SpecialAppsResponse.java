/*
 * Pairs one topic with its list of apps; both are only read, through getters, with no setters.
 */
package com.hf.csyxzs.api;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppSpecial;

import java.util.List;

/**
 * A topic with its apps.
 */
public class SpecialAppsResponse {

    private AppSpecial special;
    private List<App> apps;

    public AppSpecial getSpecial() {
        return special;
    }

    public List<App> getApps() {
        return apps;
    }
}
