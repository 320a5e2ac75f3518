/*
 * Exercises the app management screens: the download manager with its task, history and shuffled
 * suggestion lists, and the update, uninstall and cracked-version lists. install adds packages to
 * Robolectric's package manager and records each name, so the @After method can remove them all
 * and reload PackageInfoProvider. Rows are found by their shown text.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.ui.activities.app.ActAppDownloadManager_;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

public class ManageAppsTest extends JobTest {

    /**
     * Holds the package names added by install during the current test; uninstall removes exactly
     * these.
     */
    private final List<String> installed = new ArrayList<>();

    /** Installs the package at the version, its code taking the MB. */
    private void install(String packageName, int versionCode, String versionName, int megabytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        // Shifting by 20 turns megabytes into bytes, so 3 gives 3,145,728 bytes, which the
        // uninstall list shows as 3MB.
        stats.codeSize = megabytes << 20;
        shadowOf(application.getPackageManager()).addPackage(info, stats);
        installed.add(packageName);
        // The provider reloads after each add, so its package snapshot includes the new package
        // before any screen reads it.
        PackageInfoProvider.getInstance().loadPackages();
    }

    @After
    public void uninstall() {
        installed.forEach(shadowOf(application.getPackageManager())::removePackage);
        PackageInfoProvider.getInstance().loadPackages();
    }

    private static boolean downloaded(App app) {
        DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
        // This is true only when the downloader still has a record for the file URL and that
        // record's status equals 5; waitFor polls it until it holds.
        return info != null && info.getStatus() == 5;
    }

    @Test
    public void downloadManagerShowsTasksAndHistoryRedownloadsDeletesAndShufflesOthers() {
        App done = serverApp(6);
        App stopped = serverApp(7);
        // Both apps are saved through AppDao before their downloads begin, so the manager has them
        // under their names.
        AppDao.getInstance().createOrUpdate(done);
        AppDao.getInstance().createOrUpdate(stopped);
        FileDownloader.start(done.getFileUrl());
        waitFor(() -> downloaded(done));
        FileDownloader.start(stopped.getFileUrl());
        // Pausing right after starting leaves this download unfinished, so the list shows it under
        // the task heading while the finished one sits under history.
        FileDownloader.pause(stopped.getFileUrl());
        Activity screen = open(ActAppDownloadManager_.intent(application).get());
        View list = screen.findViewById(R.id.lv);
        List<String> shown = texts(list);
        assertEquals(List.of("下载任务", "乐听音乐", "已停止下载"), shown.subList(0, 3));
        // The history slice starts wherever the history heading appears, because its position
        // depends on how many task rows come before it.
        assertEquals(List.of("下载历史", "萌宠农场", "已下载完成"), shown.subList(shown.indexOf("下载历史"), shown.indexOf("下载历史") + 3));

        View row = row(list, "乐听音乐");
        row.findViewById(R.id.ll_content).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_expand).getVisibility());
        row.findViewById(R.id.btn_redownload).performClick();
        // Redownloading completes the paused app, after which the task heading is expected to
        // disappear because no task is left.
        waitFor(() -> downloaded(stopped) && !texts(list).contains("下载任务"));

        row = row(list, "萌宠农场");
        row.findViewById(R.id.ll_content).performClick();
        row.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After the dialog's OK, the deleted app's row goes, leaving four child views, and its
        // downloader record is gone as well.
        waitFor(() -> ((ViewGroup) list).getChildCount() == 4);
        assertEquals(List.of("下载历史", "乐听音乐"), texts(list).subList(0, 2));
        assertNull(FileDownloader.getDownloadFile(done.getFileUrl()));

        ViewGroup others = (ViewGroup) screen.findViewById(R.id.install_recycler_view);
        List<String> firstPick = texts(others);
        // The suggestions are picked again on each click and may repeat, so the loop clicks at
        // most five times and stops as soon as the list differs.
        for (int i = 0; i < 5 && texts(others).equals(firstPick); i++) {
            screen.findViewById(R.id.btn_change).performClick();
        }
        assertNotEquals(firstPick, texts(others));
        assertEquals(4, others.getChildCount());
        others.getChildAt(0).performClick();
        // openedApp gives the id of the app whose page was opened, and that server app's name must
        // match the first suggestion shown.
        assertEquals(texts(others).get(0), serverApp(openedApp(screen)).getName());
    }

    @Test
    public void updatesListInstalledAppsWithANewerVersionAndDownloadThem() {
        install("com.example.jianying", 10, "1.0.0", 1);
        // The two installs differ in version code; the list is expected to show the first one's
        // app and not the second's.
        install("com.example.xiaoxiao", 12, "1.2.2", 1);
        Activity screen = openFromManager(R.id.ll_update);
        View list = screen.findViewById(R.id.lv);
        waitFor(() -> texts(list).contains("剑影江湖"));
        assertFalse(texts(list).contains("消消乐园"));
        View row = row(list, "剑影江湖");
        assertTrue(texts(row).containsAll(List.of("1.0.0->1.1.1", "210.3KB", "更新内容：", "1. 修复已知问题\n2. 提升稳定性", "升级")));

        row.findViewById(R.id.btn_list_download).performClick();
        // Waits until the download of server app 1 finishes and the row's button text changes
        // before tapping the row.
        waitFor(() -> downloaded(serverApp(1)) && texts(row).contains("安装"));
        row.performClick();
        assertEquals(1, openedApp(screen));
    }

    /** A row holder bound to one app and then to another follows only the other's download. */
    @Test
    public void anUpdateRowReboundToAnotherAppShowsOnlyThatAppsDownload() {
        install("com.example.jianying", 10, "1.0.0", 1);
        install("com.example.tafang", 13, "1.3.0", 1);
        RecyclerView list = (RecyclerView) openFromManager(R.id.ll_update).findViewById(R.id.lv);
        waitFor(() -> texts(list).contains("塔防三国") && texts(list).contains("剑影江湖"));
        RecyclerView.Adapter rows = list.getAdapter();
        // A fresh holder is created and bound by hand, first at one row's position and then at
        // another's, using each laid-out row's child index as its adapter position.
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, 0);
        rows.onBindViewHolder(holder, list.indexOfChild(row(list, "塔防三国")));
        rows.onBindViewHolder(holder, list.indexOfChild(row(list, "剑影江湖")));
        // The download of server app 4 finishes after the holder was rebound, yet the holder must
        // still show the second row's name and the unchanged button text.
        FileDownloader.start(serverApp(4).getFileUrl());
        waitFor(() -> downloaded(serverApp(4)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(holder.itemView).containsAll(List.of("剑影江湖", "升级")));
    }

    @Test
    public void uninstallListsAppsWithSizeAndUninstallsTheSelected() {
        install("com.example.jianying", 10, "1.0.0", 10);
        install("com.example.tafang", 14, "1.4.1", 3);
        Activity screen = openFromManager(R.id.ll_uninstall);
        View list = screen.findViewById(R.id.lv);
        waitFor(() -> texts(list).contains("文件大小：3MB"));
        assertTrue(texts(row(list, "com.example.jianying")).contains("文件大小：10MB"));
        View uninstall = ((View) screen.findViewById(R.id.btn_select_all).getParent()).findViewById(R.id.btn_uninstall);

        uninstall.performClick();
        // Tapping uninstall with nothing selected only raises a toast and starts no activity.
        assertEquals("请至少选择一项进行卸载操作", ShadowToast.getTextOfLatestToast());
        row(list, "com.example.tafang").performClick();
        assertTrue(row(list, "com.example.tafang").findViewById(R.id.cb).isSelected());
        uninstall.performClick();
        assertEquals("package:com.example.tafang", shadowOf(application).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.btn_select_all).performClick();
        uninstall.performClick();
        int uninstalls = 0;
        // Each uninstall starts one activity, so draining the queue counts them; the count must
        // match the provider's package list size after select all.
        while (shadowOf(application).getNextStartedActivity() != null) {
            uninstalls++;
        }
        assertEquals(PackageInfoProvider.getInstance().getPackages().size(), uninstalls);
    }

    @Test
    public void crackedVersionsOfInstalledAppsOrTheEmptyText() {
        Activity none = openFromManager(R.id.ll_crack);
        waitFor(() -> texts(none).contains("暂无可破解资源"));

        // Before this install the cracked list shows its empty text; with a matching package
        // installed, the cracked build appears.
        install("com.example.jianying", 11, "1.1.1", 1);
        Activity screen = openFromManager(R.id.ll_crack);
        View list = screen.findViewById(R.id.lv);
        waitFor(() -> texts(list).contains("剑影江湖 破解版"));
        View row = row(list, "剑影江湖 破解版");
        // The second text of the row ends with a download count and the size.
        assertTrue(texts(row).get(1).endsWith("次下载 210.3KB"));
        row.performClick();
        assertEquals(21, openedApp(screen));
    }
}
