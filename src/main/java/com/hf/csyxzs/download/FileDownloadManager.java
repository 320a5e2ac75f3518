/*
 * Keeps an in-memory queue of App download tasks and moves each one through numeric states.
 * startResourceDownload queues a task, or re-enters an already queued one when resume is set. It
 * then either marks the task as waiting or starts a thread that creates the target file, fetches
 * the size when it is unknown and hands a FileDownloadHttpConnection to the HttpConnectionManager.
 * Connection callbacks reach registered FileDownloadListeners through connListener, while a shared
 * one-second Timer recomputes speeds and sends a progress notice with id -1. Readers iterate over
 * copies of the queue taken by getResourceList.
 */
package com.hf.csyxzs.download;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.event.AppDownloadEvent;
import com.minodor.utils.FileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 可插拔资源文件下载管理类
 * 
 */
public class FileDownloadManager {
    private static final String TAG = "FileDownloadManager";
    /**
     * 最大下载数量
     */
    public static int MAX_DOWNLOAD_COUNT = 3;
    /**
     * HTTP CONNECTION Manager，网络连接管理器
     */
    private HttpConnectionManager connMgr = null;

    /**
     * 下载队列
     */
    private Vector<App> taskes = new Vector<App>();

    /**
     * 下载资源的listeners
     */
    private Vector<FileDownloadListener> listeners = null;

    /**
     * Replaces the queue created by the field initializer with a fresh one, so every instance
     * starts empty; connMgr may be null here.
     */
    public FileDownloadManager(HttpConnectionManager connMgr) {
        taskes = new Vector<App>();
        listeners = new Vector<FileDownloadListener>();
        this.connMgr = connMgr;
    }

    /**
     * Passing null and then filling the field means this constructor always ends up with a newly
     * created HttpConnectionManager.
     */
    public FileDownloadManager() {
        this(null);
        if (this.connMgr == null)
            this.connMgr = new HttpConnectionManager();
    }

    /**
     * 返回所有任务列表的副本
     * 
     * @return
     */
    public List<App> getResourceList() {
        return new ArrayList<App>(taskes);
    }

    /**
     * 开始下载，已在队列中的任务不会重复添加
     * 
     * @param r
     */
    public void startResourceDownload(App r) {
        startResourceDownload(r, false);
    }

    /**
     * 开始下载，wait为true的时候，将该任务状态设置为等待状态，否则开启下载
     * 
     * @param r
     */
    public void startResourceDownload(App r, boolean wait) {
        startResourceDownload(r, wait,false);
    }
    /**
     * When resume is true, the duplicate check and the add are both skipped, so the caller must
     * pass a task that is already queued. Otherwise a task whose id is already queued returns
     * without any change.
     */
    public void startResourceDownload(App r, boolean wait, boolean resume) {
        if (!resume) {
        for (App t : getResourceList()) {
            if (t.getId() == r.getId()) {
                return;
            }
        }
        this.taskes.add(r);
        } 
        // Waiting tasks get state 0 and are not started; startNextWaitingTask later picks up the
        // first task in state 0.
        if (wait) {
            r.setState(0);// 等待
            notifyProgressing(r.getId());
        } else {
            notifyProgressing(r.getId());
            // The file creation, the size lookup and the connection start run off the caller's
            // thread, so startTimer below runs before any of them finish.
            new Thread(
                    new Runnable() {
                        public void run() {
                            try {
								// The path is the directory plus separator plus file name, and
								// reDownloadResource and deleteResourceDownload delete this same
								// file; on IOException the task gets state 5 and listeners get
								// onDownloadFailed.
								FileUtil.createFile(r.getFileDirectory() + File.separator
								        + r.getFileName(), true);
							} catch (IOException e1) {
								e1.printStackTrace();
								r.setState(5);
                                notifyTransError(r.getId());
                                return;
							}
                            
                            
                            // A size of zero or less means unknown, so the task moves to state 1
                            // while the size is fetched over HTTP.
                            long size = r.getSize();
                            if (size <= 0) {
                                r.setState(1);// 获取文件大小
                                size = initResourceSize(r);
                            }
                            // Fails again if the fetched size is still zero or less, for example
                            // -1 when the server sends no Content-Length.
                            if (size <= 0) {// 获取失败
                                r.setState(5);
                                notifyTransError(r.getId());
                            } else {
                                r.setState(2);// 下载中
                                HttpConnection conn =
                                        new FileDownloadHttpConnection(r, connListener);
                                conn.setName(r.getFileName() + "-part-");
                                connMgr.startConnection(conn);
                            }
                        }
                    }).start();
            startTimer();
        }
    }

    /**
     * 通过网络请求获取资源文件大小
     * 
     * @param r
     */
    private int initResourceSize(App r) {
        // Returns -1 whenever a caught exception occurs before the size is read; otherwise it
        // returns getContentLength, which is -1 if that length is unknown or does not fit in an
        // int, and stores it on the task.
        int size = -1;
        try {
            HttpRequest request = new HttpRequest(r.getResourceUrl(),
            "GET");
            request.setHeaders(r.getConnProperties());
            HttpConnection conn =
                    connMgr.createDefaultHttpConnection(request, null);
            conn.setName("getSize");
            HttpURLConnection urlConn = conn.connect();
            size = urlConn.getContentLength();

            r.setSize(size);
            urlConn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetWorkInvalidException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 继续下载
     * 
     * @param r
     */
    public void resumeResourceDownload(App r) {
        resumeResourceDownload(r, false);
    }

    /**
     * 继续下载
     * 
     * @param r
     * @param wait
     */
    public void resumeResourceDownload(App r, boolean wait) {
        // Tasks that are finished or in state 1 or 2 are ignored, so a task that is already sizing
        // or downloading is not started a second time.
        if (r.isFinished()
                || (r.getState() == 1 || r.getState() == 2))
            return;
        startResourceDownload(r, wait,true);
        // Repeating the call has no effect, because startTimer does nothing once isTimerStarted is
        // set.
        startTimer();
    }

    /**
     * Clears progress and the finish time, deletes the partial file and restarts with resume set,
     * so the task is not added to the queue again.
     */
    public void reDownloadResource(App app) {
        
        app.setState(-1);
        app.setFinished(false);
        app.setDownloadSuccessTime(null);   
        app.setCurLength(0);
        File file = new File(app.getFileDirectory() + File.separator
                + app.getFileName());
        file.delete();
        startResourceDownload(app, false,true);
        EventBus.getDefault().post(new AppDownloadEvent(app, AppDownloadEvent.EVENT_REDOWNLOADING));
    }
    
    /**
     * 暂停下载
     * 
     * @param r
     */
    public void pauseResourceDownload(App r) {
        
        // Only sets state 3 and notifies listeners; no code here closes the running connection.
        r.setState(3);// 暂停
        notifyProgressing(r.getId());
    }

    /**
     * 删除下载任务及其文件
     * 
     * @param r
     */
    public void deleteResourceDownload(App r) {
       
        // Tasks in state 1 or 2 are paused first so that listeners get a progress notice before
        // the state is reset to 1.
        if ((r.getState() >= 1 && r.getState() < 3)) {
            pauseResourceDownload(r);
        }
        r.setCurLength(0);
        r.setState(1);
        File file = new File(r.getFileDirectory() + File.separator
                + r.getFileName());
        file.delete();
        // Removes the task from the queue, the database row and the file, then posts the remove
        // event.
        this.taskes.remove(r);
        AppDao.getInstance().delete(r.getId());
        EventBus.getDefault().post(new AppDownloadEvent(r, AppDownloadEvent.EVENT_REMOVE));
    }

    /**
     * 正在下载的任务是否已达到最大下载数量
     * 
     * @return
     */
    public boolean isTaskWait() {
        // Counts tasks in a snapshot that are unfinished and downloading, and returns true once
        // the count reaches the limit: with a limit of 3, two running tasks give false and a third
        // gives true. Any exception gives false.
        if (taskes == null)
            return false;

        int runningTask = 0;
        try {
            List<App> list = getResourceList();
            int tasksize = list.size();
            for (int i = 0; i < tasksize; i++) {
                App task = list.get(i);
                if (task.isFinished() || !task.isDownloading()) {
                    continue;
                }
                runningTask++;
                if (runningTask >= MAX_DOWNLOAD_COUNT) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 开始第一个处于等待状态的任务
     */
    public void startNextWaitingTask() {
        // Starts only the first task in state 0, in queue order, and uses resume so the task is
        // not added again.
        if (taskes == null || taskes.size() == 0)
            return;
        for (App t : getResourceList()) {
            if (t.getState() == 0) {
                startResourceDownload(t, false, true);
                break;
            }
        }
    }

    /**
     * 根据id查找任务
     * 
     * @param id
     * @return
     */
    public App findTaskById(int id) {
        for (App task : getResourceList()) {
            if (id == task.getId()) {
                return task;
            }
        }
        return null;
    }

    private void notifyProgressing(int id) {
        for (FileDownloadListener l : listeners) {
            l.onDownloadProcessing(id);
        }
    }

    private void notifyTransferred(int id) {
        for (FileDownloadListener l : listeners) {
            l.onDownloadTransferred(id);
        }
    }

    private void notifyTransError(int id) {
        for (FileDownloadListener l : listeners) {
            l.onDownloadFailed(id);
        }
    }

    /**
     * 下载连接的监听器
     */
    private FileDownloadHttpConnectionListener connListener = new FileDownloadHttpConnectionListener() {
        // Only transfer errors and completion are passed on to listeners; the other callbacks are
        // empty, and progress notices come from the timer instead.
        public void onConnecting() {}

        public void onConnected() {
            
        }

        public void onTransProgress(int id) {}

        public void onTransError(int id) {
            notifyTransError(id);
        }

        public void onError(int errorCode, String errorMsg) {}

         public void onTransferred(int id) {
         notifyTransferred(id);
         }
    };

    private boolean isTimerStarted;

    // 计算速度的间隔 1s
    private static final int INTERVAL = 1000;

    private Timer timer;

    /**
     * Synchronized so that concurrent callers create at most one Timer; the first run happens at
     * once and later runs follow every INTERVAL milliseconds.
     */
    private synchronized void startTimer() {
        if (!isTimerStarted) {
            TimerTask task = new TimerTask() {
                public void run() {
                    // The argument 1 is the length of INTERVAL in seconds, which the speed formula
                    // divides by.
                    boolean isCalulated = calculateSpeeds(1);
                    if (isCalulated) {
                        FileDownloadManager.this.notifyProgressing(-1);
                    }
                }
            };
            timer = new Timer("FileDownloadTimer");
            timer.scheduleAtFixedRate(task, 0, INTERVAL);
            isTimerStarted = true;
        }
    }

    /**
     * Clearing the flag after cancel lets a later startTimer call create a new Timer, because a
     * cancelled Timer cannot schedule tasks again.
     */
    private synchronized void stopTimer() {
        if (isTimerStarted) {
            timer.cancel();
            timer.purge();
            isTimerStarted = false;
        }
    }

    /**
     * 计算每个正在下载任务的速度(KB/s)，有任务被计算时返回true
     * 
     * @param interval 间隔秒数
     */
    private boolean calculateSpeeds(int interval) {
        boolean isCaculated = false;
        List<App> tasklist = new ArrayList<App>(taskes);
        for (App task : tasklist) {
            if (task == null || task.isFinished()) {
                continue;
            }

            // Idle tasks show a speed of 0, and their previous length is kept in step so bytes
            // from before a pause do not count as a jump when the task resumes.
            if (!task.isDownloading()) {
                task.setSpeed(0);
                task.setPreLength(task.getCurLength());
                continue;
            }
            long curlength = task.getCurLength();
            // Bytes gained since the last run are divided by 1024 and by the interval: going from
            // 2,097,152 to 3,145,728 bytes in one second gives 1024 KB/s. Integer division drops
            // any fraction.
            int speed = (int) ((curlength - task.getPreLength()) / 1024 / interval);
            task.setPreLength(curlength);
            task.setSpeed(speed);
            if (!isCaculated) {
                isCaculated = true;
            }
        }
        return isCaculated;
    }

    /**
     * 添加FileDownloadListener
     * 
     * @param listener
     */
    public void addListener(FileDownloadListener listener) {
        // Uses equals to skip duplicates, so adding the same listener twice notifies it only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除FileDownloadListener
     * 
     * @param listener
     */
    public void removeListener(FileDownloadListener listener) {
        listeners.remove(listener);
    }
    
    public void removeAllListeners(){
    	listeners.clear();
    }

    /**
     * Every queued task must have a non-null package name, because equals is called on it.
     */
    public App getByPackageName(String packageName) {
        for (App t : getResourceList()) {
            if (t.getPackageName().equals(packageName)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Replaces the whole queue with the given list, for example the rows from
     * AppDao.getAllDownload; it neither notifies listeners nor starts any task.
     */
    public void init(List<App> allDownload) {
        taskes.clear();
        taskes.addAll(allDownload);
        
    }

}
