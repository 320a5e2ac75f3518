// Stand-in for Umeng social's SocializeConfig: one process-wide set of SSO handlers (by request code) and the share panel order.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

    private static final SocializeConfig instance = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> handlers = new LinkedHashMap<>();
    private final List<SHARE_MEDIA> platformOrder = new ArrayList<>(Arrays.asList(SHARE_MEDIA.values()));

    public static SocializeConfig getSocializeConfig() {
        return instance;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            handlers.put(handler.getRequestCode(), handler);
        }
    }

    /** The handler registered for this activity request code, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }

    public synchronized void setPlatformOrder(SHARE_MEDIA... platforms) {
        platformOrder.clear();
        platformOrder.addAll(Arrays.asList(platforms));
    }

    public synchronized List<SHARE_MEDIA> getPlatformOrder() {
        return new ArrayList<>(platformOrder);
    }
}
