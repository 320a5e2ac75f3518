/*
 * Tests the older search screens on the test server, through OlderTest's openScreen and next
 * helpers, so each opened screen is closed after the test. The first test fills DataProvider with
 * the server's keywords before opening SearchActivity, so that the keyword tags exist. It then
 * checks that a tag, or a typed keyword, opens SearchResultActivity with that keyword as an extra,
 * and that blank input opens nothing. The second test searches again from the results screen for a
 * word with no matches and expects the list to fall back to one message row.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.hf.csyxzs.bean.AppSearchKeyword;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.server.Store;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** SearchActivity and SearchResultActivity. */
public class OlderSearchTest extends OlderTest {

    @Test
    public void searchOpensResultsForATypedKeywordOrATag() throws Exception {
        // The welcome screen keeps the server's keywords; the search screen shows them as tags.
        List<AppSearchKeyword> keywords = Store.GSON.fromJson(Store.GSON.toJson(server.store().keywords),
                new TypeToken<List<AppSearchKeyword>>() { }.getType());
        // The Gson round trip above turns the store's records into AppSearchKeyword beans; they
        // must be set before the screen opens, since the tags are built from DataProvider.
        DataProvider.getInstance().setKeywords(keywords);
        Activity search = openScreen(SearchActivity_.intent(application).get());
        ViewGroup tags = (ViewGroup) search.findViewById(R.id.lv_tags);
        // The store holds eight keywords, so one tag per keyword; the first tag's text is passed
        // on as the "keyword" extra.
        assertEquals(8, tags.getChildCount());
        tags.getChildAt(0).performClick();
        assertEquals("剑影江湖", next(search, SearchResultActivity_.class).getStringExtra("keyword"));

        EditText edit = (EditText) search.findViewById(R.id.edit_search);
        // Two spaces count as no keyword: only the toast appears, and no activity is started.
        edit.setText("  ");
        search.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "请输入关键字！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(search).getNextStartedActivity());
        edit.setText("江湖");
        search.findViewById(R.id.btn_search).performClick();

        // The results screen is opened from the intent the button produced, so the typed keyword
        // arrives as its extra.
        Activity results = openScreen(next(search, SearchResultActivity_.class));
        AbsListView lv = list(results.getWindow().getDecorView());
        // Rows come from the server asynchronously; this keyword matches two apps in the store.
        waitFor(() -> lv.getCount() == 2);
        assertEquals("剑影江湖 破解版", text(lv.getChildAt(1).findViewById(R.id.list_name)));
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        next(results, AppDetailActivity_.class);
    }

    @Test
    public void searchAgainFindingNothingSaysSo() throws Exception {
        // The keyword goes on the intent, so results load without typing.
        Activity results = openScreen(SearchResultActivity_.intent(application).keyword("江湖").get());
        AbsListView lv = list(results.getWindow().getDecorView());
        waitFor(() -> lv.getCount() == 2);
        ((EditText) results.findViewById(R.id.edit_search)).setText("没有这个应用");
        results.findViewById(R.id.btn_search).performClick();
        // With no match, the list keeps only its loading row, whose text turns to the not-found
        // message, hence a count of 1.
        waitFor(() -> text(lv.findViewById(R.id.text_loading)).equals("未能搜索到任何结果!"));
        assertEquals(1, lv.getCount());
    }
}
