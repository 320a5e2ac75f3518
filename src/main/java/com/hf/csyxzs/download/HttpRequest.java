/*
 * Holds a URL, an HTTP method and optional headers, which HttpConnection.connect() copies onto the
 * connection.
 */
package com.hf.csyxzs.download;

import java.util.HashMap;

/**
 * 网络请求描述：地址、请求方法和请求头
 * 
 */
public class HttpRequest {

    private String url;
    private String method;
    private HashMap<String, String> headers;

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * 请求头，可能为null
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * 设置请求头，可以为null
     * 
     * @param headers
     */
    public void setHeaders(HashMap<String, String> headers) {
        // Keeps the caller's map itself, so later changes to it show up in the next connect().
        this.headers = headers;
    }
}
