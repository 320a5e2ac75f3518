package com.hf.csyxzs.download;

/**
 * 资源文件下载的监听器
 * 
 */
public interface FileDownloadListener {
    
    /**
     * 传送中有错误情况发生
     * 
     * @param indentifier
     */
    void onDownloadFailed(int indentifier);
    
    /**
     * 正在传送
     * 
     * @param indentifier
     */
    void onDownloadProcessing(int indentifier);
    
    
    /**
     *  传输完毕
     * @param indentifier
     */
    void onDownloadTransferred(int indentifier);
}
