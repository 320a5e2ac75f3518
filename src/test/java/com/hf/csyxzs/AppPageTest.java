/*
 * Screen tests for the app page and the tag list, run against the server's store. They cover
 * opening by id or by app object and the tab counts, closing on an unknown id, favouriting,
 * sharing, the download button through its whole cycle, the details tab and paging the tag's app
 * list. Tests that change shared store data, favourites and tags, restore it in a finally block so
 * other tests see the original.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.server.Store;
import com.hf.csyxzs.ui.activities.account.ActLogin_;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.activities.app.ActTagApps;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The app page (ActAppDetail), its details tab and the apps with a tag (ActTagApps). */
public class AppPageTest extends ScreenTest {

    @Test
    public void appPageOpensWithAnAppOrAnIdWithItsTabsAndAnUnknownIdCloses() throws Exception {
        // Opening by id alone makes the page fetch the app; the text wait passes only once that
        // data arrived.
        Activity byId = open(ActAppDetail_.intent(application).appId(1).get());
        waitForText(byId, "5.2万次下载   大小：210.3KB");
        ViewGroup tabs = (ViewGroup) byId.findViewById(R.id.tl);
        // App 1 has four tabs; the second is titled with the store's comment count, for example
        // 评论(12).
        assertEquals(4, tabs.getChildCount());
        assertEquals("评论(" + serverApp(1).getComments() + ")", ((TextView) tabs.getChildAt(1)).getText().toString());
        // App 3 shows a notice and has only two tabs.
        Activity byApp = appPage(3, 0);
        assertEquals("破解版仅供试玩", textOf(byApp, R.id.tv_notice));
        assertEquals(2, ((ViewGroup) byApp.findViewById(R.id.tl)).getChildCount());

        // Id 999 is not in the store: a failure toast appears, and the page stays open until about
        // 1.5 s of main-looper time has passed.
        Activity unknown = open(ActAppDetail_.intent(application).appId(999).get());
        waitFor(() -> "很抱歉，获取应用详情失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        // A copy of user 1's favourites, put back in finally so that later tests see them
        // unchanged.
        List<Integer> favs = new ArrayList<>(server.store().user(1).favs);
        signIn("13800000001");
        Activity page = appPage(1, 0);
        View like = page.findViewById(R.id.btn_like);
        // The like button starts selected because app 1 is already among user 1's favourites.
        waitFor(like::isSelected);
        try {
            // Each click toggles the favourite on the server; the waits watch the store, not the
            // button.
            like.performClick();
            waitFor(() -> !server.store().user(1).favs.contains(1));
            like.performClick();
            waitFor(() -> server.store().user(1).favs.contains(1));
            assertTrue(like.isSelected());
            // After sign-out a click must open the login screen instead of toggling.
            DataProvider.getInstance().logout();
            like.performClick();
            assertEquals(ActLogin_.class.getName(), started(page).getComponent().getClassName());
        } finally {
            server.store().user(1).favs = favs;
        }
    }

    @Test
    public void shareSendsTheConfigShareUrl() throws Exception {
        // Round-trips the store's config through Gson to get an AppConfig copy holding the same
        // share URL.
        AppConfig config = Store.GSON.fromJson(Store.GSON.toJson(server.store().config), AppConfig.class);
        DataProvider.getInstance().setConfig(config);
        appPage(1, 0).findViewById(R.id.btn_share).performClick();
        // The share sent for QQ must target the config's share URL.
        assertEquals(config.shareUrl, UMSocialService.lastShare().contents.get(SHARE_MEDIA.QQ).getTargetUrl());
    }

    /** The apk comes from a file server that sends it slowly at first, so the download can be paused. */
    @Test
    public void downloadButtonShowsProgressPausesResumesInstallsAndOpens() throws Exception {
        // 200,000 zero bytes serve as the APK; only its length is checked at the end.
        byte[] apk = new byte[200_000];
        // Port 0 lets the system pick a free port, which is read back for the file URL below.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the Range header, so bytes=53000- becomes 53000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            // 206 with the rest of the file when resuming, 200 with the whole file otherwise.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // A fresh download is sent as 200 chunks of 1000 bytes, 20 ms apart, about 4 s in
                // all, which leaves time to pause; a resumed one is sent without delay. A write
                // that fails after the client hangs up ends the response quietly.
                for (int at = from; at < apk.length; at += 1000) {
                    out.write(apk, at, 1000);
                    out.flush();
                    Thread.sleep(from > 0 ? 0 : 20);
                }
            } catch (Exception hungUp) {
                // paused
            }
        });
        // A thread pool lets the resumed request be served while the paused request's handler may
        // still be running.
        files.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        files.start();
        // App 9's JSON with file_url pointed at the local server, turned back into an App.
        JsonObject json = Store.GSON.toJsonTree(server.store().app(9)).getAsJsonObject();
        json.addProperty("file_url", "http://127.0.0.1:" + files.getAddress().getPort() + "/app9.apk");
        App app = Store.GSON.fromJson(json, App.class);
        TextView button = (TextView) open(ActAppDetail_.intent(application).app(app).get()).findViewById(R.id.btn_progress_download);
        button.performClick();
        // The button text goes from 下载中 (downloading) to 继续 (continue) after a pause, then to 安装
        // (install) when done.
        waitFor(() -> button.getText().toString().startsWith("下载中"));
        button.performClick();
        waitFor(() -> button.getText().toString().equals("继续"));
        button.performClick();
        waitFor(() -> button.getText().toString().equals("安装"));
        files.stop(0);
        // Clears earlier started activities so that the next one read is the installer intent.
        shadowOf(application).clearNextStartedActivities();
        button.performClick();
        // The installer intent's data path names the downloaded file, which must hold all 200,000
        // bytes.
        assertEquals(apk.length, new java.io.File(shadowOf(application).getNextStartedActivity().getData().getPath()).length());

        // Registers a launcher activity for the package in the shadow package manager and reloads
        // the provider, so the button now opens the app.
        ComponentName main = new ComponentName(app.getPackageName(), app.getPackageName() + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(main, launcher);
        PackageInfoProvider.getInstance().loadPackages();
        button.performClick();
        // The launch intent must target the app's package.
        assertEquals(app.getPackageName(), shadowOf(application).getNextStartedActivity().getPackage());
    }

    @Test
    public void detailsTabShowsTextTagsAndOthersInstalledWithShuffle() throws Exception {
        Activity page = appPage(1, 0);
        // Waits for each section of the details text to load.
        waitForText(page, "作者：江湖互娱");
        waitForText(page, "《剑影江湖》是一款角色扮演类游戏");
        waitForText(page, "2. 提升稳定性");
        // Tapping a tag opens ActTagApps with the tag text as its tag extra.
        text(page.findViewById(R.id.tagview), "武侠").performClick();
        Intent tag = started(page);
        assertEquals(ActTagApps.class.getName(), tag.getComponent().getClassName());
        assertEquals("武侠", tag.getStringExtra("tag"));

        ViewGroup others = (ViewGroup) page.findViewById(R.id.install_recycler_view);
        // Four other apps are listed, and shuffling keeps the count at four.
        waitFor(() -> others.getChildCount() == 4);
        page.findViewById(R.id.btn_random).performClick();
        assertEquals(4, others.getChildCount());
        // Tapping one of them opens its app page.
        others.getChildAt(0).performClick();
        assertEquals(ActAppDetail_.class.getName(), started(page).getComponent().getClassName());
    }

    @Test
    public void tagAppsArePagedLoadMoreAndRefresh() throws Exception {
        // Every store app gets the tag 测试, so the tag list has all of them to page through; the
        // tag is removed again in finally.
        server.store().apps.forEach(a -> a.tagList.add("测试"));
        try {
            Activity page = appPage(1, 0);
            text(page.findViewById(R.id.tagview), "测试").performClick();
            Activity tagApps = open(started(page));
            ViewGroup lv = (ViewGroup) tagApps.findViewById(R.id.lv);
            // rows: the refresh header, the apps, the load-more footer
            waitFor(() -> lv.getChildCount() == 15 + 2);
            // Keeps swiping until every store app is listed along with the two extra rows.
            swipeUntil(lv, true, () -> lv.getChildCount() == server.store().apps.size() + 2);
            waitForText(tagApps, "没有更多了");
            // Swiping the other way refreshes and brings the list back to the first 15 apps.
            swipeUntil(lv, false, () -> lv.getChildCount() == 15 + 2);
        } finally {
            server.store().apps.forEach(a -> a.tagList.remove("测试"));
        }
    }
}
