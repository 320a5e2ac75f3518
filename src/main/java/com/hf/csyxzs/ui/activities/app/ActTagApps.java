/*
 * Lists apps for one tag, read from the "tag" intent extra, 15 at a time, with pull-to-refresh and
 * load-more on an XRecyclerView. getDatas requests the current page through an Rx observable
 * observed on the main thread. The field page is the next page to ask for and moves forward only
 * after a full page arrives. Refresh resets it to 1 and keeps the old value in pageBeforeRefresh
 * in case the refresh fails. A download status listener, registered in onCreate and removed in
 * onDestroy, caches status by file URL and updates the row bound to that URL.
 */
package com.hf.csyxzs.ui.activities.app;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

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

import org.wlf.filedownloader.FileDownloader;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ActTagApps extends BaseActivity {

    private String tag;

    @Bind(R.id.lv)
    XRecyclerView lv;
    @Bind(R.id.loading_layout)
    LoadingLayout loadingLayout;
    /**
     * Next page to request, starting at 1; while it is 1, a successful reply replaces the list
     * instead of appending to it.
     */
    private int page = 1;
    /**
     * Page value saved at the start of a refresh and put back if that refresh fails.
     */
    private int pageBeforeRefresh = 1;
    private int pageSize = 15;

    @Bind(R.id.btn_nav_back)
    TextView btnNavBack;

    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();

    private List<App> apps = new ArrayList<>();
    private Adapter adapter;
    private boolean isScrolling = false;
    /**
     * Handle of the latest request; onRefresh and onDestroy unsubscribe it so a late reply is
     * ignored.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tag_apps);
        ButterKnife.bind(this);

        // getStringExtra gives null when the extra is absent; the value is shown as the back
        // button's text and sent with each request.
        tag = getIntent().getStringExtra("tag");

        btnNavBack.setText(tag);

        btnNavBack.setOnClickListener(v -> {
            finish();
        });


        adapter = new Adapter();
        lv.setLayoutManager(new LinearLayoutManager(context));
        lv.setAdapter(adapter);

        loadingLayout.makeDefaultViews();
        // Error and empty views both retry by first showing the loading view, so a further failure
        // lands on the full error view again.
        loadingLayout.getErrorView().setOnClickListener(v -> {
            loadingLayout.showLoadingView();
            getDatas();
        });
        loadingLayout.getEmptyView().setOnClickListener(v -> {
            loadingLayout.showLoadingView();
            getDatas();
        });

        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, and the success handler then clears the old list. A
                // pending load-more is dropped first, so its late reply is not taken for page 1.
                subscription.unsubscribe();
                pageBeforeRefresh = page;
                page = 1;
                getDatas();
            }

            @Override
            public void onLoadMore() {
                // page was already advanced after the last full page, so load-more simply requests
                // it.
                lv.loadMoreReset();
                getDatas();
            }

            @Override
            public void onFooterErrorReloading() {
                // A failed load-more did not advance page, so this retry asks for the same page
                // again.
                lv.loadMoreReset();
                getDatas();
            }
        });

        // The loading view marks the first load; the error handler checks it to choose the full
        // error view over a toast or a footer error.
        loadingLayout.showLoadingView();

        //注册进行状态监听
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        getDatas();

    }

    @Override
    protected void onDestroy() {
        //注销下载状态监听
        FileDownloader.unregisterDownloadStatusListener(this.simpleFileDownloadStatusListener);
        subscription.unsubscribe();
        super.onDestroy();
    }

    private void getDatas() {
        // Each call replaces subscription, so only the latest request can be cancelled.
        subscription = api.getTagApps(page, pageSize, tag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(datas -> {
                    lv.refreshComplete();

                    if (page == 1) {
                        apps.clear();
                    }
                    apps.addAll(datas);

                    // The final state depends on whether the combined list is empty.
                    loadingLayout.showContentView();
                    if (apps.isEmpty()) {
                        loadingLayout.showEmptyView();
                    } else {
                        loadingLayout.showContentView();
                    }

                    // A short page means the end. With pageSize 15, page 1 returning 15 rows moves
                    // page to 2 and keeps load-more on; page 2 returning 7 shows no more and
                    // leaves page at 2. If page 1 itself returns 7, load-more is switched off
                    // altogether.
                    if (datas.size() < pageSize) {
                        if (page == 1) {
                            lv.setLoadingMoreEnabled(false);
                        } else {
                            lv.setLoadingMoreEnabled(true);
                            lv.noMoreLoading();
                        }
                    } else {
                        lv.setLoadingMoreEnabled(true);
                        lv.loadMoreReset();
                        page++;
                    }
                    adapter.notifyDataSetChanged();

                }, error -> {
                    error.printStackTrace();
                    lv.refreshComplete();
                    // The loading view is up only for the first load or a retry from the error or
                    // empty view, so those failures replace the screen with the error view.
                    if (loadingLayout.isShowLoadingView()) {
                        loadingLayout.showErrorView();
                    } else {
                        // A failed load-more leaves page unchanged and shows the footer error,
                        // whose retry is handled by onFooterErrorReloading.
                        if (page > 1) {
                            lv.loadMoreError();
                        } else {
                            // The old rows stay, so load-more goes on from where they end.
                            page = pageBeforeRefresh;
                            toastNetworkError();
                        }
                    }

                });
    }

    private class Adapter extends RecyclerView.Adapter<CommonAppViewHolder> {

        @Override
        public CommonAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Holders come from CommonAppViewHolder.create with the context rather than being
            // inflated into parent here.
            return CommonAppViewHolder.create(context);
        }

        @Override
        public void onBindViewHolder(CommonAppViewHolder holder, final int position) {
            final App app = apps.get(position);

            DownloadHelper.forgetHolder(holders, holder);
            // The status listener uses this URL-to-holder mapping to find the row; a later row
            // with the same URL replaces the earlier one.
            holders.put(app.getFileUrl(), new WeakReference<>(holder));

            final DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());

            // The last argument is false only for the final row.
            holder.bindApp(app, info, position != apps.size() - 1);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

    }

    /**
     * Caches each status by URL, even when no row shows that URL, then updates the mapped holder
     * if it is still reachable. Updates without file info, or those arriving while isScrolling is
     * true, are dropped.
     */
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo downloadStatusInfo) {
            if (downloadStatusInfo.info != null) {
                if (!isScrolling) {
                    downloadStatus.put(downloadStatusInfo.info.getUrl(), downloadStatusInfo);

                    if (adapter == null) return;

                    final WeakReference<CommonAppViewHolder> holderWeakReference = holders.get(downloadStatusInfo.info.getUrl());
                    if (holderWeakReference != null && holderWeakReference.get() != null) {
                        holderWeakReference.get().changeDownloadStatus(downloadStatusInfo);
                    }
                }
            }
        }
    };
}
