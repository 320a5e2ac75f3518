/*
 * Requests apps with the update_in_week filter, ordered by descending id, and shows them in a
 * pull-to-refresh list with one header per creation day. onLazyLoad fetches one page at a time,
 * and its callback passes the results to bindData. bindData fills the shared day map and adds
 * adapter sections that read their rows from that map. page holds the next page to request, and
 * pageBeforeRefresh lets a failed refresh put it back. A download listener caches each status by
 * file URL and pushes it to the holder last bound to that URL, and binding reads the cache so rows
 * start in the current state.
 */
package com.hf.csyxzs.ui.activities.recommend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragNewest extends LazyFrag {
    private boolean isGame = true;
    @Bind(R.id.lv)
    XRecyclerView lv;
    @Bind(R.id.loading_layout)
    LoadingLayout loading_layout;
    private SectionedRecyclerViewAdapter adapter;

    /**
     * Next page to request; it starts at 1 and moves forward only after a successful reply that is
     * not the last page.
     */
    private int page = 1;
    /**
     * The page value saved at pull-to-refresh, so that a failed refresh can put load-more back
     * where the shown rows end.
     */
    private int pageBeforeRefresh = 1;
    private int pageSize = 15;
    /**
     * Apps grouped by creation day, keyed by the same yyyy-MM-dd string that tags each adapter
     * section; the sections read their rows from here.
     */
    private Map<String, List<App>> sections = new HashMap<>();

    void initViews() {
        isGame = getArguments().getBoolean("is_game", true);
        page = 1;
        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();

        // Tapping the empty view or the error view shows the spinner again and reissues the
        // request for the current page value.
        loading_layout.getEmptyView().setOnClickListener((v) -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });
        loading_layout.getErrorView().setOnClickListener((v) -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });

        lv.setLoadingMoreEnabled(true);
        lv.setLayoutManager(new LinearLayoutManager(context));
        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for page 1, which drops all groups when it succeeds; the old page
                // is kept for the failure path.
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
        adapter = new SectionedRecyclerViewAdapter();
        lv.setAdapter(adapter);
        // Paired with the unregister call in onDestroyView.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
    }

    private boolean isScrolling = false;
    /**
     * Maps a file URL to the holder most recently bound to it; weak references leave holders free
     * to be collected.
     */
    private HashMap<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();
    /**
     * Latest status per file URL, kept so that a row bound later starts from the current download
     * state.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo fileInfo) {
            // Updates without file info are ignored, and while isScrolling is set neither the
            // cache nor any row changes.
            if (fileInfo.info != null && !isScrolling) {
                downloadStatus.put(fileInfo.info.getUrl(), fileInfo);
                if (adapter != null) {
                    // Only the holder last bound to this URL is updated; a holder recycled to
                    // another app leaves its old entry when it is bound again.
                    WeakReference<CommonAppViewHolder> reference = holders.get(fileInfo.info.getUrl());
                    if (reference != null && reference.get() != null) {
                        reference.get().changeDownloadStatus(fileInfo);
                    }
                }
            }
        }
    };

    private class SectionHolder extends RecyclerView.ViewHolder {
        TextView title;

        public SectionHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * One section per creation day: a header showing the day string, then that day's apps in the
     * order bindData added them.
     */
    private class MySection extends StatelessSection {
        private final String date;

        public MySection(String date) {
            super(R.layout.holder_newest_app_header, R.layout.holder_feature_app);
            this.date = date;
        }

        @Override
        public int getContentItemsTotal() {
            // Reads the live list from sections, so the count follows later bindData calls without
            // rebuilding the section.
            return sections.get(date).size();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            SectionHolder sectionHolder = (SectionHolder) holder;
            sectionHolder.title.setText(date);
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new SectionHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new CommonAppViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            App app = sections.get(date).get(position);
            CommonAppViewHolder appHolder = (CommonAppViewHolder) holder;
            DownloadHelper.forgetHolder(holders, appHolder);
            holders.put(app.getFileUrl(), new WeakReference<>(appHolder));
            DownloadStatusInfo status = downloadStatus.get(app.getFileUrl());
            // The cached status is null when no update for this URL has arrived yet; the third
            // argument is true for every row except the section's last.
            appHolder.bindApp(app, status, (position != sections.get(date).size() - 1));
        }
    }

    /**
     * Groups a page of apps by creation day, appending to an existing day list or starting a new
     * one, and adds an adapter section the first time a day appears. For example, three apps, two
     * from one day and one from the next, give two sections of two rows and one row.
     */
    private void bindData(List<App> datas) {
        if (page == 1) {
            sections.clear();
            adapter.removeAllSections();
        }
        for (App app : datas) {
            // The day string serves as both the map key and the section tag, so apps from a day
            // already shown that arrive on a later page join the existing section.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(app.getCreated());
            Log.d("date", app.getId() + ":" + date);
            if (!sections.containsKey(date)) {
                List<App> list = new ArrayList<>();
                list.add(app);
                sections.put(date, list);
            } else {
                List<App> list = sections.get(date);
                list.add(app);
            }
            Section section = adapter.getSection(date);
            if (section == null) {
                section = new MySection(date);
                adapter.addSection(date, section);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frag_recommend_newest;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public void onLazyLoad() {
        //本周更新
        Map<String, String> params = new HashMap<>();
        params.put("update_in_week", "1");
        params.put("ordering", "-id");
        // The same callback serves refresh, load-more and retry, telling them apart by the current
        // page value; a reply is dropped when page has moved since its request.
        final int requestPage = page;
        api.getApps(page, pageSize, params, new Callback<ApiPageResponse<App>>() {
            @Override
            public void success(ApiPageResponse<App> appApiPageResponse, Response response) {
                // For example, a load-more for page 3 that is still in flight when pull-to-refresh
                // sets page to 1 comes back with requestPage 3 and is ignored.
                if (requestPage != page) return;
                lv.refreshComplete();
                if (page == 1) {
                    sections.clear();
                    adapter.removeAllSections();
                }
                bindData(appApiPageResponse.getResults());
                adapter.notifyDataSetChanged();
                boolean isEnd = appApiPageResponse.isEnd();
                // Emptiness is judged on the grouped data after binding, so a page-1 reply with no
                // results shows the empty view.
                if (sections.size() == 0) {
                    loading_layout.showEmptyView();
                } else {
                    loading_layout.showContentView();
                }
                // With 40 apps and pageSize 15, pages 1 and 2 are not the end and advance page to
                // 2 and then 3. Page 3 brings 10 apps and is the end, so the footer shows no more
                // and page stays at 3. When page 1 is already the end, load-more is turned off
                // entirely.
                if (isEnd) {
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
            public void failure(RetrofitError error) {
                if (requestPage != page) return;
                lv.refreshComplete();
                // The spinner is up on the first load and after a tap on the empty or error view,
                // so a failure at that point shows the error view instead of a footer or a toast.
                if (loading_layout.isShowLoadingView()) {
                    loading_layout.showErrorView();
                } else {
                    if (page > 1) {
                        // A failed load-more leaves page unchanged, so the footer's retry asks for
                        // the same page again.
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
        // Undoes the registration made in initViews, so the listener stops updating this
        // fragment's holders.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroyView();
    }
}
