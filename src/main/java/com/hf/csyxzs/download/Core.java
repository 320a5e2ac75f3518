/*
 * Holds the one FileDownloadManager for the process: createInstance builds it, startCore fills the
 * manager with the download tasks AppDao returns, and terminate drops the instance so getInstance
 * gives null until createInstance runs again.
 */
package com.hf.csyxzs.download;

import com.hf.csyxzs.dao.AppDao;

/**
 * 下载核心，持有唯一的FileDownloadManager。由DownloadService创建和结束
 * 
 */
public class Core {

    private static Core instance = null;

    private FileDownloadManager fileDownloadManager;

    private Core() {
        fileDownloadManager = new FileDownloadManager();
    }

    /**
     * createInstance之前以及terminate之后返回null
     * 
     * @return
     */
    public static Core getInstance() {
        return instance;
    }

    public static synchronized void createInstance() {
        // A second call keeps the existing instance, so its manager and loaded tasks survive.
        if (instance == null) {
            instance = new Core();
        }
    }

    /**
     * 从数据库载入下载任务
     */
    public void startCore() {
        // Passes whatever AppDao.getAllDownload returns straight to the manager's init.
        fileDownloadManager.init(AppDao.getInstance().getAllDownload());
    }

    public static synchronized void terminate() {
        instance = null;
    }

    public FileDownloadManager getFileDownloadManager() {
        return fileDownloadManager;
    }
}
