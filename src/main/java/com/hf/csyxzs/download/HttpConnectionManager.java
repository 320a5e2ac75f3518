/*
 * Starts HttpConnection threads and builds plain connections; start() runs each on a new thread,
 * so one connection object can be started only once.
 */
package com.hf.csyxzs.download;

/**
 * 网络连接管理器，每个连接在自己的线程中运行
 * 
 */
public class HttpConnectionManager {

    public void startConnection(HttpConnection conn) {
        conn.start();
    }

    /**
     * 创建一个普通连接，listener可以为null
     */
    public HttpConnection createDefaultHttpConnection(HttpRequest request,
            DefaultHttpConnectionListener listener) {
        return new HttpConnection(request, listener);
    }
}
