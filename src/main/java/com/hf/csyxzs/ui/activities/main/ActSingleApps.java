/*
 * Shows a paged list of apps requested with the filters single=1 and is_game=1, fifteen per
 * request, in a pull-to-refresh list inside a loading layout that switches between loading, empty,
 * error and content views. init wires the list callbacks and makes the first request; getDatas is
 * the single fetch path for first load, refresh, load-more and retries, and its callbacks share
 * the page counter with the refresh listener. Each row holder is kept weakly under its app's file
 * URL, so FileDownloader status callbacks can update the visible row directly. The latest status
 * per URL is also kept, so a rebound row shows it again. The status listener is registered in init
 * and unregistered in onDestroy.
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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.act_single_apps)
public class ActSingleApps extends BaseActivity {
    @ViewById(R.id.loading_layout)
    LoadingLayout loading_layout;
    @ViewById(R.id.lv)
    XRecyclerView lv;
    private Adapter adapter;

    /**
     * Latest status per file URL, filled by the download listener whether or not a row for that
     * URL is on screen, and read whenever a row is bound.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    /**
     * Row holders keyed by app file URL, held weakly so this map does not keep recycled or
     * discarded views alive.
     */
    private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();
    private List<App> apps = new ArrayList<>();
    private boolean isScrolling = false;

    /**
     * Next page to request, starting at 1; it rises only after a successful page that is not the
     * last, so after page 1 loads with more to come it is 2.
     */
    private int page = 1;
    /**
     * Value of page saved when a refresh starts and restored if that refresh fails while rows are
     * shown.
     */
    private int pageBeforeRefresh = 1;
    private int pageSize = 15;

    @AfterViews
    void init() {
        lv.setLayoutManager(new LinearLayoutManager(context));
        // Registered before any row exists; statuses that arrive early are stored in
        // downloadStatus and shown once rows bind.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        // A tap on the empty view returns to the loading view before fetching again.
        loading_layout.getEmptyView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            getDatas();
        });
        loading_layout.getErrorView().setOnClickListener(v -> {
            getDatas();
        });

        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Example: after two pages have loaded, page is 3; refresh saves 3 and requests
                // page 1, and if that fails with rows on screen page goes back to 3, so the next
                // load-more asks for page 3, not 2.
                pageBeforeRefresh = page;
                page = 1;
                getDatas();
            }

            @Override
            public void onLoadMore() {
                lv.loadMoreReset();
                getDatas();
            }

            @Override
            public void onFooterErrorReloading() {
                lv.loadMoreComplete();
                getDatas();
            }
        });

        adapter = new Adapter();
        lv.setAdapter(adapter);

        getDatas();
    }

    @Click(R.id.ic_back)
    void back() {
        finish();
    }

    /**
     * Both request and callbacks read the shared page field; a reply is dropped when page has
     * moved since its request, so a load-more still pending when a refresh starts is not taken
     * for page 1.
     */
    private void getDatas() {
        Map<String, String> params = new HashMap<>();
        params.put("single", "1");
        params.put("is_game", "1");
        final int requestPage = page;
        api.getApps(page, pageSize, params, new Callback<ApiPageResponse<App>>() {
            @Override
            public void success(ApiPageResponse<App> ar, Response response) {
                if (requestPage != page) return;
                // Stops the pull-refresh indicator; this is called for load-more replies too.
                lv.refreshComplete();
                // A page-1 reply, from the first load or a refresh, replaces the list; other pages
                // append to it.
                if (page == 1) apps.clear();
                apps.addAll(ar.getResults());

                if (apps.size() == 0)
                    loading_layout.showEmptyView();
                else loading_layout.showContentView();

                // A last page that is also page 1 hides load-more entirely; a later last page
                // keeps the footer enabled but marks it as having no more data.
                if (ar.isEnd()) {
                    if (page == 1)
                        lv.setLoadingMoreEnabled(false);
                    else {
                        lv.setLoadingMoreEnabled(true);
                        lv.noMoreLoading();
                    }
                } else {
                    page++;
                    lv.setLoadingMoreEnabled(true);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                if (requestPage != page) return;
                lv.refreshComplete();
                // The loading view still showing means no content has been shown yet, so the whole
                // screen switches to the error view, whose tap retries.
                if (loading_layout.isShowLoadingView()) {
                    loading_layout.showErrorView();
                } else {
                    if (page == 1) {
                        // The old rows stay, so load-more goes on from where they end.
                        page = pageBeforeRefresh;
                        toastNetworkError();
                    } else
                        lv.loadMoreError();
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
            // The holder is passed with the map to DownloadHelper, then put under the new app's
            // URL, so status changes for that URL reach the row now showing it.
            DownloadHelper.forgetHolder(holders, holder);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            // The third argument is false only for the last row.
            holder.bindApp(app, info, position != apps.size() - 1);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // Status changes that arrive while isScrolling is set are neither stored nor shown.
            if (info.info != null && !isScrolling) {
                downloadStatus.put(info.info.getUrl(), info);
                // The listener is registered in init before the adapter is created, so this guards
                // callbacks that arrive before then.
                if (adapter != null) {
                    WeakReference<CommonAppViewHolder> holder = holders.get(info.info.getUrl());
                    if (holder != null && holder.get() != null) {
                        holder.get().changeDownloadStatus(info);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroy();
    }
}
