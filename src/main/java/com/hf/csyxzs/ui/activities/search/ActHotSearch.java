/*
 * Shows a ranked list of hot-search apps fetched from api.getSearchRanks(), each row carrying a
 * download button that follows live download progress. init wires the loading layout, the
 * pull-to-refresh list and the divider decoration, then starts the first fetch and registers a
 * download status listener that onDestroy removes. Status updates are keyed by download URL: each
 * one is cached in downloadStatus for later binds and pushed straight to the row whose holder is
 * currently stored under that URL in holders. getDatas replaces the whole list and clears holders,
 * so rows register again as they rebind.
 */
package com.hf.csyxzs.ui.activities.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.widgets.CircleDownloadView;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DownloadHelper;
import com.hf.csyxzs.utils.StringUtils;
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

@EActivity(R.layout.act_hot_search)
public class ActHotSearch extends BaseActivity {
    @ViewById(R.id.loading_layout)
    LoadingLayout loadingLayout;
    @ViewById(R.id.lv)
    XRecyclerView lv;
    private Adapter adapter;
    /**
     * Latest status per download URL, read in onBindViewHolder so a row coming into view starts
     * with current progress; entries are only ever added or overwritten.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    /**
     * Maps a file URL to the holder currently bound to that app, so a status callback can update
     * just that row.
     */
    private Map<String, WeakReference<ViewHolder>> holders = new HashMap<>();
    private List<App> apps = new ArrayList<>();
    /**
     * While true, status callbacks are dropped entirely, neither cached nor shown.
     */
    private boolean isScrolling = false;
    private boolean isHotSearchClicked = false;

    @AfterViews
    void init() {
        loadingLayout.makeDefaultViews();
        loadingLayout.showLoadingView();
        // Showing the loading view before refetching matters: the error handler in getDatas checks
        // isShowLoadingView to choose between the error view and a toast.
        loadingLayout.getErrorView().setOnClickListener(v -> {
            loadingLayout.showLoadingView();
            getDatas();
        });
        loadingLayout.getEmptyView().setOnClickListener(v -> {
            loadingLayout.showLoadingView();
            getDatas();
        });
        adapter = new Adapter();
        lv.setLayoutManager(new LinearLayoutManager(context));
        lv.setAdapter(adapter);
        // Pull-to-refresh reloads the full list; the ranks are fetched in one call, and the
        // load-more and footer callbacks do nothing.
        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getDatas();
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onFooterErrorReloading() {

            }
        });
        // Type -4 is the view type XRecyclerView gives its header rows. Both they and the app rows
        // (type 0) use the 5dp divider.
        RecyclerView.ItemDecoration decoration = ItemDecorations.vertical(context).type(-4, R.drawable.shape_list_divider_5dp).type(0, R.drawable.shape_list_divider_5dp).create();
        lv.addItemDecoration(decoration);
        getDatas();
        // The listener is unregistered in onDestroy.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
    }

    private void getDatas() {
        // Results are observed on the main thread, where the views and maps are touched. holders
        // is cleared before notifyDataSetChanged because the old URL-to-holder pairs no longer
        // match the new positions.
        api.getSearchRanks().observeOn(AndroidSchedulers.mainThread()).subscribe(ar -> {
            lv.refreshComplete();
            apps.clear();
            apps.addAll(ar);
            holders.clear();
            adapter.notifyDataSetChanged();
            loadingLayout.showContentView();
            // The content view is shown first and then replaced by the empty view when the server
            // returned no apps.
            if (apps.size() == 0) {
                loadingLayout.showEmptyView();
            }
        }, error -> {
            lv.refreshComplete();
            // A failure on the first load (loading view still up) shows the error view; a failure
            // after content is shown, such as a failed pull-to-refresh, keeps the current list and
            // only toasts.
            if (loadingLayout.isShowLoadingView()) {
                loadingLayout.showErrorView();
            } else {
                toastNetworkError();
            }
        });
    }

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onStatusChange(DownloadStatusInfo downloadStatusInfo) {
            // The URL inside info is the key for both maps, so a callback without it cannot be
            // matched.
            if (downloadStatusInfo.info==null){
                return;
            }
            if(!isScrolling){
                // Cached before the adapter and holder checks, so a row that is off screen still
                // picks up this status on its next bind.
                downloadStatus.put(downloadStatusInfo.info.getUrl(), downloadStatusInfo);
                if(adapter==null){
                    return;
                }
                WeakReference<ViewHolder> holder = holders.get(downloadStatusInfo.info.getUrl());
                // No holder, or one already collected, means the row is not bound now; the cached
                // status covers it later.
                if(holder==null || holder.get()==null){
                    return;
                }
                holder.get().changeDownloadStatus(downloadStatusInfo);
            }
        }
    };

    private class ViewHolder extends RecyclerView.ViewHolder{
        // colours for ranks 1-3, the last one is used for all lower ranks
        private int[] RANK_COLORS=new int[]{0xfff74448,0xfff7a510,0xff037aff,0xff000000};
        private TextView tvRank;
        private TextView tvRankName;
        private TextView tvSearchs;
        private App app;
        private int appId;
        public CircleDownloadView btnDownload;
        public TextView title;
        public TextView desc;
        public TextView downloads;
        public TextView size;
        public ImageView iv;
        public ViewHolder(View view) {
            super(view);
            tvRank=(TextView)view.findViewById(R.id.tv_rank);
            tvRankName=(TextView)view.findViewById(R.id.tv_rank_name);
            tvSearchs=(TextView)view.findViewById(R.id.tv_searchs);
            btnDownload=(CircleDownloadView)itemView.findViewById(R.id.btn_download);
            title=(TextView)itemView.findViewById(R.id.tv_title);
            desc=(TextView) itemView.findViewById(R.id.tv_desc);
            downloads=(TextView)itemView.findViewById(R.id.tv_downloads);
            size=(TextView)itemView.findViewById(R.id.tv_filesize);
            iv=(ImageView)itemView.findViewById(R.id.iv);
        }

        /**
         * The download button and icon are refreshed on every bind, even when the app id is
         * unchanged.
         */
        public void bindApp(App app,DownloadStatusInfo downloadStatusInfo, boolean showDivider,int position){
            this.app=app;
            // Text fields are only rewritten when the holder is rebound to a different app id, so
            // a rebind of the same app skips the setText calls.
            if (appId!=app.getId()) {
                this.appId=app.getId();
                title.setText(app.getName());
                desc.setText(app.getShortDesc());
                downloads.setText(StringUtils.formatDownloads(app.getDownloads()) + "次下载");
                size.setText(app.getFileSizeStr());
                tvRankName.setText(app.getName());
                tvSearchs.setText(app.getSearchs()+"人搜索");
            }
            btnDownload.setApp(app,downloadStatusInfo);
            DisplayImageHelper.displayImage(app.getPicUrl(),iv,DisplayImageHelper.appList());
            // Rows 0-2 (ranks 1-3) get their own colour and every later row clamps to index 3. For
            // example, position 7 gives colorIndex=3.
            int colorIndex=position<3?position:3;
            // The shown rank is position plus one, so position 0 reads "1" in the first colour.
            tvRank.setText(""+(position+1));
            tvRank.setTextColor(RANK_COLORS[colorIndex]);
        }

        /**
         * Before the first bindApp, app is null and the update is ignored; the cached status is
         * applied when the row binds.
         */
        public void changeDownloadStatus(DownloadStatusInfo downloadStatusInfo) {
            if(app!=null){
                btnDownload.setApp(app,downloadStatusInfo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered in init so status callbacks stop reaching this
        // activity's holders after it is destroyed.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroy();
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.holder_hot_search_item,parent,false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final App app=apps.get(position);
            // Holders are keyed by file URL so download callbacks can find the visible row. The
            // reference is weak so the map does not keep recycled holders alive. A recycled holder
            // is taken off its old URL first.
            DownloadHelper.forgetHolder(holders, holder);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo downloadStatusInfo=downloadStatus.get(app.getFileUrl());
            // The showDivider argument is true for every row except the last.
            holder.bindApp(app,downloadStatusInfo,position!=apps.size()-1,position);
            // The click opens the detail page for the app captured at this bind, so a recycled row
            // always opens its current app.
            holder.itemView.setOnClickListener(v->{
                ActAppDetail_.intent(context).app(app).start();
            });
        }


        @Override
        public int getItemCount() {
            // Guards against a null list, reporting zero rows.
            return apps==null?0:apps.size();
        }
    }

    @Click(R.id.rl_back)
    void back(){
        finish();
    }
}
