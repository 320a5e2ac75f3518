/*
 * Shows paged app collections from api.getSpecialCollections in a four-column grid, each
 * collection a section with a full-width header followed by one cell per app. init prepares the
 * loading, empty and error views, the grid, pull-to-refresh and load-more, and registers a
 * download status listener that onDestroyView unregisters. onLazyLoad fetches the current page; on
 * success it appends sections and advances page only when a full page arrived. Download statuses
 * are cached by file URL and pushed to whichever bound holder is kept for that URL, so a cell
 * bound later still starts with the latest status.
 */
package com.hf.csyxzs.ui.activities.recommend;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppSpecial;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.activities.main.ActSpecialApps_;
import com.hf.csyxzs.ui.viewholders.CommonAppGridViewHolder;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DisplayUtils;
import com.hf.csyxzs.utils.DownloadHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragTopic extends LazyFrag {
    @Bind(R.id.lv)
    XRecyclerView lv;
    @Bind(R.id.loading_layout)
    LoadingLayout loading_layout;

    /**
     * Collections loaded so far across pages; cleared when page 1 succeeds, and its size before
     * appending sets the index given to each new section.
     */
    private List<AppSpecial> list;
    private SectionedRecyclerViewAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Next page to request, starting at 1; advanced only after a full page succeeds, and reset to
     * 1 by init and pull-to-refresh.
     */
    private int page = 1;
    /**
     * A response with fewer items than this is taken as the last page.
     */
    private int pageSize = 8;
    /**
     * While true, status changes are dropped, neither cached nor forwarded.
     */
    private boolean isScrolling = false;
    /**
     * Maps a file URL to the holder currently showing it; weak references keep this map from
     * holding holders alive.
     */
    private HashMap<String, WeakReference<CommonAppGridViewHolder>> holders = new HashMap<>();
    /**
     * Latest status per file URL, so a holder bound later can start in the right state.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // Updates without file info are ignored.
            if (info.info != null && !isScrolling) {
                downloadStatus.put(info.info.getUrl(), info);

                if (adapter != null) {
                    WeakReference<CommonAppGridViewHolder> holder = holders.get(info.info.getUrl());
                    // The holder may already have been collected, so the reference is checked;
                    // with no live holder the status stays cached for the next bind.
                    if (holder != null && holder.get() != null) {
                        holder.get().changeDownloadStatus(info);
                    }
                }
            }
        }
    };

    /**
     * Must run after the views are bound, since it uses lv and loading_layout.
     */
    void init() {
        page = 1;
        list = new ArrayList<>();

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        // Tapping the empty or error view shows loading again and refetches the current page.
        loading_layout.getEmptyView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });
        loading_layout.getErrorView().setOnClickListener(v -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });

        lv.setLayoutManager(new GridLayoutManager(context, 4));
        // Headers take all 4 spans so each collection title sits on its own row; app items take 1,
        // giving four apps per row. The lookup reads adapter, which is assigned further down in
        // init.
        lv.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getSectionItemViewType(position)) {
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                        return 4;
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_ITEM_LOADED:
                    default:
                        return 1;
                }
            }
        });
        lv.setLoadingMoreEnabled(true);
        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes success replace everything instead of appending.
                page = 1;
                onLazyLoad();
            }

            @Override
            public void onLoadMore() {
                // Load-more requests the current page, which the last full page already advanced.
                onLazyLoad();
            }

            @Override
            public void onFooterErrorReloading() {
                // Retry after a footer error requests the same page again, since failure does not
                // advance it.
                onLazyLoad();
            }
        });

        adapter = new SectionedRecyclerViewAdapter();
        lv.setAdapter(adapter);

        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frag_recommend_topic;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onLazyLoad() {
        // Captured so a response whose page no longer matches, for example after a refresh reset
        // page to 1, is ignored.
        final int requestPage = page;
        api.getSpecialCollections(page, pageSize, new Callback<List<AppSpecial>>() {
            @Override
            public void success(List<AppSpecial> datas, Response response) {
                if (requestPage != page) return;
                lv.refreshComplete();
                // On the first page, old collections and sections are removed before the new ones
                // are added.
                if (page == 1) {
                    list.clear();
                    adapter.removeAllSections();
                }

                int oldPos = list.size();
                list.addAll(datas);

                // Index for each new section: 0 on an empty list, otherwise one below the old
                // size; with 8 loaded, the next page's sections get 7, 8, 9 and so on.
                int i = oldPos == 0 ? 0 : oldPos - 1;
                for (AppSpecial special : datas) {
                    adapter.addSection(new MySection(special, i));
                    i ++;
                }

                // With pageSize 8: 8 items keep load-more on and advance page; 5 items on page 1
                // turn load-more off, and on a later page mark the footer as having no more.
                if (datas.size() < pageSize) {
                    if (page == 1) {
                        lv.setLoadingMoreEnabled(false);
                    } else {
                        lv.noMoreLoading();
                    }
                } else {
                    lv.setLoadingMoreEnabled(true);
                    page ++;
                }

                // The empty view appears only when nothing is loaded and the loading view is still
                // up; otherwise content is shown.
                if (list.size() == 0 && loading_layout.isShowLoadingView()) {
                    loading_layout.showEmptyView();
                } else {
                    loading_layout.showContentView();
                }

                // A full refresh is used because sections may have been removed as well as added.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (requestPage != page) return;
                lv.refreshComplete();

                // Failure on page 1 replaces the screen with the error view; on later pages only
                // the footer shows the error, and its retry calls onLazyLoad.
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
        // Unregistered here so status changes stop reaching holders of a destroyed view.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroyView();
    }

    /**
     * One collection: a header plus one grid cell per app; position keeps the index computed in
     * success.
     */
    class MySection extends StatelessSection {
        private final AppSpecial special;
        private final int position;

        public MySection(AppSpecial special, int position) {
            super(R.layout.holder_speical_app_collection_header, R.layout.holder_common_app_grid);
            this.special = special;
            this.position = position;
        }

        @Override
        public int getContentItemsTotal() {
            // Counts app cells only; the header is not included.
            return special.getApps().size();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            SectionHolder sectionHolder = (SectionHolder) holder;

            sectionHolder.title.setText(special.getTitle());
            DisplayImageHelper.displayImage(special.getPicUrl(), sectionHolder.iv, DisplayImageHelper.specialList());

            // Both the all button and the picture open the screen listing this collection's apps.
            sectionHolder.all.setOnClickListener(v -> {
                ActSpecialApps_.intent(context).special(special).start();
            });
            sectionHolder.iv.setOnClickListener(v -> {
                ActSpecialApps_.intent(context).special(special).start();
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new SectionHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new CommonAppGridViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            App app = special.getApps().get(position);
            CommonAppGridViewHolder appHolder = (CommonAppGridViewHolder) holder;
            // Registered on every bind, with the holder's old URL dropped first, so status updates
            // reach only the holder that currently shows this URL.
            DownloadHelper.forgetHolder(holders, appHolder);
            holders.put(app.getFileUrl(), new WeakReference<CommonAppGridViewHolder>(appHolder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            appHolder.bindApp(app, info);
            // Tapping a cell opens that app's detail screen.
            holder.itemView.setOnClickListener(v -> {
                ActAppDetail_.intent(context).app(app).start();
            });
        }
    }

    /**
     * Header view holder that finds the title, all button and picture views once and sizes the
     * picture to the screen width.
     */
    private class SectionHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView all;
        ImageView iv;

        public SectionHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            all = (TextView) itemView.findViewById(R.id.btn_all);
            iv = (ImageView) itemView.findViewById(R.id.iv);

            // Picture height is 40% of screen width minus 20dp: on a 1080px-wide screen where
            // dip2px gives 60px, width is 1020 and height 408.
            int width = DimenProvider.getInstance().getScreenSize()[0] - DisplayUtils.dip2px(context, 20);
            int height = (int) (width * 0.4f);
            iv.getLayoutParams().height = height;
        }
    }
}
