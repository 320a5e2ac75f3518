/*
 * Shows app categories fetched from the api as one sectioned grid list, where each CrackCat
 * becomes a MySection with a full-width header and four app cells per row. initViews sets up the
 * layout, adapter and a FileDownloader listener, then calls getDatas. Its success callback
 * rebuilds every section through bindData and then chooses the empty or content view from the
 * refilled cats list. While cells are bound, holders and downloadStatus link the download listener
 * to visible cells, so a status change reaches a cell directly without refreshing the adapter; the
 * listener is removed in onDestroy.
 */
package com.hf.csyxzs.ui.activities.main;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.CrackCat;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.viewholders.CommonAppGridViewHolder;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DownloadHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.act_crack_app_collection)
public class ActCrackAppCollection extends BaseActivity {

    @ViewById
    LoadingLayout loading_layout;
    @ViewById
    XRecyclerView lv;

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }

    @AfterViews
    void initViews() {
        lv.setPullRefreshEnabled(false);

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        // The error and empty views retry the same way, going back to the loading view and then
        // sending a new request.
        loading_layout.getErrorView().setOnClickListener((v) -> {
            loading_layout.showLoadingView();
            getDatas();
        });
        loading_layout.getEmptyView().setOnClickListener((v) -> {
            loading_layout.showLoadingView();
            getDatas();
        });

        layoutManager = new GridLayoutManager(context, 4);
        lv.setLayoutManager(layoutManager);
        // Spans are counted against the grid's 4 columns: a header fills the whole row and every
        // other view type takes one cell, so a row holds up to four app cells. The lookup reads
        // the adapter field, which is assigned further down in this method.
        lv.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getSectionItemViewType(position)) {
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                        return 4;
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_ITEM_LOADED:
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_FOOTER:
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_LOADING:
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_FAILED:
                    default:
                        return 1;
                }
            }
        });

        cats = new ArrayList<>();
        adapter = new SectionedRecyclerViewAdapter();
        lv.setAdapter(adapter);
        // Paired with the unregister in onDestroy. Updates that arrive before any cell is bound
        // are still stored in downloadStatus.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        getDatas();
    }


    private void getDatas() {
        api.getCrackAppsCollection(new Callback<List<CrackCat>>() {
            @Override
            public void success(List<CrackCat> datas, Response response) {
                bindData(datas);
                // bindData has just refilled cats, so an empty list from the server shows the
                // empty view.
                if (cats == null || cats.isEmpty()) {
                    loading_layout.showEmptyView();
                } else {
                    loading_layout.showContentView();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loading_layout.showErrorView();
            }
        });
    }

    /**
     * Replaces rather than appends: the list and all sections are cleared first, so a retry never
     * duplicates categories. Sections follow server order, and i is each one's index; for example,
     * the third category gets position 2.
     */
    private void bindData(List<CrackCat> datas) {
        cats.clear();
        cats.addAll(datas);

        adapter.removeAllSections();
        int i = 0;
        for (CrackCat cat : cats) {
            adapter.addSection(new MySection(cat, i));
            i++;
        }
        // Notifies once, after all sections are in place, rather than once per added section.
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the last successful response and is null until initViews runs.
     */
    private List<CrackCat> cats;
    private GridLayoutManager layoutManager;
    private SectionedRecyclerViewAdapter adapter;

    /**
     * Holds the three header views of a section, looked up once when the holder is created.
     */
    private class SectionHolder extends RecyclerView.ViewHolder {
        TextView title, desc, all;

        public SectionHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
            all = (TextView) itemView.findViewById(R.id.btn_all);
        }
    }

    /**
     * Represents one category as a header built from the first layout, followed by one grid cell
     * per app in cat.getApps() built from the second layout.
     */
    private class MySection extends StatelessSection {
        private final CrackCat cat;
        private final int position;

        public MySection(CrackCat cat, int position) {
            super(R.layout.holder_crack_app_collection_header, R.layout.holder_common_app_grid);
            this.cat = cat;
            this.position = position;
        }

        @Override
        public int getContentItemsTotal() {
            // This count decides how many cells the adapter requests, so the offsets passed to
            // onBindItemViewHolder run from 0 to size minus one.
            return cat.getApps().size();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            SectionHolder sectionHolder = (SectionHolder) holder;
            sectionHolder.title.setText(cat.title);
            sectionHolder.desc.setText(cat.desc);
            // The "all" button opens ActCrackApps for this category, passing its id and title as
            // extras.
            sectionHolder.all.setOnClickListener((v) -> {
                ActCrackApps_.intent(context).catId(cat.id).name(cat.title).start();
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
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int offset) {
            // offset is counted within this section, not the whole list, so it indexes the
            // category's app list directly.
            final App app = cat.getApps().get(offset);
            CommonAppGridViewHolder appHolder = (CommonAppGridViewHolder) holder;

            // Maps the file URL to the holder most recently bound for that app, so download
            // progress can reach the visible cell. A recycled holder is listed under its new URL
            // only, and if two apps share a URL only the last one bound is kept.
            DownloadHelper.forgetHolder(holders, appHolder);
            holders.put(app.getFileUrl(), new WeakReference<>(appHolder));
            // The cached status lets a recycled or newly shown cell display progress that arrived
            // while it was off screen; null means no update has been seen for that URL.
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            appHolder.bindApp(app, info);

            appHolder.itemView.setOnClickListener((v) -> {
                ActAppDetail_.intent(context).app(app).start();
            });
        }
    }


    private boolean isScrolling = false;

    /**
     * Holders are held weakly so this map does not keep recycled or destroyed views alive, and the
     * listener skips a cleared reference.
     */
    private HashMap<String, WeakReference<CommonAppGridViewHolder>> holders = new HashMap<>();
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo status) {
            // Updates without file info are dropped. Otherwise the status is cached first and then
            // pushed to the mapped cell if it still exists; when no live cell exists, the cached
            // value is applied at the next bind.
            if (status.info != null && !isScrolling) {
                downloadStatus.put(status.info.getUrl(), status);
                if (adapter != null) {
                    WeakReference<CommonAppGridViewHolder> holder = holders.get(status.info.getUrl());
                    if (holder != null && holder.get() != null) {
                        holder.get().changeDownloadStatus(status);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later status updates from reaching this
        // activity's cells.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroy();
    }
}
