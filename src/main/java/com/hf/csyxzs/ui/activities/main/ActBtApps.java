/*
 * Lists apps fetched from api with "bt" and "is_game" set to 1, one page at a time, and shows each
 * app's live download state. page holds the next page to fetch: a refresh resets it to 1 and
 * remembers the old value, load-more and retries request the current value, and a success moves it
 * on unless the server reports the end. A listener registered with FileDownloader in init and
 * removed in onDestroy stores each status by file URL and pushes it to the holder bound for that
 * URL. Binding reads the stored status, so rows show states that arrived while they were off
 * screen.
 */
package com.hf.csyxzs.ui.activities.main;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.ui.viewholders.CommonAppViewHolder;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DownloadHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 变态应用列表
 */
@EActivity(R.layout.act_bt_apps)
public class ActBtApps extends BaseActivity {

    @ViewById(R.id.lv)
    XRecyclerView lv;

    @ViewById(R.id.loading_layout)
    LoadingLayout loading_layout;

    /**
     * Latest status per file URL, kept even when no row shows it, so a row bound later starts from
     * the current state.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();

    /**
     * Maps a file URL to the holder last bound for it. Weak references let recycled holders be
     * collected; a holder reused for another app is mapped under its new URL only.
     */
    private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();

    private Adapter adapter;

    private List<App> apps = new ArrayList<>();

    private boolean isScrolling = false;

    private int page = 1;
    private int pageBeforeRefresh = 1;
    private int pageSize = 15;


    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // A status without file info has no URL to key on, so it is ignored.
            if (info.info == null || isScrolling) {
                return;
            }
            downloadStatus.put(info.info.getUrl(), info);

            // The listener is registered before adapter is created, so early statuses are only
            // stored and binding picks them up later.
            if (adapter != null) {
                WeakReference<CommonAppViewHolder> holder = holders.get(info.info.getUrl());
                // The weak reference is empty once its holder has been collected; only the stored
                // status remains then.
                if (holder != null && holder.get() != null) {
                    holder.get().changeDownloadStatus(info);
                }
            }
        }
    };

    @Click(R.id.btn_back)
    void back() {
        finish();
    }

    @AfterViews
    void init() {
        lv.setLayoutManager(new LinearLayoutManager(context));

        // Registered before the first request so statuses arriving during loading are kept;
        // onDestroy unregisters this same object.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Keeping the old page lets a failed refresh restore it. Example: after two full
                // pages page is 3, a refresh sets it to 1, and a failure puts it back to 3.
                pageBeforeRefresh = page;
                page = 1;
                getDatas();
            }

            @Override
            public void onLoadMore() {
                // The footer is reset before the current page is requested; that is already the
                // next page because success advanced it.
                lv.loadMoreReset();
                getDatas();
            }

            @Override
            public void onFooterErrorReloading() {
                lv.loadMoreReset();
                getDatas();
            }
        });

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        // Showing the loading view first sends a second failure down the full-screen error path in
        // failure.
        loading_layout.getErrorView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            getDatas();
        });

        loading_layout.getEmptyView().setOnClickListener(v -> {
            // Resetting to page 1 makes a success clear apps before adding results.
            page = 1;
            getDatas();
        });

        adapter = new Adapter();
        lv.setAdapter(adapter);

        getDatas();
    }


    private void getDatas() {
        Map<String, String> params = new HashMap<>();
        params.put("bt", "1");
        params.put("is_game","1");
        // A reply is dropped when page has moved since its request, so a load-more still pending
        // when a refresh starts is not taken for page 1.
        final int requestPage = page;
        api.getApps(page, pageSize, params, new retrofit.Callback<ApiPageResponse<App>>() {

            @Override
            public void success(ApiPageResponse<App> ar, Response response) {
                if (requestPage != page) return;
                lv.refreshComplete();
                // Page 1 replaces the list, on first load and on refresh alike; later pages
                // append.
                if (page == 1) {
                    apps.clear();
                }
                apps.addAll(ar.getResults());
                if (apps.size() == 0) {
                    loading_layout.showEmptyView();
                } else {
                    // At the end on page 1, load-more is turned off because everything fits on one
                    // page; on a later page the footer shows no-more instead. page only moves on
                    // when more remain, so a page 2 that is not the end leaves page at 3.
                    if (ar.isEnd()) {
                        if(page==1){
                            lv.setLoadingMoreEnabled(false);
                        }else{
                            lv.setLoadingMoreEnabled(true);
                            lv.noMoreLoading();
                        }
                    } else {
                        page++;
                        lv.setLoadingMoreEnabled(true);
                    }
                    loading_layout.showContentView();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (requestPage != page) return;
                lv.refreshComplete();
                // The full-screen error appears only while the loading view is up, that is on
                // first load or a retry; otherwise the rows stay and the footer or a toast reports
                // it.
                if (loading_layout.isShowLoadingView()) {
                    loading_layout.showErrorView();
                } else {
                    if (page > 1) {
                        lv.loadMoreError();
                    } else {
                        // The old rows stay, so load-more goes on from where they end.
                        page = pageBeforeRefresh;
                        toastNetworkError();
                    }
                }
            }
        });

    }

    private class Adapter extends RecyclerView.Adapter<CommonAppViewHolder> {

        @Override
        public CommonAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonAppViewHolder.create(context);
        }

        @Override
        public void onBindViewHolder(CommonAppViewHolder holder, int position) {
            App app = apps.get(position);
            // Drops this holder's mapping from the app it showed before, so updates for that old
            // URL no longer reach this row.
            DownloadHelper.forgetHolder(holders, holder);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            // The last argument is false only for the last row.
            holder.bindApp(app, info, position != apps.size() - 1);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops status callbacks from reaching this activity and its views once it
        // is destroyed.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroy();
    }
}
