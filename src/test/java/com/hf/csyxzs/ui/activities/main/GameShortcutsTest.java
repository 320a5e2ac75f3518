/*
 * Tests the shortcut buttons on the recommend tab's featured page. Each one is opened through
 * shortcut, and the tests check the exact games each listing shows. They also follow the cracked
 * collection to its category screen and tabs, and check the server-opening list's today and
 * tomorrow tabs, including paging after a refresh. The test server's store is changed directly to
 * add server openings.
 */
package com.hf.csyxzs.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.server.Store;

import java.util.List;

import org.junit.Test;

public class GameShortcutsTest extends TabTest {

    /** The screen a shortcut of the featured games page opens. */
    private Activity shortcut(int button) {
        // Each call builds a fresh recommend tab, taps the button on page 1 and opens the screen
        // it started.
        Activity recommend = tab(R.id.tab_recommend);
        page(recommend, 1).findViewById(button).performClick();
        return open(started(recommend));
    }

    @Test
    public void btSingleCrackedAndOpeningShortcutsListTheirGames() {
        View bt = shortcut(R.id.btn_bt).findViewById(R.id.lv);
        waitFor(() -> texts(bt, R.id.tv_title).equals(List.of("仙侠奇缘", "疾风射手", "三国霸业")));
        View single = shortcut(R.id.btn_single).findViewById(R.id.lv);
        waitFor(() -> texts(single, R.id.tv_title).equals(List.of("像素跑酷", "消消乐园", "萌宠农场", "楚河汉界象棋")));

        Activity collection = shortcut(R.id.btn_crack);
        waitFor(() -> texts(collection.findViewById(R.id.lv), R.id.tv_title).containsAll(
                List.of("破解游戏", "内购破解", "无限资源", "狂飙赛车", "塔防三国 无限金币版")));
        // The all entry opens a category screen named after the collection, with two games on each
        // of its first two tabs.
        click(collection.findViewById(R.id.lv), "全部");
        Activity category = open(started(collection));
        assertEquals("破解游戏", ((TextView) category.findViewById(R.id.btn_nav_back)).getText().toString());
        waitFor(() -> texts(page(category, 0), R.id.tv_title).equals(List.of("疾风射手", "剑影江湖 破解版")));
        click(category.findViewById(R.id.tl), "热门游戏");
        waitFor(() -> texts(page(category, 1), R.id.tv_title).size() == 2);

        Activity openings = shortcut(R.id.btn_recent);
        waitFor(() -> texts(page(openings, 0), R.id.tv_desc).size() == 3);
        List<String> today = texts(page(openings, 0), R.id.tv_desc);
        // The first of today's three openings begins with its server name and the today marker.
        assertTrue(today.toString(), today.get(0).startsWith("双线1服 今日 "));
        // a refresh that brings a full page lets the next page load
        Store.OpenTime first = server.store().openTimes.get(0);
        // This adds 13 copies of the first opening with ids 101 to 113, making 16 in all. The
        // refresh then brings a full page of 15, and swiping to the end loads the 16th.
        for (int i = 1; i <= 13; i++) {
            Store.OpenTime o = new Store.OpenTime();
            o.id = 100 + i;
            o.name = "新服" + i;
            o.openTime = first.openTime;
            o.app = first.app;
            server.store().openTimes.add(o);
        }
        View list = page(openings, 0).findViewById(R.id.lv);
        drag(list, 10, list.getHeight() * 0.8f);
        waitFor(() -> texts(list, R.id.tv_desc).size() == 15);
        swipeToEnd(list);
        waitFor(() -> texts(list, R.id.tv_desc).size() == 16);
        click(openings.findViewById(R.id.tl), "即将开服");
        // The upcoming tab lists five openings, and the first is marked for tomorrow.
        waitFor(() -> texts(page(openings, 1), R.id.tv_desc).size() == 5);
        assertTrue(texts(page(openings, 1), R.id.tv_desc).get(0).contains(" 明日 "));
    }
}
