// Stand-in for Umeng social's UMWXHandler: the WeChat handler, or the WeChat Moments one after setToCircle(true).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle;

    /**
     * The app id and secret are ignored in this stub, while the real handler needs them to reach
     * WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(5005, SHARE_MEDIA.WEIXIN);
    }

    @Override
    public int getRequestCode() {
        return toCircle ? 5006 : 5005;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
        this.platform = toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
