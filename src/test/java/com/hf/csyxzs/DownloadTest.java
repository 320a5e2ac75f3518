/*
 * Runs whole downloads against the test server through DownloadHelper's two paths and checks what
 * each leaves behind. DownloadHelper.download goes through FileDownloader.
 * DownloadHelper.startDownload goes through the older Core manager, which needs DownloadService
 * created first. Each test waits until the installer activity is started, then checks the saved
 * file's size, where it lives and the server's or database's records.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.event.AppDownloadEvent;
import com.hf.csyxzs.service.DownloadService;
import com.hf.csyxzs.utils.DownloadHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Status;

import de.greenrobot.event.EventBus;

public class DownloadTest extends ServerTest {

    /**
     * Collects the codes of download events posted to the default EventBus. A copy-on-write list
     * lets codes be added while the test reads it.
     */
    public static class Events {
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        public void onEvent(AppDownloadEvent event) {
            codes.add(event.getEvent());
        }
    }

    @Test
    public void fileDownloaderCountsTheDownloadAndOpensTheInstaller() {
        App app = serverApp(1);
        // The server's download counter is read before starting, so the wait can expect exactly
        // one more.
        int downloads = server.store().app(1).downloads;

        DownloadHelper.download(app);

        waitFor(() -> {
            DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
            return info != null && info.getStatus() == Status.DOWNLOAD_STATUS_COMPLETED;
        });
        File file = new File(FileDownloader.getDownloadFile(app.getFileUrl()).getFilePath());
        // The saved file has the app's listed size and lives under the app's external Downloads
        // directory.
        assertEquals(app.getSize(), file.length());
        assertTrue(file.getPath().startsWith(application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()));
        waitFor(() -> server.store().app(1).downloads == downloads + 1
                && shadowOf(application).peekNextStartedActivity() != null);
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(file.getPath(), install.getData().getPath());
    }

    @Test
    public void olderEngineSavesTheApkPostsEventsAndKeepsTheRow() {
        Robolectric.buildService(DownloadService.class).create();
        Events events = new Events();
        EventBus.getDefault().register(events);
        App app = serverApp(2);

        DownloadHelper.startDownload(app);

        // The installer start is the last step of this path, so after it the events, file and
        // database row can all be checked.
        waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        EventBus.getDefault().unregister(events);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getName() + "_" + app.getVersionName() + ".apk");
        assertEquals(app.getSize(), file.length());
        assertTrue(events.codes.contains(AppDownloadEvent.EVENT_DOWNLOADING));
        assertTrue(events.codes.contains(AppDownloadEvent.EVENT_DOWNLOAD_SUCCESS));
        App row = AppDao.getInstance().get(2);
        assertTrue(row.isFinished());
        // The stored row is finished and in state 4, and the manager still holds the same task
        // under id 2.
        assertEquals(4, row.getState());
        assertEquals(file.getPath(), shadowOf(application).getNextStartedActivity().getData().getPath());
        assertEquals(app, Core.getInstance().getFileDownloadManager().findTaskById(2));
    }

    @Test
    public void olderEngineStartsAWaitingTaskWhenADownloadEnds() {
        // Terminating Core first gives this test a manager with no tasks left from earlier tests.
        Core.terminate();
        Robolectric.buildService(DownloadService.class).create();
        App waiting = serverApp(3);
        waiting.setResourceUrl(waiting.getFileUrl());
        waiting.setFileName("waiting.apk");
        waiting.setFileDirectory(application.getCacheDir().getPath());
        // As a download button queues a task while the most downloads run.
        Core.getInstance().getFileDownloadManager().startResourceDownload(waiting, true);

        // When this other download ends, the manager starts the queued task, which then saves its
        // file to the cache directory.
        DownloadHelper.startDownload(serverApp(4));

        waitFor(waiting::isFinished);
        assertEquals(waiting.getSize(), new File(application.getCacheDir(), "waiting.apk").length());
    }
}
