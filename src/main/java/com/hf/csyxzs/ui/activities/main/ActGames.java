/*
 * Shows a paged list of game apps under an auto-scrolling ad banner, with pull-to-refresh,
 * load-more and loading, empty and error states. Every load goes through getData. While no ads are
 * held, it fetches ads and the app page together; otherwise it fetches only the page, and
 * bindDatas appends the results and advances the page. The loading listener, the retry clicks and
 * the callbacks all share page, pageBeforeRefresh and adList. FileDownloader status events are
 * cached by file URL and pushed straight to the row showing that URL. The listener is registered
 * in init and removed in onDestroy.
 */
package com.hf.csyxzs.ui.activities.main;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.AD;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.common.ActWebHtml;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.viewholders.CommonAppViewHolder;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.BitmapUtils;
import com.hf.csyxzs.utils.DownloadHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_games)
public class ActGames extends BaseActivity {

    @ViewById(R.id.lv)
    XRecyclerView lv;

    private List<AD> adList;

    private Adapter adapter;
    private FeatureHeader2 header;
    @ViewById(R.id.loading_layout)
    LoadingLayout loading_layout;

    /**
     * Latest download status per file URL, read when a row is bound so a rebound row shows
     * progress it missed while off screen.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();

    private List<App> apps = new ArrayList<>();
    private boolean isScrolling = false;

    /**
     * The loading view is shown before the first request on purpose: the failure paths treat a
     * visible loading view as a first load and swap in the error view.
     */
    @AfterViews
    void init() {
        adList = new ArrayList<>();
        lv.setLayoutManager(new LinearLayoutManager(context));
        header = new FeatureHeader2(context);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lv.addHeaderView(header);
        lv.setLoadingMoreEnabled(true);
        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Saved so a failed refresh can put page back and load-more keeps following the
                // rows still on screen.
                pageBeforeRefresh = page;
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Requests the page already advanced by the last successful bindDatas.
                getData();
            }

            @Override
            public void onFooterErrorReloading() {
                getData();
            }
        });
        // Registered before the adapter exists, which is why the listener checks the adapter for
        // null.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        // Retry from the empty or error view starts over at page 1 and shows the loading view
        // again, so a failure lands on the error view once more.
        loading_layout.getEmptyView().setOnClickListener(v -> {
            page = 1;
            loading_layout.showLoadingView();
            getData();
        });
        loading_layout.getErrorView().setOnClickListener(v -> {
            page = 1;
            loading_layout.showLoadingView();
            getData();
        });
        adapter = new Adapter();
        lv.setAdapter(adapter);
        getData();
    }

    /**
     * Next page to request, starting at 1; only bindDatas advances it, and only after a full page.
     */
    private int page = 1;
    private int pageBeforeRefresh = 1;
    private int pageSize = 15;

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("is_game", "1");
        params.put("ordering", "-updated,-id");
        // A reply is dropped when page has moved since its request, so a load-more still pending
        // when a refresh starts is not taken for page 1.
        final int requestPage = page;
        // 广告已加载时只请求应用列表, 否则同时请求广告和应用列表
        if (adList.size() > 0) {
            api.getApps(page, pageSize, params, new Callback<ApiPageResponse<App>>() {
                @Override
                public void success( ApiPageResponse<App> ar, Response response) {
                    if (requestPage != page) return;
                    bindDatas(ar);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (requestPage != page) return;
                    lv.refreshComplete();
                    // Three failure cases: a first load shows the error view; a load-more puts a
                    // reload footer on the list, which calls onFooterErrorReloading; a failed
                    // refresh keeps the old rows and toasts.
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
        } else {
            // combineLatest emits only after both the ad list and the app page have arrived, so
            // the banner and the first rows are bound together. If the ads come back empty, the
            // next call fetches them again.
            Observable.combineLatest(api.getADList(30), api.getAppsAsync(page, pageSize, params), (ads, appPage) -> {
                return new Object[]{ads, appPage};
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(ar -> {
                if (requestPage != page) return;
                lv.refreshComplete();
                adList = (List<AD>) ar[0];
                // The pager gets a fresh adapter because adList was replaced, and the old
                // adapter's count no longer matches.
                header.resetAdapter();
                bindDatas((ApiPageResponse<App>) ar[1]);
            }, throwable -> {
                if (requestPage != page) return;
                lv.refreshComplete();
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
            });
        }
    }

    /**
     * Builds a new full-bleed ImageView for each banner page. A click opens the app detail when
     * the ad has a positive appId, otherwise a web page with the ad's url and title.
     */
    class ADPagerAdapter extends InfinitePagerAdapter {
        @Override
        public int getItemCount() {
            return adList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            final AD ad = adList.get(position);
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setOnClickListener(v -> {
                if (ad.appId > 0) {
                    ActAppDetail_.intent(context).appId(ad.appId).start();
                } else {
                    Intent it = new Intent(context, ActWebHtml.class);
                    it.putExtra("url", ad.url);
                    it.putExtra("title", ad.title);
                    startActivity(it);
                }
            });
            DisplayImageHelper.displayImage(ad.picUrl, iv, DisplayImageHelper.adList());
            return iv;
        }
    }

    /**
     * List header holding the ad banner; it is built in init before the adapter is set.
     */
    public class FeatureHeader2 extends LinearLayout {

        @Bind(R.id.ll_buttons)
        ViewGroup llButtons;
        @Bind(R.id.ll_notice)
        ViewGroup ll_notice;
        @Bind(R.id.pager)
        InfiniteViewPager pager;

        public FeatureHeader2(android.content.Context context) {
            this(context, null);
        }

        public FeatureHeader2(android.content.Context context, android.util.AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.view_main_recommend_header2, this, true);
            ButterKnife.bind(this);

            // Only the banner is shown; the notice and button rows stay hidden.
            ll_notice.setVisibility(GONE);
            llButtons.setVisibility(GONE);

            // The pager height is taken from the load_banner drawable, so the banner keeps that
            // height before any ad image loads.
            int[] wh = BitmapUtils.getDrawableWH(context, R.drawable.load_banner);
            pager.getLayoutParams().height = wh[1];
            pager.setAdapter(new ADPagerAdapter());
            pager.setAutoScrollTime(2500);
        }

        /**
         * Called after adList changes so the pager rebuilds its pages from the new list, then
         * resumes auto-scrolling.
         */
        public void resetAdapter() {
            pager.setAdapter(new ADPagerAdapter());
            pager.startAutoScroll();
        }
    }

    /**
     * With pageSize 15: page 1 returns 15 rows, so load-more is enabled and page becomes 2. Page 2
     * then returns 7 rows, so the footer shows no more data and page stays 2. If page 1 itself
     * returns 7, load-more is turned off entirely.
     */
    private void bindDatas(ApiPageResponse<App> ar) {
        lv.refreshComplete();
        if (page == 1) {
            // Page 1 is a first load or a refresh, so its rows replace the old ones instead of
            // being appended.
            apps.clear();
        }
        apps.addAll(ar.getResults());
        adapter.notifyDataSetChanged();
        // The empty view carries the retry click set in init.
        if (apps.isEmpty()) {
            loading_layout.showEmptyView();
        } else {
            loading_layout.showContentView();
        }
        if (ar.getResults().size() < pageSize) {//没有更多数据
            if (page == 1) {
                lv.setLoadingMoreEnabled(false);
            } else {
                lv.noMoreLoading();
            }
        } else {
            lv.setLoadingMoreEnabled(true);
            page++;
        }
    }

    private class Adapter extends RecyclerView.Adapter<CommonAppViewHolder> {

        @Override
        public CommonAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonAppViewHolder.create(context);
        }

        @Override
        public void onBindViewHolder(CommonAppViewHolder holder, int position) {
            App app = apps.get(position);
            // Holders are keyed by file URL so download callbacks can update the visible row
            // directly; the weak reference lets recycled holders be collected, and a recycled
            // holder is dropped from its old URL and put under the new one.
            DownloadHelper.forgetHolder(holders, holder);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            // The last argument is true for every row except the last one.
            holder.bindApp(app, info, position != apps.size() - 1);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    /**
     * Updates the matching row in place instead of notifying the adapter. Events without a file
     * info are ignored, and the status is cached even when no live holder shows that URL.
     */
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            if (info.info != null && !isScrolling) {
                downloadStatus.put(info.info.getUrl(), info);
                if (adapter != null) {
                    WeakReference<CommonAppViewHolder> holder = holders.get(info.info.getUrl());
                    if (holder != null && holder.get() != null) {
                        holder.get().changeDownloadStatus(info);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistered before super so no further status events reach this activity's holders
        // after it is destroyed.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroy();
    }
}
