/*
 * Tests three of the main screen's tabs against fixed test-server data using inherited tab and
 * page helpers. The rank tab must show four rank pages, number its rows and style the first three
 * badges apart. The games tab must hide its buttons, open its banner ad's app and page through to
 * its last game. The apps tab must show featured, rank and category pages, and a category must
 * open with its id and isGame false.
 */
package com.hf.csyxzs.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.hf.csyxzs.R;

import java.util.List;

import org.junit.Test;

public class MainTabsTest extends TabTest {

    @Test
    public void rankTabShowsFourRanksWithBadgesOnTheFirstThree() {
        Activity rank = tab(R.id.tab_rank);
        // The rank tab has four page tabs, in this order.
        assertEquals(List.of("网游榜", "破解榜", "飙升榜", "总榜单"), texts(rank.findViewById(R.id.tl), 0));
        waitFor(() -> texts(page(rank, 0), R.id.tv_title).size() == 6);
        assertEquals("疾风射手 官方版", texts(page(rank, 0), R.id.tv_title).get(0));
        // Badges are numbered 1 to 6. Index 2, the third badge, has white text and index 3 does
        // not, so only the first three are styled differently.
        List<TextView> badges = shown(page(rank, 0), R.id.tv_rank);
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), texts(page(rank, 0), R.id.tv_rank));
        assertEquals(Color.WHITE, badges.get(2).getCurrentTextColor());
        assertFalse(badges.get(3).getCurrentTextColor() == Color.WHITE);

        click(rank.findViewById(R.id.tl), "破解榜");
        waitFor(() -> texts(page(rank, 1), R.id.tv_title).size() == 5);
        // The crack rank's five titles must appear in exactly this order.
        assertEquals(List.of("狂飙赛车", "疾风射手", "消消乐园 内购版", "剑影江湖 破解版", "塔防三国 无限金币版"),
                texts(page(rank, 1), R.id.tv_title));
    }

    @Test
    public void gamesTabShowsItsAdBannerAndPagesToTheLastGame() {
        Activity games = tab(R.id.tab_game);
        View list = games.findViewById(R.id.lv);
        waitFor(() -> texts(list, R.id.tv_title).size() == 15);
        // Unlike the recommend page, the games tab hides its button row.
        assertEquals(View.GONE, games.findViewById(R.id.ll_buttons).getVisibility());
        ViewPager banner = (ViewPager) games.findViewById(R.id.pager);
        // The wait ends on an even banner index with an ad in view, and tapping that ad opens app
        // 4's detail.
        waitFor(() -> banner.getCurrentItem() % 2 == 0 && shownAd(banner) != null);
        shownAd(banner).performClick();
        Intent detail = started(games);
        assertEquals("ActAppDetail_", screen(detail));
        assertEquals(4, detail.getIntExtra("appId", 0));

        swipeToEnd(list);
        waitFor(() -> find(list, "没有更多了") != null);
        // Swiping to the end shows the end text and no more rows, so the games tab holds exactly
        // 15 games.
        assertEquals(15, texts(list, R.id.tv_title).size());
    }

    @Test
    public void appsTabShowsFeaturedRankAndCatalogOfApps() {
        Activity apps = tab(R.id.tab_app);
        View tabs = apps.findViewById(R.id.tl);
        assertEquals(List.of("精选", "排行", "分类"), texts(tabs, 0));
        waitFor(() -> find(page(apps, 0), "装机必备") != null);
        assertEquals(View.GONE, page(apps, 0).findViewById(R.id.ll_buttons).getVisibility());

        click(tabs, "排行");
        // The app rank page shows 11 rows, topped by this app.
        waitFor(() -> texts(page(apps, 1), R.id.tv_title).size() == 11);
        assertEquals("乐听音乐", texts(page(apps, 1), R.id.tv_title).get(0));
        click(tabs, "分类");
        waitFor(() -> find(page(apps, 2), "书籍阅读") != null);
        click(page(apps, 2), "书籍阅读");
        Intent category = started(apps);
        // The book-reading category opens with id 206 and isGame set to false, so it is an app
        // category and not a game category.
        assertEquals(206, category.getIntExtra("catId", 0));
        assertFalse(category.getBooleanExtra("isGame", true));
    }
}
