/*
 * Lists games from the today endpoint or the future endpoint, as chosen by the is_today argument,
 * page by page, with live download state on each row. init reads that argument, registers the
 * downloader listener and sets the refresh, load-more and retry hooks, all of which call
 * onLazyLoad. onLazyLoad sends page and pageSize to the chosen endpoint with the shared callback
 * cb, which fills apps and moves page. The adapter copies each entry's server name and open time
 * onto its App before binding and records the holder under the file URL, while the listener stores
 * each status and repaints the matching live holder.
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

public class FragOpenTimeToday extends LazyFrag {
    private Adapter adapter;

    @Bind(R.id.lv)
    XRecyclerView lv;

    @Bind(R.id.loading_layout)
    LoadingLayout loading_layout;

    /**
     * Defaults to true, but init overwrites it from the arguments, and a missing key also gives
     * true.
     */
    private boolean isToday=true;

    /**
     * Latest download status per file URL, so a row bound later still shows it.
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
     * Next page to request; cb raises it only after a full page, and refresh resets it to 1.
     */
    private int page = 1;
    private int pageSize = 15;


    void init() {
        // Reads the arguments before any request, since onLazyLoad picks the endpoint from
        // isToday; getArguments() must be non-null here.
        isToday = getArguments().getBoolean("is_today",true);

        lv.setLayoutManager(new LinearLayoutManager(context));
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // With page back at 1, cb clears apps before adding the reply.
                page = 1;
                onLazyLoad();
            }

            @Override
            public void onLoadMore() {
                // The footer is reset before each next-page request, whether or not the last
                // attempt failed.
                lv.loadMoreReset();
                onLazyLoad();
            }

            @Override
            public void onFooterErrorReloading() {
                lv.loadMoreReset();
                onLazyLoad();
            }
        });

        loading_layout.makeDefaultViews();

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

        // The loading view stays until cb shows the content, empty or error view.
        loading_layout.showLoadingView();

        adapter = new Adapter();
        lv.setAdapter(adapter);
    }

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            if (info.info != null && !isScrolling) {
                downloadStatus.put(info.info.getUrl(), info);
                // The listener is registered in init before adapter exists, so an early event may
                // find it null.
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
            GameOpenTime openTime = apps.get(position);

            App app = openTime.app;
            // This rewrites fields on the App stored inside apps, so every bind of this position
            // sets the same values again.
            app.setServerName(openTime.name);
            app.setOpenTime(openTime.openTime);
            // Called before bindApp, so the holder is switched to its open-time display before the
            // app data is applied.
            holder.displayOpenTime();

            DownloadHelper.forgetHolder(holders, holder);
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

    // Moves to the next page only after a full page was returned
    private Callback<List<GameOpenTime>> cb = new Callback<List<GameOpenTime>>() {
        @Override
        public void success(List<GameOpenTime> list, Response response) {
            // Called on every reply, so the refresh indicator stops for first and later pages
            // alike.
            lv.refreshComplete();
            if (page == 1) {
                apps.clear();
            }
            apps.addAll(list);
            // An empty list shows the empty view and leaves the load-more state as it was.
            if (apps.isEmpty()) {
                loading_layout.showEmptyView();
            } else {
                loading_layout.showContentView();

                // A short page 1, say 9 of 15 items, turns load-more off entirely; a short later
                // page keeps it on but marks that nothing more is coming, with page unchanged.
                if (list.size() < pageSize) {
                    if (page == 1) {
                        lv.setLoadingMoreEnabled(false);
                    } else {
                        lv.setLoadingMoreEnabled(true);
                        lv.noMoreLoading();
                    }
                } else {
                    // A full page may have more behind it, so load-more is turned on, the footer
                    // is reset and the next request asks for the following page.
                    lv.setLoadingMoreEnabled(true);
                    lv.loadMoreReset();
                    page++;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            lv.refreshComplete();
            // A failed first page shows the full error view; a failed later page shows the footer
            // error that onFooterErrorReloading retries.
            if (page == 1) {
                loading_layout.showErrorView();
            } else {
                lv.loadMoreError();
            }
        }
    };

    @Override
    public void onLazyLoad() {
        // Both endpoints share cb, so paging and view updates behave the same for either list.
        if (isToday) {
            api.getTodayOpenApps(page, pageSize, cb);
        } else {
            api.getFutureOpenApps(page, pageSize, cb);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, so status events stop reaching holders once the view is
        // destroyed.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroyView();
    }
}
