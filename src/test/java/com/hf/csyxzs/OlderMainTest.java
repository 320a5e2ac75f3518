/*
 * Covers the older main activity: its six pager pages, each loaded when first shown, the screens
 * they open, recovery after a server error, the rank page's paging, and TestActivity. main opens
 * the screen and stores its ViewPager in pager. page then polls that pager for a list with enough
 * rows, so main must run before page. The error tests stop the server, keep its port and start a
 * new one there, so the screens reach it at the same URL.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppSpecial;
import com.hf.csyxzs.server.StubServer;

import org.junit.Test;

/** MainActivity, its six pages and the screens they open; TestActivity. */
public class OlderMainTest extends OlderTest {

    /**
     * Set by main and read by page and the tests; it holds the main screen's pager.
     */
    private ViewPager pager;

    private Activity main() throws Exception {
        Activity main = openScreen(MainActivity_.intent(application).get());
        pager = (ViewPager) main.findViewById(R.id.pager);
        return main;
    }

    /** The list of a main page once it holds more than min rows (header and footer count). */
    private AbsListView page(int index, int min) {
        View page = pager.getChildAt(index);
        // Polls until the page has a list whose count exceeds min. Counts include the header and
        // footer rows, so a min of 2 waits for real content.
        waitFor(() -> list(page) != null && list(page).getCount() > min);
        return list(page);
    }

    @Test
    public void mainLoadsEachPageWhenFirstShownAndOpensSearchAndDownloads() throws Exception {
        Activity main = main();
        page(0, 2);
        // The sixth page has not been shown yet, so its list holds a single row.
        assertEquals(1, list(pager.getChildAt(5)).getCount());
        int[] tabs = {R.id.tab_apps, R.id.tab_games, R.id.tab_special, R.id.tab_catalog, R.id.tab_rank};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Tab i opens page i + 1, because page 0 is the one shown at start.
            page(i + 1, 2);
        }
        main.findViewById(R.id.imgv_search).performClick();
        next(main, SearchActivity_.class);
        main.findViewById(R.id.imgv_download).performClick();
        next(main, DownloadsActivity_.class);
    }

    @Test
    public void essenceShowsTheRecommendsPicturesAndAGridAndOpensAnApp() throws Exception {
        Activity main = main();
        AbsListView lv = page(0, 2);
        ViewPager banner = (ViewPager) lv.findViewById(R.id.pager);
        assertEquals(3, banner.getAdapter().getCount());
        // Each banner page's tag is expected to hold an image URL once loaded, and the first two
        // must be different pictures.
        waitFor(() -> banner.getChildAt(0).getTag() != null && banner.getChildAt(1).getTag() != null);
        assertTrue(banner.getChildAt(0).getTag().toString().matches(".*/media/img/recommend_\\d+\\.png"));
        assertNotEquals(banner.getChildAt(0).getTag(), banner.getChildAt(1).getTag());
        // One header, two grid rows and the footer make four rows.
        assertEquals(1 + 2 + 1, lv.getCount());
        assertEquals("没有更多数据了", text(lv.findViewById(R.id.text_loading)));
        // The second cell of the first grid row; its name must match the app passed to the detail
        // screen.
        View cell = ((ViewGroup) lv.getChildAt(1)).getChildAt(1);
        cell.performClick();
        App app = (App) next(main, AppDetailActivity_.class).getSerializableExtra("app");
        assertEquals(text(cell.findViewById(R.id.list_name)), app.getName());
    }

    @Test
    public void specialsOpenASpecialWithItsApps() throws Exception {
        Activity main = main();
        main.findViewById(R.id.tab_special).performClick();
        AbsListView lv = page(3, 2);
        Button top = (Button) lv.findViewById(R.id.btn_speical_top_1);
        assertEquals("武侠江湖", top.getText().toString());
        top.performClick();
        Activity special = openScreen(next(main, SpecialDetailActivity_.class));
        AbsListView apps = list(special.getWindow().getDecorView());
        waitFor(() -> apps.getCount() == 6);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        assertEquals(1, ((App) next(special, AppDetailActivity_.class).getSerializableExtra("app")).getId());

        // Tapping position 1 of the specials list opens that special.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals("单机精选", ((AppSpecial) next(main, SpecialDetailActivity_.class).getSerializableExtra("special")).getTitle());
    }

    @Test
    public void specialsReloadOnTapAfterAnError() throws Exception {
        // The port is read before stopping, so the restarted server answers at the address the app
        // already uses.
        int port = Uri.parse(server.url()).getPort();
        server.stop();
        Activity main = main();
        main.findViewById(R.id.tab_special).performClick();
        AbsListView lv = list(pager.getChildAt(3));
        waitFor(() -> text(lv.findViewById(R.id.text_loading)).equals("加载失败，点击重试"));
        server = StubServer.start(port);
        ((View) lv.findViewById(R.id.text_loading).getParent().getParent()).performClick();
        waitFor(() -> lv.getCount() == 3);
    }

    @Test
    public void catalogsOfAppsOrGamesOpenACatalogsApps() throws Exception {
        Activity main = main();
        main.findViewById(R.id.tab_catalog).performClick();
        View page = pager.getChildAt(4);
        assertEquals(6, page(4, 0).getCount());
        page.findViewById(R.id.btn_catalog_game).performClick();
        // The games list lives in the second child of the catalog page's inner pager.
        AbsListView games = list(((ViewPager) page.findViewById(R.id.pager)).getChildAt(1));
        waitFor(() -> games.getCount() == 4);
        assertTrue(page.findViewById(R.id.btn_catalog_game).isSelected());
        games.performItemClick(games.getChildAt(0), 0, 0);

        Activity catalog = openScreen(next(main, CatalogAppsActivity_.class));
        assertEquals("角色扮演", text(catalog.findViewById(R.id.tv_nav_title)));
        AbsListView apps = list(catalog.getWindow().getDecorView());
        waitFor(() -> apps.getCount() == 3);
        // Catalog lists hide the rank view.
        assertEquals(View.GONE, apps.getChildAt(0).findViewById(R.id.list_rank).getVisibility());
        apps.performItemClick(apps.getChildAt(2), 2, 0);
        next(catalog, AppDetailActivity_.class);
    }

    @Test
    public void rankPagesFifteenAtATimeWithMedalsOnTheTopThree() throws Exception {
        Activity main = main();
        main.findViewById(R.id.tab_rank).performClick();
        AbsListView lv = page(5, 2);
        // Fifteen items plus the footer. Of the rows on screen, the third shows a rank medal and
        // the fourth keeps its space but hides it.
        assertEquals(15 + 1, lv.getCount());
        assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.list_rank).getVisibility());
        assertEquals(View.INVISIBLE, lv.getChildAt(3).findViewById(R.id.list_rank).getVisibility());
        scrollDown(lv);
        // Scrolling to the end fetches the next page, bringing the items to 26, with the footer
        // after them.
        waitFor(() -> lv.getCount() == 26 + 1);
        assertEquals("没有更多数据了", text(lv.findViewById(R.id.text_loading)));
    }

    @Test
    public void rankAsksForTheNextPageOnceWhileItLoads() throws Exception {
        Activity main = main();
        main.findViewById(R.id.tab_rank).performClick();
        AbsListView lv = page(5, 2);
        RankFragment rank = (RankFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(5);
        rank.onLastItemVisible();
        // The second call arrives while the first page request is still loading and must not ask
        // again.
        rank.onLastItemVisible();
        waitFor(() -> lv.getCount() > 15 + 1);
        // After the first new rows appear, the test waits another half second, then checks that
        // the count stayed at 26 items plus the footer instead of growing by a repeated page.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(26 + 1, lv.getCount());
    }

    @Test
    public void testActivityShowsItsEssencePage() throws Exception {
        View test = openScreen(TestActivity_.intent(application).get()).getWindow().getDecorView();
        waitFor(() -> list(test) != null && list(test).getCount() == 2);
        // The grid row holds three cells.
        assertEquals(3, ((ViewGroup) list(test).getChildAt(1)).getChildCount());
    }

    @Test
    public void testActivityEndsItsRefreshOnAnErrorAndLoadsOnTheNextPull() throws Exception {
        int port = Uri.parse(server.url()).getPort();
        server.stop();
        View test = openScreen(TestActivity_.intent(application).get()).getWindow().getDecorView();
        PullToRefreshListView prgv = (PullToRefreshListView) find(test, v -> v instanceof PullToRefreshListView);
        // With the server down, the refresh must still end.
        waitFor(() -> !prgv.isRefreshing());
        server = StubServer.start(port);
        prgv.setRefreshing(true);
        // Once the server is back, a new pull loads the page.
        waitFor(() -> list(test).getCount() == 2);
    }
}
