/*
 * openTab opens the downloads screen, switches its tab and keeps the screen in downloads, which
 * the row, text and click helpers then search by holder class and title. Downloads are started
 * through DownloadHelper and checked through the files they write and through Core's task manager.
 * install adds packages to Robolectric's package manager and announces them by calling
 * ApkInstallReceiver directly. Install and uninstall steps are checked through the activity
 * intents the screens start.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppUpgradeInfo;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.service.ApkInstallReceiver;
import com.hf.csyxzs.utils.DownloadHelper;
import com.hf.csyxzs.viewholder.AppUninstallListItem;
import com.hf.csyxzs.viewholder.AppUpgradeListItem;
import com.hf.csyxzs.viewholder.AppUpgradeListItem_;
import com.hf.csyxzs.viewholder.DownloadedAppListItem;
import com.hf.csyxzs.viewholder.DownloadingAppListItem;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** DownloadsActivity and its four tabs, on the older download engine. */
public class OlderDownloadsTest extends OlderTest {

    /**
     * Holds the screen last opened by openTab; the helpers below read rows from its window, so
     * openTab must run first.
     */
    private Activity downloads;

    private void openTab(int tab) throws Exception {
        downloads = openScreen(DownloadsActivity_.intent(application).get());
        downloads.findViewById(tab).performClick();
    }

    /**
     * Returns the row of the given holder class whose title matches, or null, which the waits
     * below use to see a row vanish.
     */
    private View row(Class<?> holder, String title) {
        return row(downloads.getWindow().getDecorView(), holder, title);
    }

    private String text(Class<?> holder, String title, int id) {
        return text(row(holder, title).findViewById(id));
    }

    private void click(Class<?> holder, String title, int id) {
        row(holder, title).findViewById(id).performClick();
    }

    /**
     * Taps the positive button of the newest dialog, which must be an AlertDialog or the cast
     * throws.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The system installs a package; ApkInstallReceiver hears of it. */
    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // The version name is derived from the code, so 180 becomes 180.0.
        info.versionName = versionCode + ".0";
        shadowOf(application.getPackageManager()).installPackage(info);
        // The receiver is called directly with a package-added intent carrying a package URI, so
        // the screens learn of the install without a system broadcast.
        new ApkInstallReceiver().onReceive(application, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void downloadingPausesResumesInstallsAndDeletes() throws Exception {
        // The stand-in server holds back the first answer for each apk, as a slow network does.
        CountDownLatch slow = new CountDownLatch(1);
        Set<String> asked = ConcurrentHashMap.newKeySet();
        Map<String, Long> sizes = server.store().apkSizes;
        // A copy of the sizes map whose get blocks the first lookup for each name until the latch
        // opens, while later lookups for that name return at once. This keeps a download in
        // progress until the test pauses it, and the request made on resume is answered.
        server.store().apkSizes = new HashMap<String, Long>(sizes) {
            @Override
            public Long get(Object name) {
                try {
                    if (asked.add((String) name)) {
                        slow.await();
                    }
                } catch (InterruptedException e) {
                    // The interrupt flag is restored instead of swallowed, and the size is still
                    // returned.
                    Thread.currentThread().interrupt();
                }
                return super.get(name);
            }
        };
        // The finally opens the latch and puts back the real map even on failure, so no lookup
        // stays blocked after the test.
        try {
            App app = serverApp(9);
            DownloadHelper.startDownload(app);
            // A second download gives the tab two rows, one to finish and one to delete.
            DownloadHelper.startDownload(serverApp(10));
            waitFor(() -> app.getState() == 2);
            openTab(R.id.tab_downloading);
            waitFor(() -> row(DownloadingAppListItem.class, "聊聊") != null && row(DownloadingAppListItem.class, "天天外卖") != null);

            click(DownloadingAppListItem.class, "聊聊", R.id.btn_start_or_pause);
            waitFor(() -> text(DownloadingAppListItem.class, "聊聊", R.id.list_desc).equals("暂停下载"));
            // Clears earlier started activities, so the next one read is the install request sent
            // when the resumed download completes.
            shadowOf(application).clearNextStartedActivities();
            click(DownloadingAppListItem.class, "聊聊", R.id.btn_start_or_pause);
            waitFor(() -> row(DownloadingAppListItem.class, "聊聊") == null);
            File apk = new File(app.getFileDirectory(), app.getFileName());
            // The whole file must have arrived, and the install intent must point at it.
            assertEquals(app.getSize(), apk.length());
            assertEquals(apk.getPath(), shadowOf(application).getNextStartedActivity().getData().getPath());

            click(DownloadingAppListItem.class, "天天外卖", R.id.btn_delete);
            confirm();
            waitFor(() -> row(DownloadingAppListItem.class, "天天外卖") == null);
        } finally {
            slow.countDown();
            server.store().apkSizes = sizes;
        }
    }

    @Test
    public void downloadedInstallsDeletesAndDownloadsAMissingApkAgain() throws Exception {
        App app = serverApp(11);
        DownloadHelper.startDownload(app);
        waitFor(app::isFinished);
        File apk = new File(app.getFileDirectory(), app.getFileName());
        openTab(R.id.tab_downloaded);
        waitFor(() -> row(DownloadedAppListItem.class, "随手记账") != null);
        shadowOf(application).clearNextStartedActivities();
        click(DownloadedAppListItem.class, "随手记账", R.id.btn_install);
        assertEquals(apk.getPath(), shadowOf(application).getNextStartedActivity().getData().getPath());

        // Once the apk is deleted, the install button asks through a dialog, and confirming
        // downloads the file again to its full size.
        assertTrue(apk.delete());
        click(DownloadedAppListItem.class, "随手记账", R.id.btn_install);
        confirm();
        waitFor(() -> apk.length() == app.getSize() && row(DownloadedAppListItem.class, "随手记账") != null);

        click(DownloadedAppListItem.class, "随手记账", R.id.btn_delete);
        confirm();
        waitFor(() -> row(DownloadedAppListItem.class, "随手记账") == null);
        assertFalse(apk.exists());
        // Deleting the row also removes the task from Core's manager.
        assertNull(Core.getInstance().getFileDownloadManager().findTaskById(11));
    }

    @Test
    public void upgradesListInstalledAppsWithNewerVersionsAndUpgradeThem() throws Exception {
        install("com.example.kandian", 1);
        // Version 1 is expected to have an upgrade and version 18 not, so only the first app gets
        // a row.
        install("com.example.qingli", 18);
        openTab(R.id.tab_upgrade);
        waitFor(() -> row(AppUpgradeListItem.class, "看点视频") != null);
        assertNull(row(AppUpgradeListItem.class, "极速清理"));
        assertEquals("升级", text(AppUpgradeListItem.class, "看点视频", R.id.btn_upgrade));
        click(AppUpgradeListItem.class, "看点视频", R.id.btn_upgrade);
        waitFor(() -> text(AppUpgradeListItem.class, "看点视频", R.id.btn_upgrade).equals("安装"));
        // The upgrade download is the task with id 12, and its file on disk must be complete.
        App task = Core.getInstance().getFileDownloadManager().findTaskById(12);
        assertEquals(task.getSize(), new File(task.getFileDirectory(), task.getFileName()).length());
    }

    @Test
    public void upgradeRowLaunchesAnAppWithNoUpdateAndInstallsAFinishedDownload() throws Exception {
        install("com.example.kandian", 1);
        ComponentName main = new ComponentName("com.example.kandian", "com.example.kandian.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for the package, so the row bound with no update can start
        // the app.
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(main, launcher);
        PackageInfo installed = application.getPackageManager().getPackageInfo("com.example.kandian", 0);
        AppUpgradeListItem row = AppUpgradeListItem_.build(application);
        row.bind(0, new AppUpgradeInfo(installed), null);
        shadowOf(application).clearNextStartedActivities();
        row.findViewById(R.id.btn_upgrade).performClick();
        assertEquals("com.example.kandian", shadowOf(application).getNextStartedActivity().getPackage());

        // A finished record whose state code was left at paused.
        App done = serverApp(12);
        done.setFinished(true);
        done.setState(3);
        done.setFileDirectory(application.getCacheDir().getPath());
        done.setFileName("kandian.apk");
        // Initializing the manager with this single record lets the row find a finished download.
        // The button then turns to install and opens the cached apk despite the state code.
        Core.getInstance().getFileDownloadManager().init(Collections.singletonList(done));
        row.bind(0, new AppUpgradeInfo(installed), null);
        assertEquals("安装", text(row.findViewById(R.id.btn_upgrade)));
        row.findViewById(R.id.btn_upgrade).performClick();
        assertEquals(new File(done.getFileDirectory(), "kandian.apk").getPath(),
                shadowOf(application).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void uninstallOpensTheUninstallerAndListsNewInstalls() throws Exception {
        install("com.example.yuedu", 180);
        openTab(R.id.tab_uninstall);
        waitFor(() -> row(AppUninstallListItem.class, "com.example.yuedu") != null);
        click(AppUninstallListItem.class, "com.example.yuedu", R.id.btn_uninstall);
        Intent uninstall = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.yuedu", uninstall.getDataString());

        // A later install through the receiver shows up on the open tab without reopening it.
        install("com.example.wifi", 105);
        waitFor(() -> row(AppUninstallListItem.class, "com.example.wifi") != null);
    }
}
