/*
 * Checks that each kind of download button shows the right label and starts the right action as an
 * app moves from download to install to open. It covers the FileDownloader-based buttons and,
 * separately, the older FileDownloadManager engine. Tests use a bare set-up Activity as the
 * context. They wait on the real downloads served by the test server, then rebind each button so
 * it reads the new state.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.download.FileDownloadManager;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.server.Store;
import com.hf.csyxzs.service.DownloadService;
import com.hf.csyxzs.ui.AppDetailBottomToolBar_;
import com.hf.csyxzs.ui.AppListDownloadButton;
import com.hf.csyxzs.ui.widgets.CircleDownloadView;
import com.hf.csyxzs.ui.widgets.DetailDownloadButton;
import com.hf.csyxzs.ui.widgets.RectDownloadButton;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Status;

public class DownloadButtonsTest extends ServerTest {

    @Test
    public void circleButtonDownloadsInstallsAndOpensItsApp() throws Exception {
        // A plain activity is enough as the context for buttons built in code.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App app = serverApp(6);
        CircleDownloadView button = new CircleDownloadView(activity);
        TextView label = (TextView) button.getChildAt(1);
        button.setApp(app, null);
        assertEquals("下载", label.getText().toString());

        button.performClick();
        // The circle button hands the URL to FileDownloader, so completion is read from its record
        // for that URL.
        waitFor(() -> {
            DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
            return info != null && info.getStatus() == Status.DOWNLOAD_STATUS_COMPLETED;
        });
        // Clears the activities started so far, so the next one recorded is the installer started
        // by the tap below.
        shadowOf(application).clearNextStartedActivities();
        // Rebinding makes the button read the completed download. The rectangle and detail buttons
        // bound to the same app must show the same install label.
        button.setApp(app, null);
        assertEquals("安装", label.getText().toString());
        RectDownloadButton rect = new RectDownloadButton(activity);
        rect.setApp(app, null);
        assertEquals("安装", rect.getText().toString());
        DetailDownloadButton detail = new DetailDownloadButton(activity, null);
        detail.setApp(app, null);
        assertEquals("安装", detail.getText().toString());

        button.performClick();
        Intent install = shadowOf(application).getNextStartedActivity();
        // The installer intent points at the path FileDownloader saved the file to.
        assertEquals(FileDownloader.getDownloadFile(app.getFileUrl()).getFilePath(), install.getData().getPath());

        // Once the package has a launcher activity and the provider has reloaded, the button
        // switches to open. Tapping it starts an activity for that package.
        install(app.getPackageName());
        button.setApp(app, null);
        assertEquals("打开", label.getText().toString());
        button.performClick();
        assertEquals(app.getPackageName(), shadowOf(application).getNextStartedActivity().getPackage());
    }

    @Test
    public void olderButtonsPauseResumeAndInstallThroughTheOlderEngine() {
        // The service is created first, as the older-engine tests here do before using the
        // manager.
        Robolectric.buildService(DownloadService.class).create();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileDownloadManager manager = Core.getInstance().getFileDownloadManager();
        App paused = olderTask(7, 3);
        App running = olderTask(8, 2);
        // The manager starts out knowing both tasks: one in state 3 and one in state 2.
        manager.init(Arrays.asList(paused, running));
        AppListDownloadButton button = new AppListDownloadButton(activity);

        button.setApp(running);
        button.performClick();
        // Tapping the task in state 2 moves it to state 3.
        assertEquals(3, running.getState());

        button.setApp(paused);
        // Tapping the task in state 3 starts it again, and it runs until it is finished.
        button.performClick();
        waitFor(paused::isFinished);
        AppDetailBottomToolBar_ toolBar = new AppDetailBottomToolBar_(activity, null);
        // The toolbar is built in code, not inflated, so onFinishInflate is called by hand before
        // binding.
        toolBar.onFinishInflate();
        toolBar.bindApp(paused);
        assertEquals("安装", ((Button) toolBar.findViewById(R.id.btn_download_red)).getText().toString());
        shadowOf(application).clearNextStartedActivities();
        button.setApp(paused);
        button.performClick();
        // The installer opens the file at the task's directory joined with its file name.
        assertEquals(paused.getFileDirectory() + "/" + paused.getFileName(),
                shadowOf(application).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void listButtonKeepsASlashedNameInDownloadsAndACodeBuiltDetailButtonDownloads() {
        Robolectric.buildService(DownloadService.class).create();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server name holds a slash only while the app is fetched, and is then restored for
        // other tests. The file must still land directly in the public Downloads folder, not in a
        // subfolder made by the slash.
        Store.App served = server.store().app(9);
        served.name = "聊聊 1/2";
        App app = serverApp(9);
        served.name = "聊聊";
        AppListDownloadButton button = new AppListDownloadButton(activity);
        button.setApp(app);
        button.performClick();
        waitFor(app::isFinished);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                new File(app.getFileDirectory(), app.getFileName()).getParent());

        App other = serverApp(10);
        // Uses the one-argument constructor, which a layout does not use. A tap must still
        // register the URL with FileDownloader.
        DetailDownloadButton detail = new DetailDownloadButton(activity);
        detail.setApp(other, null);
        detail.performClick();
        waitFor(() -> FileDownloader.getDownloadFile(other.getFileUrl()) != null);
    }

    /**
     * A task of the older engine in the given state, as DownloadHelper.startDownload sets it up.
     */
    private static App olderTask(int id, int state) {
        // Points the task at the file URL, names it "<name>_<version>.apk" and saves it under the
        // public Downloads folder.
        App app = serverApp(id);
        app.setResourceUrl(app.getFileUrl());
        app.setFileName(app.getName() + "_" + app.getVersionName() + ".apk");
        app.setFileDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
        app.setState(state);
        return app;
    }

    private void install(String packageName) throws Exception {
        // Registers an activity named "<package>.Main" with a MAIN and LAUNCHER filter, so the
        // package looks installed and launchable. Reloading the provider makes it see the change.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(main, launcher);
        PackageInfoProvider.getInstance().loadPackages();
    }
}
