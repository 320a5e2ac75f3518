/*
 * Shows a paged list of the apps in one catalog, which arrives as an extra. init wires the list, a
 * footer loading view and the adapter, then starts the first load. searchAsync fetches one page on
 * a background thread after a 200 ms delay and passes the response or error to showSearchResult on
 * the UI thread. showSearchResult fills `apps` and advances `page`. More pages are requested when
 * the last row becomes visible, and the same page is retried from the footer after an error.
 */
package com.hf.csyxzs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppRankListAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppCatalog;
import com.hf.csyxzs.ui.FootLoadingView;
import com.hf.csyxzs.ui.FootLoadingView_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.act_catalog_apps)
public class CatalogAppsActivity extends BaseActivity implements FootLoadingView.ReloadingListener, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    @ViewById(R.id.tv_nav_title)
    TextView navTitleView;

    @ViewById(R.id.prlv)
    PullToRefreshListView prlv;

    @Extra
    AppCatalog catalog;

    @Bean
    AppRankListAdapter adapter;

    private ListView lv;
    private FootLoadingView footLoadingView;
    private List<App> apps = new ArrayList<>();
    private int page = 1;
    private int pageSize = 30;

    private ApiService api;

    @AfterViews
    void init() {
        // The request needs the catalog's id, so without a catalog the screen just closes.
        if (catalog == null) {
            finish();
            return;
        }
        navTitleView.setText(catalog.getTitle());
        api = ApiClient.getInstance().getService();
        // The adapter keeps this same list object, so `apps` is only ever changed in place.
        adapter.setApps(apps);
        adapter.setShowRank(false);
        footLoadingView = FootLoadingView_.build(this);
        footLoadingView.setListener(this);
        lv = prlv.getRefreshableView();
        // Pulling is disabled; the widget is used only for its last-item-visible callback.
        prlv.setMode(PullToRefreshBase.Mode.DISABLED);
        prlv.setShowIndicator(false);
        prlv.setOnLastItemVisibleListener(this);
        // Added before setAdapter, which older Android versions require. Passing false makes the
        // footer non-selectable, so taps on it are not treated as item clicks.
        lv.addFooterView(footLoadingView, null, false);
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);
        searchAsync();
    }

    @Override
    public void onLastItemVisible() {
        // No footers means the footer was removed after the last page. A footer that is loading,
        // in error or at the end state also blocks the call, so repeated scroll callbacks cannot
        // start duplicate requests.
        if (lv.getFooterViewsCount() != 0 && !footLoadingView.isLoadingOrErrorOrEnd()) {
            footLoadingView.loading();
            searchAsync();
        }
    }

    @Click(R.id.btn_nav_left)
    void back() {
        finish();
    }

    @Click(R.id.iV_download)
    void gotoDownload() {
        DownloadsActivity_.intent(this).start();
    }

    @Background(delay = 200)
    void searchAsync() {
        Map<String, String> params = new HashMap<>();
        // The id is sent as text; for example, catalog id 7 becomes "7".
        params.put("cat", catalog.getId() + "");
        ApiPageResponse<App> resp = null;
        RetrofitError error = null;
        try {
            resp = api.getApps(page, pageSize, params);
        } catch (RetrofitError e) {
            error = e;
        }
        // On failure `page` is left unchanged, so a reload asks for the same page again.
        showSearchResult(resp, error);
    }

    @UiThread
    void showSearchResult(ApiPageResponse<App> resp, RetrofitError error) {
        prlv.onRefreshComplete();
        if (error != null) {
            footLoadingView.error();
        } else {
            footLoadingView.success();
            // Any last page shows the end state. If that last page still had rows, the footer is
            // removed entirely, which also stops onLastItemVisible from loading.
            if (resp.isEnd()) {
                footLoadingView.end();
            }
            if (resp.isEnd() && resp.getResults().size() > 0) {
                lv.removeFooterView(footLoadingView);
            }
            // An empty first page leaves the footer in its end state as the empty indicator and
            // does not advance `page`.
            if (page == 1 && resp.getResults().size() == 0) {
                footLoadingView.end();
            } else {
                if (page == 1) {
                    // The first page replaces the contents. Later pages append; with a pageSize of
                    // 30, page 2 brings items 31 to 60.
                    apps.clear();
                    apps.addAll(resp.getResults());
                    adapter.notifyDataSetInvalidated();
                } else {
                    apps.addAll(resp.getResults());
                    adapter.notifyDataSetChanged();
                }
                // Advances only after a successful response, except an empty first page. For
                // example, the first successful load moves `page` from 1 to 2.
                page++;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, so the position is resolved against any
        // header or footer wrapper. A null result is ignored.
        App app = (App) parent.getAdapter().getItem(position);
        if (app != null) {
            AppDetailActivity_.intent(this).app(app).start();
        }
    }

    @Override
    public void onReloading() {
        // `page` was not advanced on error, so this retries the failed page.
        searchAsync();
    }
}
