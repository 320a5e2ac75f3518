/*
 * Base for network jobs that run as threads. connect() checks that a network is up, opens the
 * request's URL with its method and headers, and reports onConnecting, onConnected or onError to
 * the optional listener. Subclasses such as FileDownloadHttpConnection override run() and call
 * connect() from it.
 */
package com.hf.csyxzs.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络连接，由HttpConnectionManager在线程池中运行；也可以只调用connect()取得连接
 * 
 */
public class HttpConnection extends Thread {

    /**
     * 连接超时 15s
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;

    /**
     * Subclasses may set headers here before connect(), which reads them when it is called.
     */
    protected HttpRequest request;
    protected HttpConnectionListener listener;

    /**
     * @param listener 可以为null
     */
    public HttpConnection(HttpRequest request, HttpConnectionListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * 打开请求的地址，带上请求方法和请求头。调用者负责disconnect
     * 
     * @throws NetWorkInvalidException 没有可用网络
     */
    public HttpURLConnection connect() throws IOException, NetWorkInvalidException {
        Context context = AndroidFactory.getApplicationContext();
        // With no application context the network check is skipped and the connection is tried
        // anyway.
        if (context != null) {
            NetworkInfo info = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                if (listener != null) {
                    // Error code 0 reaches the listener before the exception is thrown, so a
                    // listener hears of it even if the caller only catches.
                    listener.onError(0, "network invalid");
                }
                throw new NetWorkInvalidException();
            }
        }
        if (listener != null) {
            listener.onConnecting();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // Only the connect phase is limited; no read timeout is set here.
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setRequestMethod(request.getMethod());
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        // Connecting here makes connect failures surface as IOException from this method rather
        // than at the caller's first read.
        conn.connect();
        if (listener != null) {
            listener.onConnected();
        }
        return conn;
    }
}
