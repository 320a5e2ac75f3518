/*
 * Walks the newer search screen, ActSearch, against the test server, sharing one Activity through
 * every step. It checks the hot keyword grid and its change button, and shows that a suggestion
 * request made while the server is down leaves later ones working. It also covers the search
 * itself, the server-side search count bumped by opening a result, and the back button's steps
 * out. It ends on the hot search rank screen and checks that a row holder rebound to the next app
 * ignores the first app's download.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hf.csyxzs.server.StubServer;
import com.hf.csyxzs.ui.activities.search.ActSearch_;

import java.net.URI;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.wlf.filedownloader.FileDownloader;

public class SearchTest extends JobTest {

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(Activity screen, int panel) {
        return screen.findViewById(panel).getVisibility() == View.VISIBLE;
    }

    @Test
    public void searchShowsHotKeywordsSuggestsFindsAndStepsBackAndOpensTheHotSearchRank() {
        Activity search = open(ActSearch_.intent(application).get());
        ViewGroup keywords = (ViewGroup) search.findViewById(R.id.gv_hot_search);
        List<String> all = List.of("剑影江湖", "消消乐", "射击", "塔防", "赛车", "音乐", "清理", "外卖");
        waitFor(() -> keywords.getChildCount() == 8);
        // Compared as sets, so only membership counts; after the change button the same eight
        // keywords must still be shown.
        assertEquals(new HashSet<>(all), new HashSet<>(texts(keywords)));
        search.findViewById(R.id.btn_change).performClick();
        assertEquals(new HashSet<>(all), new HashSet<>(texts(keywords)));

        EditText text = (EditText) search.findViewById(R.id.edit_search);
        // a suggest request that fails leaves the later ones working
        int port = URI.create(server.url()).getPort();
        // The server stops while a suggestion is typed, and the looper runs for a second so that
        // request fails; the restart reuses the port because ApiClient.SERVER_URL still names it.
        server.stop();
        text.setText("消消");
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        server = StubServer.start(port);
        text.setText("疾风");
        ViewGroup suggestions = (ViewGroup) search.findViewById(R.id.lv_suggest);
        // The suggestion list turns visible once the request made after the restart answers.
        waitFor(() -> shown(search, R.id.lv_suggest));
        assertEquals(List.of("疾风射手 官方版", "疾风射手"), texts(suggestions));
        search.findViewById(R.id.btn_search).performClick();
        ViewGroup results = (ViewGroup) search.findViewById(R.id.lv);
        waitFor(() -> texts(results).contains("疾风射手"));
        // After a search, the results panel is shown in place of the suggestions.
        assertTrue(shown(search, R.id.loading_layout) && !shown(search, R.id.lv_suggest));
        // The count is read before the click; opening the row must raise it on the server by
        // exactly one, which arrives asynchronously.
        int searches = server.store().app(3).searchs;
        row(results, "疾风射手").performClick();
        assertEquals(3, openedApp(search));
        waitFor(() -> server.store().app(3).searchs == searches + 1);

        // Back steps out one level at a time: results to suggestions, then suggestions to the
        // initial content with the box emptied, then, after the hot search button, it finishes the
        // screen.
        search.findViewById(R.id.btn_nav_back).performClick();
        assertTrue(shown(search, R.id.lv_suggest) && !shown(search, R.id.loading_layout));
        search.findViewById(R.id.btn_nav_back).performClick();
        assertTrue(shown(search, R.id.ll_content) && text.getText().length() == 0);
        search.findViewById(R.id.btn_hot_search).performClick();
        search.findViewById(R.id.btn_nav_back).performClick();
        assertTrue(search.isFinishing());

        // The rank screen is the activity the hot search button started.
        Activity rank = next(search);
        ViewGroup list = (ViewGroup) rank.findViewById(R.id.lv);
        waitFor(() -> texts(list).contains("10"));
        View first = row(list, "1");
        assertEquals("乐听音乐", texts(first).get(1));
        // The third text of a row is the store's search count for app 7 followed by a suffix.
        assertEquals(server.store().app(7).searchs + "人搜索", texts(first).get(2));
        first.performClick();
        assertEquals(7, openedApp(rank));

        // a row bound again to the next app no longer shows the first app's download
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        // A fresh holder is bound to the first row's position and then rebound to the next one, as
        // a recycled view would be.
        int at = list.indexOfChild(first);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(at));
        adapter.onBindViewHolder(holder, at);
        adapter.onBindViewHolder(holder, at + 1);
        String url = serverApp(7).getFileUrl();
        // The first row's app (app 7) is downloaded until FileDownloader reports status 5 for it.
        FileDownloader.start(url);
        waitFor(() -> FileDownloader.getDownloadFile(url) != null && FileDownloader.getDownloadFile(url).getStatus() == 5);
        // Idling delivers status updates posted to the main thread before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup button = (ViewGroup) holder.itemView.findViewById(R.id.btn_download);
        // The rebound holder still carries the plain download label, so the first app's progress
        // did not reach it.
        assertEquals("下载", ((TextView) button.getChildAt(1)).getText().toString());
    }
}
