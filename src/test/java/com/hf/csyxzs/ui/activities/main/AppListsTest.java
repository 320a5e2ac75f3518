/*
 * Runs the behaviour every app list shares on the recommend tab's required page and on the games
 * tab, using inherited helpers to open a tab, reach its pages and switch the test server off. The
 * list must show an error view when loading fails and retry when it is tapped. It must pick up
 * server changes on pull-to-refresh, open a row's detail and update a download button's label. A
 * failed next page must show a footer error that loads the page again when tapped.
 */
package com.hf.csyxzs.ui.activities.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;

import org.junit.Test;

/** What every app list does, tried on the required games page. */
public class AppListsTest extends TabTest {

    @Test
    public void everyListRetriesRefreshesOpensRowsAndShowsLiveDownloads() {
        Activity recommend = tab(R.id.tab_recommend);
        // Page 1 has to finish loading before the test moves to page 3.
        waitFor(() -> find(page(recommend, 1), "热门推荐") != null);
        View page = page(recommend, 3);
        LoadingLayout loading = (LoadingLayout) page.findViewById(R.id.loading_layout);
        // The page is selected while the server is down, so its first load fails and the error
        // view appears.
        whileServerIsDown(() -> {
            click(recommend.findViewById(R.id.tl), "必备");
            waitFor(() -> loading.getErrorView().getVisibility() == View.VISIBLE);
        });
        loading.getErrorView().performClick();
        View list = page.findViewById(R.id.lv);
        // With the server back, tapping the error view reloads the page, which shows four rows.
        waitFor(() -> texts(list, R.id.tv_title).size() == 4);

        // With app 1 no longer required, a pull-down refresh drops to three rows. The flag is set
        // back right after, so the store is restored.
        server.store().app(1).required = false;
        drag(list, 10, list.getHeight() * 0.8f);
        waitFor(() -> texts(list, R.id.tv_title).size() == 3);
        server.store().app(1).required = true;
        click(list, "塔防三国");
        Intent detail = started(recommend);
        assertEquals("ActAppDetail_", screen(detail));
        // The detail intent carries the tapped row's App object, here id 4.
        assertEquals(4, ((App) detail.getSerializableExtra("app")).getId());

        ViewGroup download = (ViewGroup) list.findViewById(R.id.btn_download);
        TextView state = (TextView) download.getChildAt(1);
        assertEquals("下载", state.getText().toString());
        download.performClick();
        // Tapping download moves the label from download to install once the download finishes.
        waitFor(() -> state.getText().toString().equals("安装"));
    }

    @Test
    public void aFailedNextPageShowsTheFooterErrorWhoseTapLoadsItAgain() {
        View list = tab(R.id.tab_game).findViewById(R.id.lv);
        // A full first page is 15 rows. Swiping to the end with the server down leaves the footer
        // error instead of a next page.
        waitFor(() -> texts(list, R.id.tv_title).size() == 15);
        whileServerIsDown(() -> {
            swipeToEnd(list);
            waitFor(() -> find(list, "加载失败，点击重试") != null);
        });
        click(list, "加载失败，点击重试");
        waitFor(() -> find(list, "没有更多了") != null);
        // The retried page adds nothing, so the footer shows the end text and the count stays at
        // 15.
        assertEquals(15, texts(list, R.id.tv_title).size());
    }
}
