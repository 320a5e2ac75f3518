/*
 * Tests of the recommend tab's screens, run against the test server's data. Each test opens the
 * tab with tab() and finds pager pages through page(), which looks up each page's fragment by its
 * tag. It waits with waitFor until loaded text shows, then reads visible texts with texts() and
 * find() and taps with click(). Each tap that should open a screen is checked with started(),
 * which takes the next started intent, and screen(), which gives its class's simple name; open()
 * is used when the test goes on into that screen.
 */
package com.hf.csyxzs.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;

import java.util.List;

import org.junit.Test;
import org.wlf.filedownloader.FileDownloader;

public class RecommendTabTest extends TabTest {

    @Test
    public void recommendTabOpensOnFeaturedAndLoadsEachPageWhenFirstShown() {
        Activity recommend = tab(R.id.tab_recommend);
        ViewPager pager = (ViewPager) recommend.findViewById(R.id.pager);
        View tabs = recommend.findViewById(R.id.tl);
        // texts(tabs, 0) collects every visible TextView in view-tree order, so the list follows
        // the tab strip from left to right.
        assertEquals(List.of("分类", "精选", "最新", "必备", "专题"), texts(tabs, 0));
        // Position 1 is "精选", the second title.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> find(page(recommend, 1), "热门推荐") != null);
        // Page 2 beside the current page already has a fragment, since page() can reach its view.
        LoadingLayout newest = (LoadingLayout) page(recommend, 2).findViewById(R.id.loading_layout);
        settle();
        // Even after half a second of main-looper time, the page still shows its loading view.
        assertTrue(newest.isShowLoadingView());

        click(tabs, "最新");
        assertEquals(2, pager.getCurrentItem());
        // Once its tab turns the pager to position 2, the page's content view appears.
        waitFor(newest::isShowContentView);
    }

    @Test
    public void featuredPageShowsSectionsAndOpensItsAdsAndShortcuts() {
        Activity recommend = tab(R.id.tab_recommend);
        View featured = page(recommend, 1);
        waitFor(() -> find(featured, "休闲时光") != null);
        List<String> titles = texts(featured, R.id.tv_title);
        // Finding the section by its title keeps the check apart from whatever rows come above it.
        // If the title were missing, indexOf would return -1 and subList would throw.
        int section = titles.indexOf("新游首发");
        assertEquals(List.of("新游首发", "仙侠奇缘", "三国霸业", "像素跑酷", "休闲时光"),
                titles.subList(section, section + 5));

        // The banner rolls on by itself: the games ads are app 3, app 1, then a web page.
        ViewPager banner = (ViewPager) featured.findViewById(R.id.pager);
        // shownAd is null during a scroll, when no child's left edge matches scrollX. Both
        // conditions must hold before the ad can be tapped.
        waitFor(() -> banner.getCurrentItem() % 3 == 0 && shownAd(banner) != null);
        shownAd(banner).performClick();
        Intent detail = started(recommend);
        assertEquals("ActAppDetail_", screen(detail));
        // The default of 0 makes a missing extra fail the check.
        assertEquals(3, detail.getIntExtra("appId", 0));
        waitFor(() -> banner.getCurrentItem() % 3 == 2 && shownAd(banner) != null);
        shownAd(banner).performClick();
        Intent web = started(recommend);
        assertEquals("ActWebHtml", screen(web));
        // The expected url is built from server.url(), so it matches the address the server runs
        // on.
        assertEquals(server.url() + "media/img/ad_game_3_page.png", web.getStringExtra("url"));

        // The two arrays run in parallel: index i pairs each button with the screen it should
        // open.
        int[] buttons = {R.id.btn_recent, R.id.btn_bt, R.id.btn_crack, R.id.btn_single, R.id.btn_search};
        String[] screens = {"ActAppOpenTime_", "ActBtApps_", "ActCrackAppCollection_", "ActSingleApps_",
                "ActHotSearch_"};
        for (int i = 0; i < buttons.length; i++) {
            featured.findViewById(buttons[i]).performClick();
            // started() uses up the intent it returns, so each pass checks only the intent from
            // its own tap.
            assertEquals(screens[i], screen(started(recommend)));
            settle();
        }

        // a download that ends while the list is dragged shows on its row
        View lv = featured.findViewById(R.id.lv);
        // findViewById returns the first match in the list, which is the first row's button.
        ViewGroup download = (ViewGroup) lv.findViewById(R.id.btn_download);
        download.performClick();
        float y = lv.getHeight() / 2f;
        // Press at half the list's height, then move up 100 pixels without lifting, so the list
        // stays mid-drag.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, y - 100, 0));
        // Waits, with the finger still down, until some download file reports status 5.
        waitFor(() -> FileDownloader.getDownloadFiles().stream().anyMatch(f -> f.getStatus() == 5));
        // Only this ACTION_UP, at event time 3000, ends the drag.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 100, y - 100, 0));
        settle();
        // Child 1 of the download button holds its label.
        assertEquals("安装", ((TextView) download.getChildAt(1)).getText().toString());
    }

    @Test
    public void catalogGridOpensTheCategorysNewestAndHotGames() {
        Activity recommend = tab(R.id.tab_recommend);
        click(recommend.findViewById(R.id.tl), "分类");
        waitFor(() -> find(page(recommend, 0), "动作射击") != null);
        // click() climbs from the text up to the first view with a click listener, here the grid
        // cell.
        click(page(recommend, 0), "动作射击");
        Intent intent = started(recommend);
        assertEquals("ActCatApps_", screen(intent));
        Activity category = open(intent);
        assertEquals("动作射击", ((TextView) category.findViewById(R.id.btn_nav_back)).getText().toString());
        // Page 0 of the category screen has its rows once five titles show.
        waitFor(() -> texts(page(category, 0), R.id.tv_title).size() == 5);
        assertEquals("狂飙赛车 官方版", texts(page(category, 0), R.id.tv_title).get(0));
        click(category.findViewById(R.id.tl), "热门游戏");
        waitFor(() -> texts(page(category, 1), R.id.tv_title).size() == 5);
        assertEquals("疾风射手 官方版", texts(page(category, 1), R.id.tv_title).get(0));
    }

    @Test
    public void newestGroupsByDayRequiredListsRequiredGamesAndATopicOpensAllItsApps() {
        Activity recommend = tab(R.id.tab_recommend);
        View tabs = recommend.findViewById(R.id.tl);
        click(tabs, "最新");
        waitFor(() -> find(page(recommend, 2), "2015-02-01") != null);
        List<String> newest = texts(page(recommend, 2), R.id.tv_title);
        // The rows right after the date header are that day's games.
        int day = newest.indexOf("2015-02-01");
        assertEquals(List.of("天天外卖", "剑影江湖"), newest.subList(day + 1, day + 3));

        click(tabs, "必备");
        waitFor(() -> texts(page(recommend, 3), R.id.tv_title).size() == 4);
        assertEquals(List.of("塔防三国", "剑影江湖", "消消乐园", "疾风射手 官方版"),
                texts(page(recommend, 3), R.id.tv_title));

        click(tabs, "专题");
        waitFor(() -> find(page(recommend, 4), "武侠江湖") != null);
        // This taps the first image on the topics page.
        page(recommend, 4).findViewById(R.id.iv).performClick();
        assertEquals("ActSpecialApps_", screen(started(recommend)));
        // "全部" starts its own screen, which open() then launches to check the topic's title and
        // apps.
        click(page(recommend, 4), "全部");
        Activity topic = open(started(recommend));
        assertEquals("武侠江湖", ((TextView) topic.findViewById(R.id.top_title)).getText().toString());
        waitFor(() -> texts(topic.findViewById(R.id.lv), R.id.tv_title).size() == 6);
    }
}
