package com.hf.csyxzs.download;

/**
 * Listener for requests whose whole response body is delivered at once.
 */
public interface DefaultHttpConnectionListener extends HttpConnectionListener 
{
    /**
     * 连接成功响应返回
     * 
     * @param data 返回数据
     */
    void onResponse(byte[] data);
}
