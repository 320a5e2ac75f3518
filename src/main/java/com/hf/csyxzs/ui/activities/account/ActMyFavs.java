/*
 * Shows the user's favourite apps as a paged list with pull-to-refresh and load-more, plus live
 * download progress. getDatas fetches the page in page. The page number moves on only when a full
 * page of pageSize items comes back, and a failed refresh puts it back. A FileDownloader listener,
 * registered in init and removed in onDestroy, caches the latest status per file URL. It pushes
 * that status straight to the row holder registered under the URL. The adapter fills holders at
 * bind time and reads the cached status so rebound rows start in the current state.
 */
package com.hf.csyxzs.ui.activities.account;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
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

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_my_favs)
public class ActMyFavs extends BaseActivity {

    @ViewById
    LoadingLayout loading_layout;

    @ViewById
    XRecyclerView lv;

    /**
     * Holds the latest download status per file URL. Rows read it when they are bound.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    /**
     * Maps a file URL to the holder showing it now. The weak references let recycled or dropped
     * holders be collected.
     */
    private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();
    private List<App> apps = new ArrayList<>();
    private Adapter adapter;
    private boolean isScrolling = false;
    /**
     * This is the next page to request, starting at 1.
     */
    private int page = 1;
    /**
     * Holds the page value from before a refresh, so a failed refresh can restore it.
     */
    private int pageBeforeRefresh = 1;
    /**
     * A response with fewer items than this marks the last page.
     */
    private int pageSize = 15;

    @AfterViews
    void init() {

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        // Retrying from the empty view starts again from the first page.
        loading_layout.getEmptyView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            page = 1;
            getDatas();
        });

        // Retrying from the error view asks for the same page again.
        loading_layout.getErrorView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            getDatas();
        });

        lv.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                pageBeforeRefresh = page;
                page = 1;
                getDatas();
            }

            @Override
            public void onLoadMore() {
                // The footer is reset before the next page is requested.
                lv.loadMoreReset();
                getDatas();
            }

            @Override
            public void onFooterErrorReloading() {
                lv.loadMoreReset();
                getDatas();
            }
        });
        lv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter();
        lv.setAdapter(adapter);


        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        getDatas();
    }

    private void getDatas() {
        // The page is captured at request time, and a response is dropped if page has changed
        // since. For example, a refresh sets page to 1 while a load of page 3 is in flight. The
        // page-3 reply then has requestPage 3 ≠ 1 and is ignored.
        final int requestPage = page;
        api.getFavApps(page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newApps -> {
                    if (requestPage != page) return;
                    lv.refreshComplete();
                    // A first-page reply replaces the list instead of adding to it.
                    if (page == 1) {
                        apps.clear();
                    }
                    if (newApps != null && !newApps.isEmpty()) {
                        apps.addAll(newApps);
                    }
                    if (apps.size() == 0) {
                        loading_layout.showEmptyView();
                    } else {
                        loading_layout.showContentView();
                    }
                    // A short or null page is the end. With 10 items on page 1, load-more is
                    // turned off. With 4 items on page 3, the footer shows that nothing more is
                    // left. A full 15 items moves page on to the next number.
                    if (newApps == null || newApps.size() < pageSize) {
                        if (page == 1) {
                            lv.setLoadingMoreEnabled(false);
                        } else {
                            lv.setLoadingMoreEnabled(true);
                            lv.noMoreLoading();
                        }
                    } else {
                        lv.setLoadingMoreEnabled(true);
                        lv.loadMoreReset();
                        page += 1;
                    }
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    // Stale failures are ignored in the same way as stale successes.
                    if (requestPage != page) return;
                    lv.refreshComplete();
                    // If nothing is shown yet, the whole screen switches to the error view.
                    // Otherwise a failed refresh keeps the old rows and a toast is shown. A failed
                    // load-more shows the footer error, and page stays the same so the retry asks
                    // for the same page.
                    if (!loading_layout.isShowContentView()) {
                        loading_layout.showErrorView();
                    } else {
                        if (page == 1) {
                            // The old rows stay, so load-more goes on from where they end.
                            page = pageBeforeRefresh;
                            toastNetworkError();
                        }else {
                            lv.loadMoreError();
                        }
                    }
                });
    }

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo statusInfo) {
            // Status events without file info are skipped because they have no URL to key on.
            if (statusInfo.info != null) {
                if (!isScrolling) {
                    downloadStatus.put(statusInfo.info.getUrl(), statusInfo);
                    if (adapter != null) {
                        // Only a row currently registered for this URL is updated here. Other rows
                        // pick up the cached status when bound.
                        WeakReference<CommonAppViewHolder> holder = holders.get(statusInfo.info.getUrl());
                        if (holder != null && holder.get() != null) {
                            holder.get().changeDownloadStatus(statusInfo);
                        }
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
            final App app = apps.get(position);
            DownloadHelper.forgetHolder(holders, holder);
            // Registering the holder under the app's file URL lets later status events reach this
            // row.
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            // The status passed in is null when no event has been seen yet for this URL.
            holder.bindApp(app, info, null, true);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // FileDownloader keeps its listeners, so removing this one stops calls into the finished
        // activity.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroy();
    }
}
