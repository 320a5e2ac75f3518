// Stand-in for Umeng social's UMSsoHandler: a platform's sign-in handler, known by its activity request code; no SSO app is involved.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private final int requestCode;
    protected SHARE_MEDIA platform;
    protected String targetUrl;

    protected UMSsoHandler(int requestCode, SHARE_MEDIA platform) {
        this.requestCode = requestCode;
        this.platform = platform;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** Registers this handler in the process-wide SocializeConfig. */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /** Sign-in answers come straight from UMSocialService, so an activity result changes nothing. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
