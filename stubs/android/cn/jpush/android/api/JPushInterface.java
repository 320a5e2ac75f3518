// Stand-in for the JPush SDK's JPushInterface: there is no push service, so init does nothing; the constants name the action and extra a push is opened with.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing in this stub, unlike JPush, whose init starts its push service.
     */
    public static void init(Context context) {
    }
}
