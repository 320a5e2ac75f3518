package com.hf.csyxzs.bean;

import java.io.Serializable;

/**
 * A screenshot of an app.
 */
public class AppImage implements Serializable {

    /**
     * Filled from pic_url in the JSON.
     */
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
