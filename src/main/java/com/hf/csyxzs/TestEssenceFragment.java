/*
 * Loads a paged list of apps, with a header of recommendations, into a pull-to-refresh list and
 * logs the name of a tapped app. Loads run on a background thread and their results are applied on
 * the UI thread. The apps and recommends lists are shared with the adapter, so filling them and
 * notifying it is how the grid updates. Pulling down restarts at page 1, and pulling up or
 * reaching the last item fetches the next page until the server reports the end.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppGridViewAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.api.AppSubjectResult;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppRecommend;
import com.hf.csyxzs.viewholder.AppRecommendHeaderView;
import com.hf.csyxzs.viewholder.AppRecommendHeaderView_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.frag_essence_test)
public class TestEssenceFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    public final static int APP_TYPE_ESSENCE = 0;
    public final static int APP_TYPE_APPLICATION = 1;
    public final static int APP_TYPE_GAME = 2;

    @ViewById(R.id.prgv)
    PullToRefreshListView prgv;
    @Bean
    AppGridViewAdapter adapter;
    @FragmentArg
    int appType = APP_TYPE_ESSENCE;

    private ApiService api;
    private ViewPager parentPager;

    private AppRecommendHeaderView recommendHeaderView;

    /**
     * Next page to request: starts at 1 and advances only after a successful load.
     */
    private int page = 1;
    private int pageSize = 18;

    private List<App> apps = new ArrayList<App>();
    private List<AppRecommend> recommends = new ArrayList<AppRecommend>();

    @AfterViews
    void init() {
        api = ApiClient.getInstance().getService();

        // The adapter holds these same list objects, so showGetData changes them in place and
        // never replaces them.
        adapter.setRecommends(recommends);
        adapter.setApps(apps);
        // The pager is handed over only here, so setParentPager has to be called before the views
        // are built for the adapter to get it.
        adapter.setParentPager(parentPager);
        adapter.setParentAdapterView(prgv.getRefreshableView());
        adapter.setNumColumns(3);

        prgv.setShowIndicator(false);
        recommendHeaderView = AppRecommendHeaderView_.build(getActivity());
        // The header is added before setAdapter and is not selectable. Clicks read the item
        // through parent.getAdapter(), which accounts for the header's offset in positions.
        prgv.getRefreshableView().addHeaderView(recommendHeaderView, null, false);
        prgv.getRefreshableView().setDividerHeight(0);
        prgv.getRefreshableView().setDivider(
                getActivity().getResources().getDrawable(R.drawable.transparent));

        prgv.getRefreshableView().setOnItemClickListener(this);

        prgv.setRefreshing();
        prgv.getRefreshableView().setAdapter(adapter);
        prgv.setOnRefreshListener(this);

        prgv.setOnLastItemVisibleListener(this);

        prgv.getRefreshableView().setSelector(R.drawable.transparent);

        getDataAsync();
    }

    public void setParentPager(ViewPager pager) {
        parentPager = pager;
    }

    @Background
    void getDataAsync() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("essence", "1");
        params.put("is_game", "True");

        // On a network failure showGetData gets null and only ends the refresh, so a pull retries.
        try {
            showGetData(api.getAppAndRecommend(page, pageSize, params));
        } catch (RetrofitError e) {
            showGetData(null);
        }
    }

    @UiThread
    void showGetData(AppSubjectResult result) {
        prgv.onRefreshComplete();
        if (result == null) {
            return;
        }
        // 判断加载是否结束
        if (result.isEnd()) {
            // Once the server reports the end, only pull-down stays enabled, and that also stops
            // onLastItemVisible from starting more loads.
            prgv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            prgv.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // Page 1 means a reload: the old recommendations and apps are cleared so a pull-down
        // replaces the list instead of appending to it.
        if (page == 1) {
            recommends.clear();
            recommends.addAll(result.getRecommends());
            recommendHeaderView.setRecommends(recommends);

            apps.clear();
        }

        apps.addAll(result.getResults());
        adapter.notifyDataSetChanged();

        // After page 1 loads, page becomes 2, so the next pull-up asks for page 2 with a page size
        // of 18.
        page++;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("xxx", ((App) parent.getAdapter().getItem(position)).getName());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reset before loading so showGetData treats the result as a new first page.
        page = 1;
        getDataAsync();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataAsync();
    }

    @Override
    public void onLastItemVisible() {
        // Starts a load automatically when the end of the list is reached. Switching to
        // PULL_FROM_END makes the library treat the manual refresh as a pull-up, so
        // onPullUpToRefresh fetches the next page, and showGetData then sets the mode back to BOTH
        // or PULL_FROM_START. The mode check keeps this from firing again while a load runs or
        // after the last page.
        if (prgv.getMode() == PullToRefreshBase.Mode.BOTH && !prgv.isRefreshing()) {
            prgv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            prgv.setRefreshing(true);
        }
    }
}
