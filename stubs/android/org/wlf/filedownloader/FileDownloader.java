// Stand-in for wlf FileDownloader: real HTTP downloads into the configured dir, a limited number at once, with status callbacks.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.base.Status;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * A download of url goes to <dir>/<last path segment of url> and passes waiting(1) ->
 * preparing(2) -> prepared(3) -> downloading(4, at most every ~300 ms) -> completed(5), or ends
 * paused(6) or failed(7); a retry goes back to preparing. Every listener is called on the main
 * thread (directly on the worker thread when there is no main Looper), with a snapshot of the
 * record. The known downloads are kept in <dir>/.filedownloader_records.txt (one line per record:
 * url, status, total size, downloaded size, file path, tab-separated) and read back by init.
 */
public final class FileDownloader {

    static final String RECORDS_FILE = ".filedownloader_records.txt";

    private static final Object lock = new Object();
    private static FileDownloadConfiguration config;
    private static final Map<String, DownloadFileInfo> records = new LinkedHashMap<>();
    /** Waiting or running tasks by url. */
    private static final Map<String, DownloadTask> tasks = new HashMap<>();
    private static final ArrayDeque<DownloadTask> queue = new ArrayDeque<>();
    private static final Set<DownloadTask> running = new HashSet<>();
    private static final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "FileDownloader-worker");
        t.setDaemon(true);
        return t;
    });
    private static final List<OnFileDownloadStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final List<OnDownloadFileChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    private FileDownloader() {
    }

    /**
     * Applies the configuration. Called again with the same dir, only the task count, retries and
     * timeout change (running downloads go on; a smaller count is reached as they end). With a new
     * dir it starts afresh, as in a new process: the downloads of the old dir stop silently, all
     * listeners are dropped and the records of the new dir are loaded.
     */
    public static void init(FileDownloadConfiguration configuration) {
        synchronized (lock) {
            boolean newDir = config == null || !config.fileDownloadDir.equals(configuration.fileDownloadDir);
            config = configuration;
            if (newDir) {
                for (DownloadTask task : tasks.values()) {
                    task.dropped = true;
                    task.cancel();
                }
                tasks.clear();
                queue.clear();
                records.clear();
                statusListeners.clear();
                changeListeners.clear();
                loadRecords();
            }
            scheduleLocked();
        }
    }

    public static void reInit(FileDownloadConfiguration configuration) {
        init(configuration);
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** Snapshots of every known download, in the order they were first started. */
    public static List<DownloadFileInfo> getDownloadFiles() {
        synchronized (lock) {
            List<DownloadFileInfo> list = new ArrayList<>();
            for (DownloadFileInfo info : records.values()) {
                list.add(info.copy());
            }
            return list;
        }
    }

    /** Snapshot of the download of this url, or null if it is not known. */
    public static DownloadFileInfo getDownloadFile(String url) {
        synchronized (lock) {
            DownloadFileInfo info = url == null ? null : records.get(url);
            return info == null ? null : info.copy();
        }
    }

    /**
     * Queues the download (resuming from the bytes already on disk). Nothing happens if it is
     * already waiting or running; a completed one whose file is intact is reported completed
     * again, one whose file is gone or changed is downloaded again.
     */
    public static void start(String url) {
        if (url == null || url.trim().isEmpty()) {
            FileDownloadStatusFailReason reason = new FileDownloadStatusFailReason(
                    FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, "empty url", null);
            post(() -> eachStatusListener(l -> l.onFileDownloadStatusFailed(url, null, reason)));
            return;
        }
        synchronized (lock) {
            checkInit();
            DownloadTask active = tasks.get(url);
            if (active != null) {
                if (active.cancelled) {
                    active.resumeAfterStop = true;
                }
                return;
            }
            DownloadFileInfo info = records.get(url);
            if (info == null) {
                info = new DownloadFileInfo(url, newFilePath(url));
                records.put(url, info);
                DownloadFileInfo created = info.copy();
                post(() -> eachChangeListener(l -> l.onDownloadFileCreated(created)));
            } else if (info.status == Status.DOWNLOAD_STATUS_COMPLETED) {
                File file = new File(info.filePath);
                if (file.isFile() && (info.fileSize < 0 || file.length() == info.fileSize)) {
                    DownloadFileInfo done = info.copy();
                    post(() -> eachStatusListener(l -> l.onFileDownloadStatusCompleted(done)));
                    return;
                }
                file.delete();
                info.downloadedSize = 0;
            }
            DownloadTask task = new DownloadTask(info);
            tasks.put(url, task);
            queue.addLast(task);
            info.status = Status.DOWNLOAD_STATUS_WAITING;
            saveRecords();
            DownloadFileInfo snapshot = info.copy();
            post(() -> eachStatusListener(l -> l.onFileDownloadStatusWaiting(snapshot)));
            notifyUpdated(snapshot, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
            scheduleLocked();
        }
    }

    /** Throws away the bytes on disk and downloads the url again from 0. */
    public static void reStart(String url) {
        if (url == null || url.trim().isEmpty()) {
            start(url);
            return;
        }
        synchronized (lock) {
            checkInit();
            DownloadTask active = tasks.get(url);
            if (active != null) {
                if (!queue.remove(active)) {
                    active.restartAfterStop = true;
                    active.cancel();
                    return;
                }
                tasks.remove(url);
            }
            DownloadFileInfo info = records.get(url);
            if (info != null) {
                new File(info.filePath).delete();
                info.downloadedSize = 0;
                info.fileSize = 0;
                info.status = Status.DOWNLOAD_STATUS_UNKNOWN;
            }
        }
        start(url);
    }

    /** A waiting download is paused at once; a running one as soon as its worker notices. */
    public static void pause(String url) {
        synchronized (lock) {
            DownloadTask task = url == null ? null : tasks.get(url);
            if (task == null) {
                return;
            }
            if (!queue.remove(task)) {
                task.resumeAfterStop = false;
                task.restartAfterStop = false;
                task.cancel();
                return;
            }
            tasks.remove(url);
            task.info.status = Status.DOWNLOAD_STATUS_PAUSED;
            saveRecords();
            DownloadFileInfo snapshot = task.info.copy();
            post(() -> eachStatusListener(l -> l.onFileDownloadStatusPaused(snapshot)));
            notifyUpdated(snapshot, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
        }
    }

    public static void pauseAll() {
        List<String> urls;
        synchronized (lock) {
            urls = new ArrayList<>(tasks.keySet());
        }
        for (String url : urls) {
            pause(url);
        }
    }

    /**
     * Stops the download, forgets its record and, if deleteDownloadedFile, deletes its file. The
     * listener gets prepared, then success or failed, on the main thread.
     */
    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo snapshot;
        DownloadTask task;
        boolean wasRunning;
        synchronized (lock) {
            DownloadFileInfo info = url == null ? null : records.get(url);
            if (info == null) {
                if (listener != null) {
                    DeleteDownloadFileFailReason reason = new DeleteDownloadFileFailReason(
                            DeleteDownloadFileFailReason.TYPE_FILE_RECORD_IS_NOT_EXIST, "unknown url: " + url);
                    post(() -> listener.onDeleteDownloadFileFailed(null, reason));
                }
                return;
            }
            snapshot = info.copy();
            task = tasks.remove(url);
            wasRunning = task != null && running.contains(task);
            if (task != null) {
                queue.remove(task);
                task.dropped = true;
                task.cancel();
            }
        }
        if (listener != null) {
            post(() -> listener.onDeleteDownloadFilePrepared(snapshot));
        }
        threads.execute(() -> {
            if (wasRunning) {
                task.awaitFinished(10000);
            }
            synchronized (lock) {
                if (records.get(url) != null && !tasks.containsKey(url)) {
                    records.remove(url);
                    saveRecords();
                }
            }
            File file = new File(snapshot.filePath);
            boolean ok = !deleteDownloadedFile || !file.exists() || file.delete();
            post(() -> eachChangeListener(l -> l.onDownloadFileDeleted(snapshot)));
            if (listener == null) {
                return;
            }
            if (ok) {
                post(() -> listener.onDeleteDownloadFileSuccess(snapshot));
            } else {
                DeleteDownloadFileFailReason reason = new DeleteDownloadFileFailReason(
                        DeleteDownloadFileFailReason.TYPE_DELETE_FILE_FAILED, "cannot delete " + file);
                post(() -> listener.onDeleteDownloadFileFailed(snapshot, reason));
            }
        });
    }

    // ---- called by DownloadTask on its worker thread ----

    static FileDownloadConfiguration currentConfig() {
        synchronized (lock) {
            return config;
        }
    }

    static void taskPreparing(DownloadTask task) {
        synchronized (lock) {
            if (task.dropped || task.cancelled) {
                return;
            }
            task.info.status = Status.DOWNLOAD_STATUS_PREPARING;
            saveRecords();
            DownloadFileInfo snapshot = task.info.copy();
            post(() -> eachStatusListener(l -> l.onFileDownloadStatusPreparing(snapshot)));
            notifyUpdated(snapshot, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
        }
    }

    static void taskPrepared(DownloadTask task, long downloaded, long total) {
        synchronized (lock) {
            if (task.dropped || task.cancelled) {
                return;
            }
            task.info.status = Status.DOWNLOAD_STATUS_PREPARED;
            task.info.downloadedSize = downloaded;
            task.info.fileSize = total;
            saveRecords();
            DownloadFileInfo snapshot = task.info.copy();
            post(() -> eachStatusListener(l -> l.onFileDownloadStatusPrepared(snapshot)));
            notifyUpdated(snapshot, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
        }
    }

    static void taskProgress(DownloadTask task, long downloaded, float speedKb, long remainingSeconds) {
        synchronized (lock) {
            if (task.dropped || task.cancelled) {
                return;
            }
            boolean statusChanged = task.info.status != Status.DOWNLOAD_STATUS_DOWNLOADING;
            task.info.status = Status.DOWNLOAD_STATUS_DOWNLOADING;
            task.info.downloadedSize = downloaded;
            if (statusChanged) {
                saveRecords();
            }
            DownloadFileInfo snapshot = task.info.copy();
            post(() -> eachStatusListener(l -> l.onFileDownloadStatusDownloading(snapshot, speedKb, remainingSeconds)));
            notifyUpdated(snapshot, statusChanged ? OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS
                    : OnDownloadFileChangeListener.Type.DOWNLOADED_SIZE);
        }
    }

    static void taskBytes(DownloadTask task, long downloaded) {
        synchronized (lock) {
            if (!task.dropped) {
                task.info.downloadedSize = downloaded;
            }
        }
    }

    /** The worker is done: report completed / failed / paused, or queue it again. */
    static void taskEnded(DownloadTask task, boolean completed, FileDownloadStatusFailReason failure) {
        String url = task.info.url;
        boolean again = false;
        synchronized (lock) {
            running.remove(task);
            if (!task.dropped) {
                if (tasks.get(url) == task) {
                    tasks.remove(url);
                }
                DownloadFileInfo info = task.info;
                File file = new File(info.filePath);
                if (completed) {
                    info.status = Status.DOWNLOAD_STATUS_COMPLETED;
                    info.fileSize = info.downloadedSize;
                } else {
                    info.downloadedSize = file.isFile() ? file.length() : 0;
                    if (failure != null && !task.cancelled) {
                        info.status = Status.DOWNLOAD_STATUS_ERROR;
                    } else if (task.restartAfterStop) {
                        file.delete();
                        info.downloadedSize = 0;
                        info.fileSize = 0;
                        again = true;
                    } else if (task.resumeAfterStop) {
                        again = true;
                    } else {
                        info.status = Status.DOWNLOAD_STATUS_PAUSED;
                    }
                }
                saveRecords();
                DownloadFileInfo s = info.copy();
                if (completed) {
                    post(() -> eachStatusListener(l -> l.onFileDownloadStatusCompleted(s)));
                } else if (s.status == Status.DOWNLOAD_STATUS_ERROR) {
                    post(() -> eachStatusListener(l -> l.onFileDownloadStatusFailed(url, s, failure)));
                } else if (!again) {
                    post(() -> eachStatusListener(l -> l.onFileDownloadStatusPaused(s)));
                }
                if (!again) {
                    notifyUpdated(s, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
                }
            }
            scheduleLocked();
        }
        if (again) {
            start(url);
        }
    }

    // ---- internals ----

    private static void scheduleLocked() {
        while (config != null && running.size() < config.downloadTaskSize && !queue.isEmpty()) {
            DownloadTask task = queue.pollFirst();
            running.add(task);
            threads.execute(task);
        }
    }

    private static void checkInit() {
        if (config == null) {
            throw new IllegalStateException("FileDownloader.init has not been called");
        }
    }

    /** <dir>/<decoded last path segment>, with " (n)" added when another url already uses that file. */
    private static String newFilePath(String url) {
        String name = "";
        try {
            String path = new URI(url.trim().replace(" ", "%20")).getRawPath();
            if (path != null) {
                name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
            }
        } catch (Exception ignored) {
            // fall back to a name made from the url
        }
        name = name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        Set<String> used = new HashSet<>();
        for (DownloadFileInfo info : records.values()) {
            used.add(info.filePath);
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String path = new File(config.fileDownloadDir, name).getAbsolutePath();
        for (int i = 1; used.contains(path); i++) {
            path = new File(config.fileDownloadDir, base + " (" + i + ")" + ext).getAbsolutePath();
        }
        return path;
    }

    private static void loadRecords() {
        File file = new File(config.fileDownloadDir, RECORDS_FILE);
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (f.length < 5 || line.startsWith("#")) {
                    continue;
                }
                try {
                    DownloadFileInfo info = new DownloadFileInfo(f[0], f[4]);
                    info.status = Integer.parseInt(f[1]);
                    info.fileSize = Long.parseLong(f[2]);
                    info.downloadedSize = Long.parseLong(f[3]);
                    if (info.status != Status.DOWNLOAD_STATUS_COMPLETED) {
                        File data = new File(info.filePath);
                        info.downloadedSize = data.isFile() ? data.length() : 0;
                        if (info.status != Status.DOWNLOAD_STATUS_ERROR) {
                            // it was waiting or running when the process ended
                            info.status = Status.DOWNLOAD_STATUS_PAUSED;
                        }
                    }
                    records.put(info.url, info);
                } catch (NumberFormatException ignored) {
                    // skip a damaged line
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void saveRecords() {
        File dir = new File(config.fileDownloadDir);
        File file = new File(dir, RECORDS_FILE);
        File tmp = new File(dir, RECORDS_FILE + ".tmp");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            w.write("# url\tstatus\tfileSize\tdownloadedSize\tfilePath\n");
            for (DownloadFileInfo info : records.values()) {
                w.write(info.url + "\t" + info.status + "\t" + info.fileSize + "\t" + info.downloadedSize + "\t" + info.filePath + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            tmp.renameTo(file);
        }
    }

    private static void notifyUpdated(DownloadFileInfo snapshot, OnDownloadFileChangeListener.Type type) {
        if (!changeListeners.isEmpty()) {
            post(() -> eachChangeListener(l -> l.onDownloadFileUpdated(snapshot, type)));
        }
    }

    private static void eachStatusListener(Consumer<OnFileDownloadStatusListener> call) {
        for (OnFileDownloadStatusListener listener : statusListeners) {
            call.accept(listener);
        }
    }

    private static void eachChangeListener(Consumer<OnDownloadFileChangeListener> call) {
        for (OnDownloadFileChangeListener listener : changeListeners) {
            call.accept(listener);
        }
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }
}
