/*
 * Checks the older app detail screen, its fragment, the comments list and the comment editor
 * against the test server, reaching screens through openScreen and next from OlderTest. The post
 * test logs in through the API between two taps. As a result, the same button first opens login
 * and then the editor. The test ends by reading the comment the server stored.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.params.LoginParam;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.common.ActImageGallery;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.server.Store;
import com.hf.csyxzs.ui.activities.account.ActLogin_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** AppDetailActivity, AppCommentsActivity and PostCommentActivity. */
public class OlderAppDetailTest extends OlderTest {

    @Test
    public void appDetailShowsTheAppAndOpensItsScreenshotsAndComments() throws Exception {
        // The app is round-tripped through the store's Gson with a longer company name, which the
        // detail view is expected to cut short with an ellipsis.
        String json = Store.GSON.toJson(server.store().app(1)).replace("江湖互娱", "江湖互娱网络科技有限公司");
        App app = Store.GSON.fromJson(json, App.class);
        Activity detail = openScreen(AppDetailActivity_.intent(application).app(app).get());
        assertEquals("剑影江湖", text(detail.findViewById(R.id.detail_name)));
        assertEquals("江湖互娱网络科技有...", text(detail.findViewById(R.id.detail_company)));

        ViewPager shots = (ViewPager) detail.findViewById(R.id.pager);
        waitFor(() -> shots.getChildCount() == 3);
        shots.getChildAt(1).findViewById(R.id.list_img).performClick();
        Intent gallery = next(detail, ActImageGallery.class);
        // The gallery receives the index of the tapped screenshot, here the second of three.
        assertEquals(1, gallery.getIntExtra("position", -1));

        detail.findViewById(R.id.layout_comments).performClick();
        assertEquals(1, ((App) next(detail, AppCommentsActivity_.class).getSerializableExtra("app")).getId());
    }

    @Test
    public void appDetailFragmentBindsAnAppWithNoDescription() throws Exception {
        JsonObject json = Store.GSON.toJsonTree(server.store().app(1)).getAsJsonObject();
        // Removing desc leaves that field unset after parsing, and the fragment must show empty
        // text for it.
        json.remove("desc");
        App app = Store.GSON.fromJson(json, App.class);
        AppDetailActivity detail = openScreen(AppDetailActivity_.intent(application).app(app).get());
        AppDetailFragment fragment = AppDetailFragment_.builder().app(app).build();
        detail.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // Idling the main looper runs the committed transaction, so the fragment's views exist
        // before descView is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(fragment.descView));
    }

    @Test
    public void commentsListAndPostOpensLoginOrTheEditorThatPostsTheComment() throws Exception {
        Activity comments = openScreen(AppCommentsActivity_.intent(application).app(serverApp(1)).get());
        assertEquals("评论：剑影江湖", text(comments.findViewById(R.id.text_nav_title)));
        assertEquals("53.33%", text(comments.findViewById(R.id.rating_percent_5)));
        AbsListView lv = list(comments.getWindow().getDecorView());
        // The count is the three comments plus the loading footer, which reports that there is no
        // more data.
        waitFor(() -> lv.getCount() == 3 + 1);
        assertEquals("没有更多数据了", text(lv.findViewById(R.id.text_loading)));

        comments.findViewById(R.id.btn_post_comment).performClick();
        next(comments, ActLogin_.class);
        // Logs in synchronously through RxJava's toBlocking and hands the result to DataProvider,
        // so the second tap on the post button opens the editor instead of login.
        DataProvider.getInstance().login(ApiClient.getInstance().getService()
                .login(new LoginParam("13800000001", "123456")).toBlocking().first().getResult());
        comments.findViewById(R.id.btn_post_comment).performClick();

        Activity post = openScreen(next(comments, PostCommentActivity_.class));
        assertEquals("撰写评论", text(post.findViewById(R.id.text_nav_title)));
        // Sending with no text must raise a toast and keep the editor open.
        post.findViewById(R.id.button_ok).performClick();
        waitFor(() -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) post.findViewById(R.id.editor_comment)).setText("打击感很好");
        ((RatingBar) post.findViewById(R.id.rating_bar)).setRating(4);
        post.findViewById(R.id.button_ok).performClick();
        waitFor(post::isFinishing);
        assertEquals("发表成功!", ShadowToast.getTextOfLatestToast());
        // Reads the newest stored comment while holding the store's monitor.
        synchronized (server.store()) {
            Store.Comment c = server.store().comments.get(server.store().comments.size() - 1);
            assertEquals("打击感很好", c.content);
            assertEquals(1, c.appId);
            assertEquals(1, c.userId);
            assertEquals(4, c.rate, 0);
        }
    }
}
