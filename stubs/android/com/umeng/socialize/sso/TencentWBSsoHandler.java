// Stand-in for Umeng social's TencentWBSsoHandler: the Tencent Weibo handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWBSsoHandler extends UMSsoHandler {

    public TencentWBSsoHandler() {
        super(5004, SHARE_MEDIA.TENCENT);
    }
}
