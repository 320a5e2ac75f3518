package com.hf.csyxzs.bean;

import java.io.Serializable;

/**
 * The market config: the newest version of this app and the texts the app shows.
 */
public class AppConfig implements Serializable {

    /**
     * Public fields map too: share_url to shareUrl, aboutus as is.
     */
    public String shareUrl;
    public String aboutus;
    /**
     * The newest version code of this app.
     */
    private int versionCode;
    private String updateContent;
    private boolean forceUpdate;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
