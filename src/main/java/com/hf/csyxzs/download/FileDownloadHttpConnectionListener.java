package com.hf.csyxzs.download;

/**
 * 资源文件下载所使用的连接监听器
 * 
 */
public interface FileDownloadHttpConnectionListener extends HttpConnectionListener {
    
    /**
     * 传送中有错误情况发生
     * 
     * @param indentifier
     */
    void onTransError(int indentifier);
    
    /**
     * 正在传送
     * 
     * @param indentifier
     */
    void onTransProgress(int indentifier);
    
    
    /**
     *  传输完毕
     * @param indentifier
     */
    void onTransferred(int indentifier);
}
