package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hf.csyxzs.ui.activities.search.ActSearch_;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class SearchTest extends JobTest {

    private static boolean shown(Activity screen, int panel) {
        return screen.findViewById(panel).getVisibility() == View.VISIBLE;
    }

    @Test
    public void searchShowsHotKeywordsSuggestsFindsAndStepsBackAndOpensTheHotSearchRank() {
        Activity search = open(ActSearch_.intent(application).get());
        ViewGroup keywords = (ViewGroup) search.findViewById(R.id.gv_hot_search);
        List<String> all = List.of("剑影江湖", "消消乐", "射击", "塔防", "赛车", "音乐", "清理", "外卖");
        waitFor(() -> keywords.getChildCount() == 8);
        assertEquals(new HashSet<>(all), new HashSet<>(texts(keywords)));
        search.findViewById(R.id.btn_change).performClick();
        assertEquals(new HashSet<>(all), new HashSet<>(texts(keywords)));

        EditText text = (EditText) search.findViewById(R.id.edit_search);
        text.setText("疾风");
        ViewGroup suggestions = (ViewGroup) search.findViewById(R.id.lv_suggest);
        waitFor(() -> shown(search, R.id.lv_suggest));
        assertEquals(List.of("疾风射手 官方版", "疾风射手"), texts(suggestions));
        search.findViewById(R.id.btn_search).performClick();
        ViewGroup results = (ViewGroup) search.findViewById(R.id.lv);
        waitFor(() -> texts(results).contains("疾风射手"));
        assertTrue(shown(search, R.id.loading_layout) && !shown(search, R.id.lv_suggest));
        int searches = server.store().app(3).searchs;
        row(results, "疾风射手").performClick();
        assertEquals(3, openedApp(search));
        waitFor(() -> server.store().app(3).searchs == searches + 1);

        search.findViewById(R.id.btn_nav_back).performClick();
        assertTrue(shown(search, R.id.lv_suggest) && !shown(search, R.id.loading_layout));
        search.findViewById(R.id.btn_nav_back).performClick();
        assertTrue(shown(search, R.id.ll_content) && text.getText().length() == 0);
        search.findViewById(R.id.btn_hot_search).performClick();
        search.findViewById(R.id.btn_nav_back).performClick();
        assertTrue(search.isFinishing());

        Activity rank = next(search);
        ViewGroup list = (ViewGroup) rank.findViewById(R.id.lv);
        waitFor(() -> texts(list).contains("10"));
        View first = row(list, "1");
        assertEquals("乐听音乐", texts(first).get(1));
        assertEquals(server.store().app(7).searchs + "人搜索", texts(first).get(2));
        first.performClick();
        assertEquals(7, openedApp(rank));
    }
}
