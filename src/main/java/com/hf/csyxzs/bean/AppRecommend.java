package com.hf.csyxzs.bean;

import java.io.Serializable;

/**
 * A recommend shown above an app list.
 */
public class AppRecommend implements Serializable {

    /**
     * Filled from pic_url in the JSON.
     */
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
