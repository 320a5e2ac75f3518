// Stand-in for Umeng social's UMQQSsoHandler: the QQ handler; the app id and key are ignored.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5001, SHARE_MEDIA.QQ);
    }
}
