// Stand-in for Umeng social's SinaSsoHandler: the Sina Weibo handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(5003, SHARE_MEDIA.SINA);
    }
}
