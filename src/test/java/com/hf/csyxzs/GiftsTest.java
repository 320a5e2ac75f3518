/*
 * Tests the gift screens against the shared server store. Claiming needs a signed-in user. A claim
 * shows the code in a toast and a dialog, and tapping the code copies it. My gifts loads in pages
 * of 15. Each test restores the store's gift records and counts in a finally block.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hf.csyxzs.server.Store;
import com.hf.csyxzs.ui.activities.account.ActLogin_;
import com.hf.csyxzs.ui.activities.gift.ActUserGifts_;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gifts tab of the app page, a gift's page with its claim, and my gifts. */
public class GiftsTest extends ScreenTest {

    /**
     * Reads the text of the first item of the primary clip, where the copy buttons put a code.
     */
    private String clipboard() {
        return application.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void giftsTabOpensAGiftWhoseClaimShowsTheCodeThatATapCopies() throws Exception {
        Activity page = appPage(1, 2);
        row(waitForText(page, "新手礼包")).findViewById(R.id.btn_get).performClick();
        Activity gift = open(started(page));
        // Saves the remaining count so the finally block can put it back after the claim.
        int rest = server.store().gift(1).rest;
        assertEquals("剩余数量：" + rest, textOf(gift, R.id.tv_rest));
        gift.findViewById(R.id.btn_receive).performClick();
        // Without a signed-in user, claiming opens the login screen.
        assertEquals(ActLogin_.class.getName(), started(gift).getComponent().getClassName());

        signIn("13800000003");
        try {
            gift.findViewById(R.id.btn_receive).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The new record's code is the one the server gave out.
            String code = server.store().giftRecords.get(server.store().giftRecords.size() - 1).code;
            assertEquals("领取礼包成功。兑换码：" + code, ShadowToast.getTextOfLatestToast());
            TextView codeView = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_code);
            assertEquals("兑换码：" + code + "（复制）", codeView.getText().toString());
            codeView.performClick();
            assertEquals(code, clipboard());
        } finally {
            server.store().giftRecords.removeIf(r -> r.userId == 3);
            server.store().gift(1).rest = rest;
        }
    }

    /** A short second page ends the list: more swipes add nothing, and a pull refreshes and closes. */
    @Test
    public void myGiftsArePagedAndCopied() throws Exception {
        // Adds 16 records for user 4, dated i seconds after the epoch, so CODE-16 has the latest
        // date.
        for (int i = 1; i <= 16; i++) {
            Store.GiftRecord r = new Store.GiftRecord();
            r.userId = 4;
            r.gift = server.store().gift(3);
            r.app = server.store().app(2);
            r.code = "CODE-" + i;
            r.created = new Date(i * 1000L);
            server.store().giftRecords.add(r);
        }
        signIn("13800000004");
        try {
            ViewGroup lv = (ViewGroup) open(ActUserGifts_.intent(application).get()).findViewById(R.id.lv);
            // rows: the refresh header, the records, the load-more footer
            waitFor(() -> lv.getChildCount() == 15 + 2);
            row(text(lv, "CODE-16")).findViewById(R.id.btn_copy).performClick();
            assertEquals("CODE-16", clipboard());
            // Swipes up until the second page, holding the one remaining record, shows the end
            // text.
            swipeUntil(lv, true, () -> text(lv, "没有更多了") != null);
            // A further drag up after the end must leave 16 records plus header and footer.
            drag(lv, 100, 400, 100, 0);
            waitFor(() -> true);
            assertEquals(16 + 2, lv.getChildCount());
            // Pulling down refreshes back to the first page of 15.
            swipeUntil(lv, false, () -> lv.getChildCount() == 15 + 2);
            // A header of zero height means the refresh has closed.
            waitFor(() -> lv.getChildAt(0).getHeight() == 0);
        } finally {
            server.store().giftRecords.removeIf(r -> r.userId == 4);
        }
    }
}
