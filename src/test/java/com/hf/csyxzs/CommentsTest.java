/*
 * Drives the comment screens against the test server's shared store. Each test signs in, opens a
 * screen and waits for server text to appear. It then taps rows, buttons and the input bar, and
 * checks both the UI and the records the server saved. Tests that add rows for their own needs
 * remove them at the end, so later tests see the original data.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.server.Store;
import com.hf.csyxzs.ui.activities.comment.ActMyComments_;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The comments tab of the app page, writing a review, a comment's replies and my comments. */
public class CommentsTest extends ScreenTest {

    /**
     * Replies are appended to the store's list, so the last element is the one the app posted most
     * recently.
     */
    private static Store.CommentReply lastReply() {
        return server.store().replies.get(server.store().replies.size() - 1);
    }

    /**
     * Takes the first space-separated word of a row's description, which the detail test expects
     * to be the floor label, such as "5楼".
     */
    private static String floor(View row) {
        return ((TextView) row.findViewById(R.id.tv_desc)).getText().toString().split(" ")[0];
    }

    @Test
    public void commentsTabShowsRatingsCommentsWithRepliesLikesAndOpensDetail() throws Exception {
        signIn("13800000001");
        Activity page = appPage(1, 1);
        View row = row(waitForText(page, "画面很精致"));
        // The rating count label is the server's total star count followed by a fixed suffix.
        assertEquals(serverApp(1).getTotalStarCount() + "人评价", textOf(page, R.id.tv_total_stars));
        assertNotNull(text(row, "阿杰 回复Lily：谢谢，试试看。"));

        // The like count is read before the tap, so the wait can check that the server recorded
        // exactly one more like and the button shows that new number.
        int likes = server.store().comment(1).likes;
        TextView dig = (TextView) row.findViewById(R.id.btn_dig_up);
        dig.performClick();
        waitFor(() -> server.store().comment(1).likes == likes + 1);
        assertEquals(String.valueOf(likes + 1), dig.getText().toString());

        row.performClick();
        // Tapping the row starts a screen carrying the tapped Comment serialized under "comment",
        // here the comment with id 1.
        assertEquals(1, ((Comment) started(page).getSerializableExtra("comment")).getId());
    }

    @Test
    public void replyToACommentAndToAReplyFromTheInputBar() throws Exception {
        signIn("13800000001");
        Activity page = appPage(1, 1);
        View row = row(waitForText(page, "画面很精致"));
        EditText input = (EditText) page.findViewById(R.id.edit_text);
        // The reply button opens the input bar. A reply sent this way targets the comment itself,
        // so the stored replyUserId is 0.
        row.findViewById(R.id.btn_reply).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_keyboard).getVisibility());
        input.setText("顶一个");
        page.findViewById(R.id.btn_post_send).performClick();
        waitForText(page, "小明：顶一个");
        assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lastReply().replyUserId);

        // Tapping an existing reply retargets the input at that reply's author, shown in the hint.
        // The new reply is still stored under comment 1.
        text(row, "同感，开高画质").performClick();
        assertEquals("回复：小明", input.getHint().toString());
        input.setText("回你");
        page.findViewById(R.id.btn_post_send).performClick();
        waitForText(page, "小明 回复小明：回你");
        assertEquals(1, lastReply().commentId);
    }

    @Test
    public void writeAReviewWithStarsTextAndPhotos() throws Exception {
        signIn("13800000001");
        // App 24 has no comments, so the empty-list text is what the tab shows.
        Activity page = appPage(24, 1);
        waitForText(page, "亲，暂无任何评论哦~");
        page.findViewById(R.id.btn_post_comment).performClick();
        Activity create = open(started(page));
        GridView grid = (GridView) create.findViewById(R.id.grid);
        // The first grid cell opens the image picker, which is asked to allow at most 4 images.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent picker = started(create);
        assertEquals(4, picker.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        File photo = new File(application.getFilesDir(), "photo.jpg");
        // A real 40×30 JPEG is written so the returned path points at an existing file.
        ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(List.of(photo.getPath()))));
        // leaving with a photo and no text asks first
        create.findViewById(R.id.btn_view_back).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的评论尚未发布，确定退出吗？", shadowOf(ask).getMessage().toString());
        // The negative button keeps the review screen open, so the test can go on filling it in.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        View send = create.findViewById(R.id.btn_send);
        EditText content = (EditText) create.findViewById(R.id.edit_content);
        // A one-character text leaves send disabled, and a longer text enables it.
        content.setText("好");
        assertFalse(send.isEnabled());
        content.setText("很好用的应用");
        assertTrue(send.isEnabled());
        ((RatingBar) create.findViewById(R.id.rb)).setRating(4);
        send.performClick();
        // The screen finishes once the server accepts the review, so the newest stored comment is
        // the one just sent.
        waitFor(create::isFinishing);
        Store.Comment made = server.store().comments.get(server.store().comments.size() - 1);
        assertEquals(24, made.appId);
        assertEquals(4f, made.rate, 0);
        assertEquals(1, made.images.size());
        waitForText(page, "很好用的应用");
    }

    @Test
    public void commentDetailShowsFloorsLoadsMoreByStartIdAndReplies() throws Exception {
        signIn("13800000001");
        // more replies than a page, so some are still to load when a reply is sent
        for (int i = 1; i <= 10; i++) {
            Store.CommentReply r = new Store.CommentReply();
            r.id = Store.nextId(server.store().replies, x -> x.id);
            r.commentId = 1;
            r.userId = 3;
            r.content = "补充第" + i + "条";
            r.created = new Date();
            server.store().replies.add(r);
        }
        Activity page = appPage(1, 1);
        row(waitForText(page, "画面很精致")).performClick();
        Activity detail = open(started(page));
        // the comment brings its first three replies; the fourth comes by start_id
        assertEquals("5楼", floor(row(waitForText(detail, "开了省电模式好多了。"))));
        assertEquals("2楼", floor(row(text(detail, "同感，开高画质确实耗电。"))));

        row(text(detail, "可以试试设置里的省电模式")).performClick();
        EditText input = (EditText) detail.findViewById(R.id.edit_text);
        assertEquals("回复：Lily", input.getHint().toString());
        input.setText("我也试试");
        detail.findViewById(R.id.send).performClick();
        waitForText(detail, " 回复Lily：我也试试");
        // The stored reply targets user 4, the author of the reply that was tapped.
        assertEquals(4, lastReply().replyUserId);
        // load-more brings the replies before the one sent, and that one stays listed once
        ViewGroup lv = (ViewGroup) detail.findViewById(R.id.lv);
        // Swipes up until the last added reply is loaded, so the page that holds the sent reply's
        // neighbours has been fetched.
        swipeUntil(lv, true, () -> text(lv, "补充第10条") != null);
        // Counts the rows that show the sent text. Exactly one means load-more did not add it a
        // second time.
        assertEquals(1, IntStream.range(0, lv.getChildCount()).filter(i -> text(lv.getChildAt(i), "我也试试") != null).count());
        // Removes only the replies this test added. The sent reply stays in the store.
        server.store().replies.removeIf(r -> r.content.startsWith("补充第"));
    }

    @Test
    public void myCommentsListTheUsersOwnWithoutReplies() throws Exception {
        signIn("13800000001");
        // Opens the user's own comment list directly, without going through an app page.
        Activity mine = open(ActMyComments_.intent(application).get());
        View row = row(waitForText(mine, "更新后偶尔闪退"));
        assertNotNull(text(mine, "破解版玩起来很爽"));
        // A comment by another user must not be listed.
        assertNull(text(mine, "打击感很好"));
        assertEquals(View.GONE, row.findViewById(R.id.ll_reply).getVisibility());
    }
}
