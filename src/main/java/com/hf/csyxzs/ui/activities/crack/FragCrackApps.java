/*
 * Pages through apps from api.getApps, filtered by catId and ordered according to type, and shows
 * them in a list whose rows reflect live download status. init runs from onInitView. It sets up
 * the list and the loading layout and registers a FileDownloader status listener. onLazyLoad
 * fetches the current page, and refresh, load-more, footer retry and error or empty taps all
 * re-run it. Status events are cached by file URL in downloadStatus and pushed to whichever holder
 * holders maps to that URL, and onBindViewHolder updates both maps. The listener is unregistered
 * in onDestroyView.
 */
package com.hf.csyxzs.ui.activities.crack;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.Bind;

import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.App;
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

public class FragCrackApps extends LazyFrag {

    public static final int TYPE_NEWEST = 0;

    public static final int TYPE_HOT = 1;

    int catId;

    int type;

    @Bind(R.id.loading_layout) LoadingLayout loading_layout;
    @Bind(R.id.lv) XRecyclerView lv;

    private int page = 1;
    private int pageBeforeRefresh = 1;
    private int pageSize = 15;
    private List<App> apps;
    private Adapter adapter;

    private boolean isScrolling = false;
    /**
     * Maps a file URL to the holder currently showing it. The weak references let discarded
     * holders be collected.
     */
    private HashMap<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();
    /**
     * Keeps the last status seen for each file URL, so a row bound later starts with the current
     * download state.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {

        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // An event without file info carries no URL, so it cannot be cached or routed to a
            // row.
            if (info.info == null) return;
            if (isScrolling) return;
            downloadStatus.put(info.info.getUrl(), info);
            if (adapter != null) {
                WeakReference<CommonAppViewHolder> holder = holders.get(info.info.getUrl());
                // The holder may have been collected, so it is checked before use.
                if (holder != null && holder.get() != null) holder.get().changeDownloadStatus(info);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.include_common_listview;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        init();
    }

    void init() {
        // Bundle.getInt returns 0 for a missing key, so an absent type falls back to TYPE_NEWEST.
        catId = getArguments().getInt("cat_id");
        type = getArguments().getInt("type");

        apps = new ArrayList<>();

        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Saved so that a failed refresh can restore it. After pages 1 to 3 have loaded,
                // page is 4, and a refresh sets it to 1. If that refresh fails, page returns to 4
                // so load-more resumes at page 4.
                pageBeforeRefresh = page;
                page = 1;
                onLazyLoad();
            }

            @Override
            public void onLoadMore() {
                lv.loadMoreReset();
                onLazyLoad();
            }

            @Override
            public void onFooterErrorReloading() {
                lv.loadMoreReset();
                onLazyLoad();
            }
        });
        lv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter();
        lv.setAdapter(adapter);

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        loading_layout.getErrorView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });
        loading_layout.getEmptyView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });

        // Paired with the unregister call in onDestroyView.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
    }

    @Override
    public void onLazyLoad() {
        Map<String, String> params = new HashMap<>();
        // Any type other than TYPE_NEWEST, including TYPE_HOT, uses the downloads ordering.
        params.put("ordering", type == TYPE_NEWEST ? "-updated,-id" : "-downloads");
        params.put("crack_cat", "" + catId);
        // A response for a page that is no longer current is ignored, for example when a refresh
        // resets page to 1 while a load-more for page 3 is pending.
        final int requestPage = page;
        api.getApps(page, pageSize, params, new Callback<ApiPageResponse<App>>() {
            @Override
            public void success(ApiPageResponse<App> ar, Response response) {
                if (requestPage != page) return;
                lv.refreshComplete();
                if (page == 1) {
                    apps.clear();
                }
                apps.addAll(ar.getResults());
                adapter.notifyDataSetChanged();
                loading_layout.showContentView();
                // isEnd on page 1 hides load-more entirely, while on a later page the footer stays
                // and shows its no-more state. page advances only when more pages remain, so it
                // always names the next page to fetch.
                if (ar.isEnd()) {
                    if (page == 1) {
                        lv.setLoadingMoreEnabled(false);
                    } else {
                        lv.setLoadingMoreEnabled(true);
                        lv.noMoreLoading();
                    }
                } else {
                    page++;
                    lv.setLoadingMoreEnabled(true);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (requestPage != page) return;
                lv.refreshComplete();
                // The loading view is up only on the first load or after an error or empty tap, so
                // those failures get the full-screen error view. Otherwise, page > 1 means a
                // load-more failed, and page 1 means a refresh failed over existing rows.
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

    @Override
    public void onDestroyView() {
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroyView();
    }

    private class Adapter extends RecyclerView.Adapter<CommonAppViewHolder> {

        @Override
        public CommonAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonAppViewHolder.create(context);
        }

        @Override
        public void onBindViewHolder(CommonAppViewHolder holder, int position) {
            App app = apps.get(position);
            // The same holder object is reused across positions and may still be stored under its
            // previous app's URL. It therefore goes through DownloadHelper.forgetHolder before
            // being keyed under this app's URL.
            DownloadHelper.forgetHolder(holders, holder);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            // Any cached status is applied at bind time, and the last argument is false only for
            // the final row.
            holder.bindApp(app, info, position != apps.size() - 1);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }


}
