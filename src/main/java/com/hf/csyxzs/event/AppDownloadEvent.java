/*
 * Pairs an app with one of the int event codes below, telling subscribers how that app's download
 * changed.
 */
package com.hf.csyxzs.event;

import com.hf.csyxzs.bean.App;

public class AppDownloadEvent {
    public static final int EVENT_DOWNLOADING = 1;
    public static final int EVENT_DOWNLOAD_SUCCESS = 2;
    public static final int EVENT_DOWNLOAD_ERROR = 3;
    public static final int EVENT_REDOWNLOADING = 4;
    public static final int EVENT_REMOVE = 10;

    private App app;
    private int event;

    /**
     * The event code is stored as given; nothing checks that it is one of the constants.
     */
    public AppDownloadEvent(App app, int event) {
        this.app = app;
        this.event = event;
    }

    public App getApp() {
        return app;
    }

    public int getEvent() {
        return event;
    }

}
