/*
 * Requests apps with the required filter and an is_game flag taken from the fragment arguments,
 * and shows them as one flat pull-to-refresh list. onLazyLoad fetches a page, and its callback
 * replaces or extends the apps list before notifying the adapter. page is the next page to ask
 * for, and pageBeforeRefresh restores it if a refresh fails. A download listener caches statuses
 * by file URL and updates the holder last bound to that URL, and the adapter reads the cache when
 * it binds a row.
 */
package com.hf.csyxzs.ui.activities.recommend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

public class FragRequired extends LazyFrag {
    @Bind(R.id.lv)
    XRecyclerView lv;
    @Bind(R.id.loading_layout)
    LoadingLayout loading_layout;
    private Adapter adapter;

    /**
     * Latest status per file URL, used as the starting state when a row for that app is bound.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    /**
     * File URL to the holder last bound to it, held weakly; status updates go straight to that
     * holder.
     */
    private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();

    /**
     * All loaded apps in server order across pages: a page-1 reply replaces the list and later
     * pages append to it.
     */
    private List<App> apps = new ArrayList<>();
    private boolean isScrolling = false;
    private int page = 1;
    /**
     * The page value saved at pull-to-refresh so that a failed refresh can restore it.
     */
    private int pageBeforeRefresh = 1;
    private int pageSize = 15;
    /**
     * Read from the is_game argument, default true, and sent with every request as 1 or 0.
     */
    private boolean isGame = true;

    void init() {
        isGame = getArguments().getBoolean("is_game", true);
        page = 1;
        lv.setLayoutManager(new LinearLayoutManager(context));
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
        lv.setLoadingMoreEnabled(true);
        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for page 1, whose reply replaces the whole list; the old value is
                // kept for the failure path.
                pageBeforeRefresh = page;
                page = 1;
                onLazyLoad();
            }

            @Override
            public void onLoadMore() {
                onLazyLoad();
            }

            @Override
            public void onFooterErrorReloading() {
                onLazyLoad();
            }
        });
        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        // Tapping the empty view or the error view brings back the spinner and retries the current
        // page.
        loading_layout.getEmptyView().setOnClickListener((v) -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });
        loading_layout.getErrorView().setOnClickListener((v) -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });
        adapter = new Adapter();
        lv.setAdapter(adapter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frag_recommend_required;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        init();
    }

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo fileInfo) {
            if (fileInfo.info != null && !isScrolling) {
                downloadStatus.put(fileInfo.info.getUrl(), fileInfo);
                if (adapter != null) {
                    WeakReference<CommonAppViewHolder> reference = holders.get(fileInfo.info.getUrl());
                    if (reference != null && reference.get() != null) {
                        reference.get().changeDownloadStatus(fileInfo);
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
            App app = apps.get(position);
            // Moves the weak mapping to this app's URL so that download updates reach the row now
            // showing it.
            DownloadHelper.forgetHolder(holders, holder);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo status = downloadStatus.get(app.getFileUrl());
            // The cached status is null until an update for this URL arrives; the third argument
            // is false only for the last row.
            holder.bindApp(app, status, (position != apps.size() - 1));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    @Override
    public void onLazyLoad() {
        Map<String, String> params = new HashMap<>();
        params.put("required", "1");
        params.put("is_game", (isGame ? 1 : 0) + "");
        final int requestPage = page;
        api.getApps(page, pageSize, params, new Callback<ApiPageResponse<App>>() {
            @Override
            public void success(ApiPageResponse<App> appApiPageResponse, Response response) {
                // A reply is dropped when page has changed since its request, for example after a
                // refresh reset page to 1 during a load-more.
                if (requestPage != page) return;
                lv.refreshComplete();
                if (page == 1) {
                    apps.clear();
                }
                apps.addAll(appApiPageResponse.getResults());
                // Emptiness is judged after merging, so only a page-1 reply with no results and no
                // earlier rows shows the empty view.
                if (apps.size() == 0) {
                    loading_layout.showEmptyView();
                } else {
                    loading_layout.showContentView();
                }
                lv.setLoadingMoreEnabled(true);
                // With 20 apps and pageSize 15, page 1 advances page to 2, and page 2 is the end,
                // so the footer shows no more; if page 1 is already the end, load-more is switched
                // off.
                if (appApiPageResponse.isEnd()) {
                    if (page > 1) {
                        lv.noMoreLoading();
                    } else {
                        lv.setLoadingMoreEnabled(false);
                    }
                } else {
                    lv.setLoadingMoreEnabled(true);
                    page++;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                if (requestPage != page) return;
                lv.refreshComplete();
                // The spinner shows on the first load and after a tap on the empty or error view,
                // so a failure then gives the error view.
                if (loading_layout.isShowLoadingView()) {
                    loading_layout.showErrorView();
                } else {
                    if (page > 1) {
                        // page is unchanged, so the footer's retry asks for the same page.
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
        // Undoes the registration made in init, so the listener stops updating this fragment's
        // holders.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroyView();
    }
}
