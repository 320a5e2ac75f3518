/*
 * Loads games from the future endpoint of api page by page into lv and keeps each row's download
 * state current. Retrofit replies fill apps and advance page; the adapter binds rows from apps and
 * records in holders which holder shows which file URL; the downloader listener stores each status
 * in downloadStatus and repaints the matching holder if it is still alive. init must run before
 * any load, because it creates adapter and sets the refresh, load-more and retry hooks, which all
 * call onLazyLoad.
 */
package com.hf.csyxzs.ui.activities.opentime;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.Bind;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.GameOpenTime;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.viewholders.CommonAppViewHolder;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DownloadHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows games opening in future, a page at a time; pull-to-refresh reloads the first page and
 * load-more asks for the next.
 */
public class FragOpenTimeFuture extends LazyFrag {
    private Adapter adapter;

    @Bind(R.id.lv)
    XRecyclerView lv;

    @Bind(R.id.loading_layout)
    LoadingLayout loading_layout;

    /**
     * Latest download status per file URL, kept so that a row bound later still shows it.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();

    /**
     * File URL to the holder now showing it; weak references let a discarded holder be collected
     * without being removed here.
     */
    private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();

    private List<GameOpenTime> apps = new ArrayList<>();

    private boolean isScrolling = false;

    /**
     * Next page to request, starting at 1; it rises only after a full page arrives, and refresh
     * sets it back to 1.
     */
    private int page = 1;
    private int pageSize = 15;

    void init() {
        lv.setLayoutManager(new LinearLayoutManager(context));
        // Paired with the unregister in onDestroyView, so each created view registers the listener
        // once.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the reply clear apps instead of appending to it.
                page = 1;
                onLazyLoad();
            }

            @Override
            public void onLoadMore() {
                onLazyLoad();
            }

            @Override
            public void onFooterErrorReloading() {
                // Takes the footer out of its error state before asking again for the same page,
                // since page was not advanced on failure.
                lv.loadMoreReset();
                onLazyLoad();
            }
        });

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();

        // Tapping the empty view or the error view shows the loading view and requests the current
        // page again.
        loading_layout.getEmptyView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });


        loading_layout.getErrorView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });

        adapter = new Adapter();
        lv.setAdapter(adapter);
    }

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            if (info.info != null && !isScrolling) {
                // The status is stored even when no row shows this URL, so a later bind can still
                // pick it up.
                downloadStatus.put(info.info.getUrl(), info);
                // The listener is registered before adapter is created in init, so an event may
                // arrive while adapter is still null.
                if (adapter != null) {
                    WeakReference<CommonAppViewHolder> holder = holders.get(info.info.getUrl());
                    if (holder != null && holder.get() != null) {
                        holder.get().changeDownloadStatus(info);
                    }
                }
            }
        }
    };


    private class Adapter extends RecyclerView.Adapter<CommonAppViewHolder> {

        @Override
        public CommonAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonAppViewHolder.create(context);
        }

        @Override
        public void onBindViewHolder(CommonAppViewHolder holder, int position) {
            App app = apps.get(position).app;
            // A recycled holder is taken off its old URL first, so a stale event for that URL
            // cannot repaint this row.
            DownloadHelper.forgetHolder(holders, holder);
            // Keyed by URL, so if two rows share one file URL only the holder bound last receives
            // live updates.
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            // The last argument is false only for the final row.
            holder.bindApp(app, info, position != apps.size() - 1);

        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.include_common_listview;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onLazyLoad() {
        // Captures the page this request is for, so the reply can be checked against the page at
        // the time it arrives.
        final int requestPage = page;
        api.getFutureOpenApps(page, pageSize, new Callback<List<GameOpenTime>>() {
            @Override
            public void success(List<GameOpenTime> list, Response response) {
                // Drops a reply whose page has moved on: if refresh sets page to 1 while a page 2
                // load-more is in flight, that reply has requestPage 2 against page 1 and is
                // ignored.
                if (requestPage != page) return;
                lv.refreshComplete();
                // The first page replaces the list; later pages append.
                if (page == 1) {
                    apps.clear();
                }
                apps.addAll(list);
                // Only a full page may have more behind it.
                lv.setLoadingMoreEnabled(true);
                // With pageSize 15, a reply of 15 items resets the footer and moves page to 2,
                // while a reply of 9 items marks the end and leaves page unchanged.
                if (list.size() < pageSize) {
                    lv.noMoreLoading();
                } else {
                    lv.loadMoreReset();
                    page++;
                }
                adapter.notifyDataSetChanged();
                // Checked after adding, so a first page that comes back with nothing shows the
                // empty view.
                if (apps.size() == 0) {
                    loading_layout.showEmptyView();
                } else {
                    loading_layout.showContentView();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (requestPage != page) return;
                lv.refreshComplete();
                // A failed first page replaces the screen with the error view; a failed later page
                // shows the footer error, which onFooterErrorReloading retries.
                if (page == 1) {
                    loading_layout.showErrorView();
                } else {
                    lv.loadMoreError();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, so no further status events reach holders once the view is
        // gone.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroyView();
    }
}
