/*
 * Tests the manager tab as the user signs in, has their profile changed and signs out through
 * DataProvider. Signed out, the nick and sign show the signed-out text, and each account row
 * starts login. Signed in, they show the user's data, the avatar loads, and each row opens its own
 * screen. Later profile changes and logout update the labels at once.
 */
package com.hf.csyxzs.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.params.LoginParam;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.event.UserInfoChangeEvent;
import com.hf.csyxzs.provider.DataProvider;

import org.junit.Test;

import de.greenrobot.event.EventBus;

public class ManagerTabTest extends TabTest {

    @Test
    public void managerTabFollowsTheSignedInUserAndOpensEachRow() {
        Activity manager = tab(R.id.tab_manager);
        TextView nick = (TextView) manager.findViewById(R.id.tv_nick);
        TextView sign = (TextView) manager.findViewById(R.id.tv_sign);
        assertEquals("未登录", nick.getText().toString());
        assertEquals("未登录", sign.getText().toString());
        // Each of these rows needs an account, so while signed out every one of them starts the
        // login screen.
        int[] accountRows = {R.id.iv, R.id.btn_edit, R.id.ll_favs, R.id.ll_comments, R.id.ll_feedback, R.id.ll_gifts};
        for (int row : accountRows) {
            manager.findViewById(row).performClick();
            assertEquals("ActLogin_", screen(started(manager)));
        }

        // The login runs blocking against the test server, and the user in its first response is
        // handed to DataProvider.
        User user = ApiClient.getInstance().getService().login(new LoginParam("13800000001", "123456"))
                .toBlocking().first().getResult();
        DataProvider.getInstance().login(user);
        // The labels are checked with no wait, so login updates them on the same thread.
        assertEquals("小明", nick.getText().toString());
        assertEquals("爱玩游戏", sign.getText().toString());
        ImageView avatar = (ImageView) manager.findViewById(R.id.iv);
        // A drawable 64 pixels wide means the user's avatar has replaced the placeholder.
        waitFor(() -> avatar.getDrawable().getIntrinsicWidth() == 64);
        // rows and screens are parallel arrays of ten, so index i pairs a row with the screen it
        // opens. Each click waits for a started activity before it is checked.
        int[] rows = {R.id.iv, R.id.ll_favs, R.id.ll_comments, R.id.ll_crack, R.id.ll_update, R.id.ll_feedback,
                R.id.ll_gifts, R.id.ll_uninstall, R.id.ll_setting, R.id.ll_about};
        String[] screens = {"ActProfile_", "ActMyFavs_", "ActMyComments_", "ActManagerCrackApps_", "ActUpdateApps_",
                "ActFeedback_", "ActUserGifts_", "ActUninstallApps_", "ActSystemSetting_", "ActWebHtml"};
        for (int i = 0; i < rows.length; i++) {
            manager.findViewById(rows[i]).performClick();
            waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null);
            assertEquals(screens[i], screen(started(manager)));
        }

        user.setSign("周末开黑");
        // login(user, false) stores the changed sign. The posted event then makes the tab show it
        // at once.
        DataProvider.getInstance().login(user, false);
        EventBus.getDefault().post(new UserInfoChangeEvent());
        assertEquals("周末开黑", sign.getText().toString());
        // After logout the nick goes back to the signed-out text.
        DataProvider.getInstance().logout();
        assertEquals("未登录", nick.getText().toString());
    }
}
