package com.hf.csyxzs.download;

/**
 * 网络连接监听器的基础接口
 * 
 */
public interface HttpConnectionListener {

    /**
     * 开始连接
     */
    void onConnecting();

    /**
     * 连接成功
     */
    void onConnected();

    /**
     * 连接出错
     * 
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void onError(int errorCode, String errorMsg);
}
