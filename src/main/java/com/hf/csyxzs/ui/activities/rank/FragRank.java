/*
 * Shows a ranked list of apps for a rank type and a game flag, and keeps each row's download
 * status current. init reads the arguments, wires the list, adapter and loading layout, and
 * registers a download listener that onDestroyView unregisters. onLazyLoad replaces the whole list
 * on every refresh, load-more or retry. Download events are cached by file URL and pushed to the
 * row holder mapped to that URL, a mapping onBindViewHolder keeps current as rows are recycled.
 */
package com.hf.csyxzs.ui.activities.rank;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.viewholders.RankAppViewHolder;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DownloadHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.FileDownloader;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FragRank extends LazyFrag {

    @Bind(R.id.lv) XRecyclerView lv;
    @Bind(R.id.loading_layout) LoadingLayout loading_layout;

    /**
     * Latest download status per file URL, read by onBindViewHolder so a row scrolled back into
     * view shows the last known state.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    /**
     * File URL to the holder showing it; weak references don't keep holders alive, so each lookup
     * checks get() for null.
     */
    private Map<String, WeakReference<RankAppViewHolder>> holders = new HashMap<>();

    private Adapter adapter;
    private List<App> apps = new ArrayList<>();

    private boolean isScrolling = false;

    String rankType;
    private boolean isGame = true;

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            if (info.info != null) {
                // While isScrolling is true the event is neither cached nor shown, so that status
                // is not seen until a later event arrives.
                if (!isScrolling) {
                    downloadStatus.put(info.info.getUrl(), info);
                    if (adapter!=null) {
                        WeakReference<RankAppViewHolder> holder = holders.get(info.info.getUrl());
                        if (holder != null && holder.get() != null) {
                            holder.get().changeDownloadStatus(info);
                        }
                    }
                }
            }
        }
    };



    void init() {
        // A missing is_game means games and a missing rank_type means all; both feed the request
        // in onLazyLoad.
        isGame = getArguments().getBoolean("is_game",true);
        rankType = getArguments().getString("rank_type","all");
        lv.setLayoutManager(new LinearLayoutManager(context));

        // Must stay paired with the unregister in onDestroyView, which removes this same listener
        // instance.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        loading_layout.getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view shows the spinner before retrying, while the error view below
                // retries without it.
                loading_layout.showLoadingView();
                onLazyLoad();
            }
        });
        loading_layout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLazyLoad();
            }
        });

        adapter = new Adapter();
        lv.setAdapter(adapter);
        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                onLazyLoad();
            }

            @Override
            public void onLoadMore() {
                // Load-more does not page: it resets the footer and refetches the full ranking,
                // which onLazyLoad then swaps in for the current list.
                lv.loadMoreReset();
                onLazyLoad();
            }

            @Override
            public void onFooterErrorReloading() {
                lv.loadMoreReset();
                onLazyLoad();
            }
        });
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
        // The game flag goes to the API as 1 or 0; results are observed on the main thread because
        // both callbacks touch views.
        api.getRank(rankType, isGame?1:0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<App>>() {
                    @Override
                    public void call(List<App> ar) {
                        lv.refreshComplete();
                        apps.clear();
                        apps.addAll(ar);
                        if(apps.isEmpty()){
                            loading_layout.showEmptyView();
                        }else {
                            adapter.notifyDataSetChanged();
                            loading_layout.showContentView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        lv.refreshComplete();
                        loading_layout.showErrorView();
                    }
                });
    }

    @Override
    public void onDestroyView() {
         FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroyView();
    }

    private class Adapter extends RecyclerView.Adapter<RankAppViewHolder> {

        @Override
        public RankAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return RankAppViewHolder.create(context);
        }

        @Override
        public void onBindViewHolder(RankAppViewHolder holder, int position) {
            App app = apps.get(position);
            DownloadHelper.forgetHolder(holders, holder);
            // Once forgetHolder has been given this recycled holder, the new app's URL is mapped
            // to it so status events for that URL reach this row.
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            // The third argument is true for every row but the last: with 5 apps, positions 0 to 3
            // pass true and 4 passes false; info is null if no event for the URL was seen.
            holder.bindApp(app, info, position != apps.size() - 1,position);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
