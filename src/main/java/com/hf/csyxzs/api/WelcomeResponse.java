/*
 * Holds the config request's result: the app configuration and a list of search keywords.
 */
package com.hf.csyxzs.api;

import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.bean.AppSearchKeyword;

import java.util.ArrayList;
import java.util.List;

public class WelcomeResponse {

    private AppConfig config;
    private List<AppSearchKeyword> keywords;

    public AppConfig getConfig() {
        return config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    /**
     * Returns a new empty list when keywords is null, so callers can loop without a null check;
     * items added to that list are not kept.
     */
    public List<AppSearchKeyword> getKeywords() {
        return keywords == null ? new ArrayList<AppSearchKeyword>() : keywords;
    }

    public void setKeywords(List<AppSearchKeyword> keywords) {
        this.keywords = keywords;
    }
}
