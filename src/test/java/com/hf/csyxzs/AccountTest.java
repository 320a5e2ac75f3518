/*
 * End-to-end account tests run against the server's store: signing in with each kind of bad input,
 * registering with an SMS code, editing the profile and signing out, and paging the favourites
 * list. Helpers type into screens and wait for the outcome: submit types phone and password,
 * clicks and waits, and answer drives the profile's edit dialog. Several tests create users in the
 * shared store and compare its records with what the app shows.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.server.Store;
import com.hf.csyxzs.ui.activities.common.ClipPictureActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

public class AccountTest extends JobTest {

    /** Types the phone and password and taps the button: the toast it gives, once the server answered. */
    private static String submit(Activity screen, String phone, String password, int button) {
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.edit_password)).setText(password);
        // Resetting first means a toast left by an earlier submit can't satisfy the wait below.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // A successful submit may show no toast and close the screen instead, so finishing also
        // ends the wait, and then null is returned.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || screen.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static Store.User serverUser(int id) {
        // get() throws when no user has this id, so callers must pass an id that is in the store.
        return server.store().users.stream().filter(u -> u.id == id).findFirst().get();
    }

    /** Types into the profile's edit dialog and confirms it. */
    private static void answer(Activity profile, int item, String text) {
        profile.findViewById(item).performClick();
        // The latest dialog is the one the click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_nick)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so that the dialog's confirm handling has finished before
        // the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInTellsEachInputMistakeAndSignsIn() {
        Activity login = openFromManager(R.id.ll_favs);
        // A phone of a single space must give the empty-phone message, so blank input counts as no
        // input.
        assertEquals("请输入手机号!", submit(login, " ", "", R.id.btn_login));
        // Ten digits, one short of the 11 used elsewhere, must give the format error.
        assertEquals("手机号格式不正确！", submit(login, "1380000000", "", R.id.btn_login));
        assertEquals("请输入密码！", submit(login, "13800000001", "", R.id.btn_login));
        // A wrong password for a known phone gives the login-failed toast with the server's reason
        // after the prefix.
        assertEquals("登录失败：密码错误", submit(login, "13800000001", "654321", R.id.btn_login));
        // The second account is banned, and the toast must carry the ban reason.
        assertEquals("您的账号被禁止登录，原因如下：发布违规广告，账号已被封禁", submit(login, "13800000002", "123456", R.id.btn_login));
        // None of the failures above may leave a user signed in.
        assertFalse(DataProvider.getInstance().isLogin());

        // A good sign-in shows no toast here, so submit returns null once the screen finishes.
        assertNull(submit(login, "13800000001", "123456", R.id.btn_login));
        assertEquals("小明", DataProvider.getInstance().getUser().getNick());
    }

    @Test
    public void registerWithTheSmsCodeThenSignIn() {
        Activity login = openFromManager(R.id.ll_favs);
        login.findViewById(R.id.btn_register).performClick();
        Activity register = next(login);
        // The phone is 1391111 followed by the store's user count in four digits, for example
        // 13911110005 with five users, so the number changes as users are added.
        String phone = String.format("1391111%04d", server.store().users.size());
        EditText code = (EditText) register.findViewById(R.id.edit_code);
        // 0000 is typed before asking for a code; if the SDK then reports 0000 as the last code
        // for this phone, the field is changed to 1111, so the first submit always carries a wrong
        // code.
        code.setText("0000");
        ((EditText) register.findViewById(R.id.edit_phone)).setText(phone);
        register.findViewById(R.id.btn_verify).performClick();
        TextView verify = (TextView) register.findViewById(R.id.btn_verify);
        // The verify button turns into a countdown, and reaching 119 seconds shows the countdown
        // has started.
        waitFor(() -> verify.getText().toString().equals("119秒"));
        if (SMSSDK.lastCode(phone).equals("0000")) {
            code.setText("1111");
        }

        submit(register, phone, "secret1", R.id.btn_register);
        // While the code is checked, a loading dialog titled 验证中 ("verifying") is shown.
        assertEquals("验证中", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_title)).getText().toString());
        // The wrong code must give this toast and must not create a user in the store.
        waitFor(() -> ShadowToast.showedToast("验证码不正确"));
        assertNull(server.store().userByPhone(phone));
        // The test takes lastCode as the code that was sent, so this submit must succeed.
        code.setText(SMSSDK.lastCode(phone));
        assertEquals("注册成功！", submit(register, phone, "secret1", R.id.btn_register));
        int id = DataProvider.getInstance().getUser().getId();
        // One second of main-looper time is given, within which the login screen is expected to
        // finish after registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(login.isFinishing());

        // Signing out and in again with the new phone and password must give back the same user
        // id.
        DataProvider.getInstance().logout();
        assertNull(submit(openFromManager(R.id.ll_favs), phone, "secret1", R.id.btn_login));
        assertEquals(id, DataProvider.getInstance().getUser().getId());
    }

    @Test
    public void profileChangesNickSignatureGenderAvatarAndSignsOut() throws Exception {
        // serverUser fetches the store's own record for the new user, so the later asserts check
        // what the server holds.
        Store.User user = serverUser(newUser().getId());
        Activity profile = openFromManager(R.id.btn_edit);
        waitFor(() -> texts(profile).contains(user.nick));

        // An 18-character nick, sent through the same edit dialog as the signature.
        String nick = "喜欢在周末玩单机角色扮演游戏的老玩家";
        answer(profile, R.id.rl_nick, nick);
        answer(profile, R.id.rl_sign, "一");
        // A one-character signature is rejected with a toast asking for 2 to 20 characters, and
        // the later checks expect only the next signature to be saved.
        assertEquals("签名请保持在2-20个字符以内", ShadowToast.getTextOfLatestToast());
        answer(profile, R.id.rl_sign, "只玩单机");
        profile.findViewById(R.id.rl_gender).performClick();
        AlertDialog genders = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 is shown as 女 and stored as gender 2, as the asserts below check.
        shadowOf(genders).clickOnItem(2);
        genders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(profile).containsAll(List.of(nick, "只玩单机", "女")));
        // The store's record must hold the same values the screen shows.
        assertEquals(List.of(nick, "只玩单机", 2), List.of(user.nick, user.sign, user.gender));

        profile.findViewById(R.id.rl_avatar).performClick();
        // A 400x300 bitmap is given as the chosen picture, after which the profile starts a crop
        // screen for a result.
        pick(profile, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        Intent clip = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop activity is built from the exact intent the profile started, and its result
        // code and intent are handed back to the profile as the system would.
        Activity crop = Robolectric.buildActivity(ClipPictureActivity.class, clip).setup().get();
        shadowOf(profile).receiveResult(clip, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The avatar URL contains upload_ once the upload is done, and it must then equal the
        // store's.
        waitFor(() -> DataProvider.getInstance().getUser().getAvatarThumbUrl().contains("upload_"));
        assertEquals(user.avatarThumbUrl, DataProvider.getInstance().getUser().getAvatarThumbUrl());

        profile.findViewById(R.id.btn_logout).performClick();
        // Confirms the sign-out dialog, then runs queued work before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DataProvider.getInstance().isLogin());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void favouritesArePagedToTheEnd() {
        Store.User user = serverUser(newUser().getId());
        // Twenty favourite app ids, 1 to 20, more than the first page of 15 holds.
        for (int id = 1; id <= 20; id++) {
            user.favs.add(id);
        }
        RecyclerView list = (RecyclerView) openFromManager(R.id.ll_favs).findViewById(R.id.lv);
        // The first page shows 15 items plus 2 other rows.
        waitFor(() -> list.getChildCount() == 15 + 2);

        // Scrolling far past the end loads further pages until the 没有更多了 ("no more") row appears.
        list.scrollBy(0, 100000);
        waitFor(() -> texts(list).contains("没有更多了"));
        HashSet<String> names = new HashSet<>();
        // Children 1 to 20 are the item rows between the first and last extra rows, and their
        // first texts must be 20 distinct names, so no page was repeated or skipped.
        for (int i = 1; i <= 20; i++) {
            names.add(texts(list.getChildAt(i)).get(0));
        }
        assertEquals(20 + 2, list.getChildCount());
        assertEquals(20, names.size());
    }
}
