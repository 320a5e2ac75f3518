// Stand-in for Umeng social's QZoneSsoHandler: the QZone handler; the app id and key are ignored.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(5002, SHARE_MEDIA.QZONE);
    }
}
