/*
 * Shows a paged, pull-to-refresh list of apps in a three-column grid adapter, topped by a
 * recommendation header, for the catalogue kind chosen by appType. getDataAsync builds a query and
 * fetches a page in the background, then hands the result to showGetData on the UI thread. page is
 * the shared cursor: showGetData advances it on success and a pull-down resets it to 1. More pages
 * load when the last item shows, a failed page reloads from the footer, and download and package
 * events from EventBus refresh the grid.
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
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.event.AppDownloadEvent;
import com.hf.csyxzs.event.PackageChangeEvent;
import com.hf.csyxzs.ui.FootLoadingView;
import com.hf.csyxzs.ui.FootLoadingView_;
import com.hf.csyxzs.ui.GridItemClickListener;
import com.hf.csyxzs.ui.ViewPageFragmentStartLoadingListener;
import com.hf.csyxzs.viewholder.AppRecommendHeaderView;
import com.hf.csyxzs.viewholder.AppRecommendHeaderView_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.frag_essence_test)
public class EssenceFragment extends Fragment implements AdapterView.OnItemClickListener
        , PullToRefreshBase.OnRefreshListener2<ListView>
        , PullToRefreshBase.OnLastItemVisibleListener
        , FootLoadingView.ReloadingListener
        , GridItemClickListener
        , ViewPageFragmentStartLoadingListener {

    /**
     * When true, init starts the first load and onViewPageFirstDisplay does nothing.
     */
    @FragmentArg
    boolean autoLoadData = false;
    /**
     * Picks the query in getDataAsync: 0 essence, 1 applications, 2 games; any other value sends
     * is_game True with no content_type.
     */
    @FragmentArg
    int appType = 0;
    @FragmentArg
    boolean isEssence = false;

    public static final int APP_TYPE_ESSENCE = 0;
    public static final int APP_TYPE_APPLICATION = 1;
    public static final int APP_TYPE_GAME = 2;

    /**
     * Next page to request, starting at 1.
     */
    private int page = 1;
    private int pageSize = 18;

    @ViewById(R.id.prgv)
    PullToRefreshListView prgv;

    @Bean
    AppGridViewAdapter adapter;

    private AppRecommendHeaderView recommendHeaderView;

    private ApiService api;

    /**
     * Copy-on-write because findNeedUpdateApp iterates it on a background thread while showGetData
     * changes it on the UI thread; iteration sees a snapshot and cannot throw
     * ConcurrentModificationException.
     */
    private List<App> apps = new CopyOnWriteArrayList<>();
    private List<AppRecommend> recommends = new ArrayList<>();
    private FootLoadingView footLoadingView;
    private ViewPager parentPager;
    private boolean isFirstDisplay = false;

    @AfterViews
    void init() {
       api = ApiClient.getInstance().getService();
        adapter.setRecommends(recommends);
        adapter.setApps(apps);
        adapter.setParentPager(parentPager);
        adapter.setParentAdapterView(prgv.getRefreshableView());
        adapter.setNumColumns(3);
        footLoadingView = FootLoadingView_.build(getActivity());
        footLoadingView.setListener(this);
        prgv.setShowIndicator(false);
        recommendHeaderView = AppRecommendHeaderView_.build(getActivity());
        // Footer and header are added before setAdapter, which older ListView versions require for
        // addHeaderView.
        prgv.getRefreshableView().addFooterView(footLoadingView, null, false);
        prgv.getRefreshableView().addHeaderView(recommendHeaderView, null, false);
        prgv.getRefreshableView().setDividerHeight(0);
        prgv.getRefreshableView().setDivider(getActivity().getResources().getDrawable(R.drawable.transparent));
        prgv.getRefreshableView().setOnItemClickListener(this);
        // Only pull-down is enabled, so paging is driven by onLastItemVisible and
        // onPullUpToRefresh stays empty.
        prgv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        prgv.getRefreshableView().setAdapter(adapter);
        prgv.setOnRefreshListener(this);
        prgv.setOnLastItemVisibleListener(this);
        prgv.getRefreshableView().setSelector(R.drawable.transparent);
        adapter.setOnGridClickListener(this);
        if (autoLoadData) {
            getDataAsync();
        }
        // Paired with the unregister in onDestroyView, so a destroyed view receives no events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Only a visible fragment reacts: a removal refreshes at once, any other download event first
     * checks in the background whether a listed app is being downloaded.
     */
    public void onEventMainThread(AppDownloadEvent event) {
        if (getUserVisibleHint()) {
            if (event.getEvent() == AppDownloadEvent.EVENT_REMOVE) {
                adapter.notifyDataSetChanged();
            } else {
                findNeedUpdateApp();
            }
        }
    }

    public void onEventMainThread(PackageChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Background
    void findNeedUpdateApp() {
        boolean isFind = false;
        for (App task : Core.getInstance().getFileDownloadManager().getResourceList()) {
            if (isFind) {
                break;
            }
            for (App app : apps) {
                if (task.getId() == app.getId()) {
                    isFind = true;
                    break;
                }
            }
        }
        if (isFind) {
            notifyDataSetChanged();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setParentPager(ViewPager pager) {
        this.parentPager = pager;
    }

    @Background
    void getDataAsync() {
        AppSubjectResult appResult = null;
        Map<String, String> query = new HashMap<>();
        if (appType == EssenceFragment.APP_TYPE_ESSENCE) {
            query.put("essence", "1");
        } else if (appType == EssenceFragment.APP_TYPE_APPLICATION) {
            query.put("is_game", "False");
        } else {
            query.put("is_game", "True");
        }
        int contentType = 0;
        switch (appType) {
            case APP_TYPE_APPLICATION:
                contentType = 10;
                break;
            case APP_TYPE_GAME:
                contentType = 50;
                break;
        }
        if (contentType > 0) {
            query.put("content_type", "" + contentType);
        }
        // Captured before the call, because a pull-down may reset page while the request runs;
        // showGetData compares this copy with the current value.
        int requestedPage = page;
        try {
            appResult = api.getAppAndRecommend(requestedPage, pageSize, query);
        } catch (RetrofitError e) {
            // Errors go through showGetData as well, so the spinner stops and the footer shows the
            // error; page is not advanced, so a reload asks for the same page.
            showGetData(requestedPage, null, e);
            return;
        }
        showGetData(requestedPage, appResult, null);
    }

    @UiThread
    void showGetData(int requestedPage, AppSubjectResult result, RetrofitError e) {
        // A page asked for before a refresh reset the counter is dropped; the refresh's own result
        // follows.
        if (requestedPage != page) {
            return;
        }
        prgv.onRefreshComplete();
        if (e != null) {
            //加载失败
            footLoadingView.error();
        } else {
            // An ended footer makes onLastItemVisible stop requesting pages.
            if (result.isEnd()) {
                footLoadingView.end();
            } else {
                footLoadingView.success();
            }
            // Page 1, from the first load or a pull-down, replaces both lists; later pages append.
            // Example: after pages 1 and 2, apps holds 36 items and page is 3.
            if (page == 1) {
                recommends.clear();
                recommends.addAll(result.getRecommends());
                recommendHeaderView.setRecommends(recommends);
                apps.clear();
            }
            apps.addAll(result.getResults());
            adapter.notifyDataSetChanged();
            page++;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        App app = (App) parent.getAdapter().getItem(position);
        Log.d("xxx", app.getName());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getDataAsync();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onLastItemVisible() {
        // Skipped while the footer is loading, in error or at the end, or during a pull-down, so
        // no page is requested twice; after an error only onReloading fetches again.
        if (footLoadingView.isLoadingOrErrorOrEnd() || prgv.isRefreshing()) return;
        footLoadingView.loading();
        getDataAsync();
    }

    @Override
    public void onReloading() {
        getDataAsync();
    }

    @Override
    public void onGridItemClicked(View v, int position, long itemId) {
        // position indexes apps directly, so the adapter must report positions in the apps list,
        // without the header.
        App app = apps.get(position);
        AppDetailActivity_.intent(this).app(app).start();
    }

    @Override
    public void onViewPageFirstDisplay() {
        // Auto-loading fragments already loaded in init; others load once, on first display.
        if (isFirstDisplay || autoLoadData) return;
        isFirstDisplay = true;
        getDataAsync();
    }
}
