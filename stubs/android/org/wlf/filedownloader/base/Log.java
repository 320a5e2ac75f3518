// Stand-in for wlf FileDownloader's Log: forwards to android.util.Log.
package org.wlf.filedownloader.base;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
