/*
 * Tests the settings and feedback screens opened from the manager screen, against the test server.
 * The settings test toggles every switch and reads each result back from UserPrefs. With one task
 * at a time, it checks that two downloads finish in turn, and it follows the update check through
 * the dialog and UpdateService until the downloaded apk's size matches the server's. The feedback
 * test checks the 15 to 300 character rule and the user id sent with it. It also checks that a
 * screen destroyed mid-send shows no toast when the reply lands.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.server.Store;
import com.hf.csyxzs.service.UpdateService;
import com.hf.csyxzs.ui.activities.setting.ActFeedback_;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.FileDownloader;

public class SettingsTest extends JobTest {

    @Test
    public void settingsStoreEachSwitchDownloadOneAtATimeAndCheckForUpdates() {
        // The cached config is cleared before the screen opens; the dialog text below is then
        // compared with the server's config.
        DataProvider.getInstance().setConfig(null);
        Activity settings = openFromManager(R.id.ll_setting);
        assertTrue(texts(settings).contains("当前版本 1.0"));
        // Each of the five switches is clicked once, flipping it.
        for (int id : new int[]{R.id.sb_auto_delete_file, R.id.sb_zero_update, R.id.sb_auto_tip_update, R.id.sb_multi_task, R.id.sb_img}) {
            settings.findViewById(id).performClick();
        }
        UserPrefs_ prefs = new UserPrefs_(settings);
        // After one flip each, only the first reads true, so the first defaulted to false and the
        // other four to true; multi-task is now off, which the download order check below relies
        // on.
        assertEquals(List.of(true, false, false, false, false), List.of(prefs.autoRemoveFileWhenInstalled().get(),
                prefs.isWifiDownloadSelfUpdatePackage().get(), prefs.autoPopUpdateInfo().get(),
                prefs.isDownloadTaskMulti().get(), prefs.isShowNetworkPicture().get()));
        // Back to the default: the update below downloads on Wi-Fi only.
        settings.findViewById(R.id.sb_zero_update).performClick();
        // A second click restores the Wi-Fi only setting.
        assertTrue(prefs.isWifiDownloadSelfUpdatePackage().get());

        // Every status change is kept in arrival order as "url status".
        List<String> events = new ArrayList<>();
        FileDownloader.registerDownloadStatusListener(new SimpleFileDownloadStatusListener() {
            @Override
            public void onStatusChange(DownloadStatusInfo status) {
                events.add(status.info.getUrl() + " " + status.info.getStatus());
            }
        });
        String first = serverApp(8).getFileUrl();
        String second = serverApp(9).getFileUrl();
        // Both apps are written to AppDao and started back to back.
        for (App app : List.of(serverApp(8), serverApp(9))) {
            AppDao.getInstance().createOrUpdate(app);
            FileDownloader.start(app.getFileUrl());
        }
        waitFor(() -> events.contains(second + " 5"));
        // With one task at a time, the first file reaches status 5 before the second reaches
        // status 2.
        assertTrue(events.indexOf(first + " 5") < events.indexOf(second + " 2"));

        settings.findViewById(R.id.ll_check_update).performClick();
        // The dialog appears only once the update check has an answer, so the wait is for its
        // update button.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_update) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(server.store().config.updateContent, ((TextView) sheet.findViewById(R.id.tv_content)).getText().toString());
        sheet.findViewById(R.id.btn_update).performClick();
        // Older starts are dropped so that the next one seen is the update service's.
        shadowOf(application).clearNextStartedActivities();
        // UpdateService is built with the intent the button started and then given one start
        // command.
        Robolectric.buildService(UpdateService.class, startedService(UpdateService.class)).create().startCommand(0, 1);
        waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        // The service ends by starting an activity whose data is the apk's path; its length must
        // equal the package size the server sends.
        File apk = new File(shadowOf(application).getNextStartedActivity().getData().getPath());
        assertEquals(server.store().configApkSize, apk.length());

        // A blank config offers no update, so the check only shows the up-to-date toast.
        DataProvider.getInstance().setConfig(new AppConfig());
        settings.findViewById(R.id.ll_check_update).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackOf15To300CharactersIsSentWithTheUserId() {
        int userId = newUser().getId();
        Activity feedback = openFromManager(R.id.ll_feedback);
        EditText content = (EditText) feedback.findViewById(R.id.edit_content);
        // Four characters fail the 15 to 300 rule: a toast and nothing is sent.
        content.setText("下载很快");
        feedback.findViewById(R.id.btn_nav_post).performClick();
        assertEquals("留言内容字符请保持在15~300个字符以内！", ShadowToast.getTextOfLatestToast());

        // This text is 18 characters, within the limit, so it is posted and the screen finishes.
        content.setText("下载很快，希望多一些好玩的单机游戏。");
        feedback.findViewById(R.id.btn_nav_post).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的意见！", ShadowToast.getTextOfLatestToast());
        // The newest feedback in the store is the one just sent.
        Store.Feedback sent = server.store().feedbacks.get(server.store().feedbacks.size() - 1);
        assertEquals(userId, sent.userId);
        assertEquals("下载很快，希望多一些好玩的单机游戏。", sent.content);

        // a screen left while it sends is let go: the reply no longer reaches it
        ActivityController<ActFeedback_> left = Robolectric.buildActivity(ActFeedback_.class).setup();
        ((EditText) left.get().findViewById(R.id.edit_content)).setText("希望多一些好玩的单机游戏，下载也很快。");
        // Both counts are taken before the send: the server must gain one feedback, while the
        // toast count stays the same.
        int feedbacks = server.store().feedbacks.size();
        int toasts = ShadowToast.shownToastCount();
        left.get().findViewById(R.id.btn_nav_post).performClick();
        left.destroy();
        waitFor(() -> server.store().feedbacks.size() == feedbacks + 1);
        // An extra second lets a late reply land before the toast count is checked.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
