/*
 * Shows a feature list for games or, depending on the is_game argument, for non-games: an ad pager
 * and shortcut buttons as the list header, then one section per feature category. Loading starts
 * in onLazyLoad, which fetches ads and categories together while no ads are held and only
 * categories once they are. It then rebuilds the sections through bindData and switches the
 * loading layout to content or error. Download progress arrives through a status listener, is
 * cached per file URL, and is pushed to whichever row holder the holders map links to that URL.
 * initViews registers a download listener, a status listener and EventBus, and onDestroyView
 * unregisters all three and cancels the combined request.
 */
package com.hf.csyxzs.ui.activities.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AD;
import com.hf.csyxzs.bean.FeatureApp;
import com.hf.csyxzs.bean.FeatureCategory;
import com.hf.csyxzs.common.ActWebHtml;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.event.PackageChangeEvent;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.activities.main.ActAppOpenTime_;
import com.hf.csyxzs.ui.activities.main.ActBtApps_;
import com.hf.csyxzs.ui.activities.main.ActCrackAppCollection_;
import com.hf.csyxzs.ui.activities.main.ActSingleApps_;
import com.hf.csyxzs.ui.activities.search.ActHotSearch_;
import com.hf.csyxzs.ui.viewholders.CommonAppViewHolder;
import com.hf.csyxzs.ui.widgets.CircleDownloadView;
import com.hf.csyxzs.ui.widgets.SimpleLoadingListener;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.BitmapUtils;
import com.hf.csyxzs.utils.DisplayUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;

import de.greenrobot.event.EventBus;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Log;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class FragFeatured extends LazyFrag implements OnDownloadFileChangeListener {
    @Bind(R.id.loading_layout)
    LoadingLayout loading_layout;
    @Bind(R.id.lv)
    XRecyclerView lv;

    /**
     * Holds one Section per category from the last bindData; it is emptied and rebuilt on each
     * load.
     */
    private SectionedRecyclerViewAdapter adapter;
    /**
     * Copy of the last category list passed to bindData.
     */
    private List<FeatureCategory> cats;
    private FeatureHeader2 header2;
    /**
     * Selects which ad and feature queries run and whether the header buttons show; defaults to
     * games.
     */
    private boolean isGame = true;
    /**
     * Keyed by app file URL; each bind overwrites the entry and drops the holder's old one, so a
     * URL maps to the holder that now shows it.
     */
    private Map<String, CommonAppViewHolder> holders = new HashMap<>();
    /**
     * True while the list is flinging or dragging.
     */
    private boolean isScrolling = false;
    /**
     * Empty until a combined load delivers ads; its size picks the path in onLazyLoad, and each
     * pager adapter reads it on every call.
     */
    private List<AD> adList = new ArrayList<>();
    /**
     * Only the combined ad-and-feature request is kept, so only that one is cancelled in
     * onDestroyView.
     */
    private Subscription subscription;

    /**
     * Builds the list, header and loading states and registers listeners; onLazyLoad relies on lv,
     * adapter and header2 being set here.
     */
    void initViews() {
        // Must run before FeatureHeader2 is built, because its constructor reads isGame to show or
        // hide the shortcut buttons.
        isGame = getArguments().getBoolean("is_game", true);
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        header2 = new FeatureHeader2(context);
        header2.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lv.addHeaderView(header2);
        loading_layout.makeDefaultViews();
        // Loading stays up until a load result replaces it with content or error.
        loading_layout.showLoadingView();
        // Tapping the empty or error view shows loading again and reruns onLazyLoad; the error
        // view below does the same.
        loading_layout.getEmptyView().setOnClickListener(view -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });
        loading_layout.getErrorView().setOnClickListener(view -> {
            loading_layout.showLoadingView();
            onLazyLoad();
        });

        cats = new ArrayList<>();

        adapter = new SectionedRecyclerViewAdapter();
        lv.setAdapter(adapter);

        // Both listeners are unregistered in onDestroyView.
        FileDownloader.registerDownloadFileChangeListener(this);
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, dragging or settling, counts as scrolling.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        // Pull-to-refresh reruns onLazyLoad; every result path calls refreshComplete to end the
        // refresh indicator.
        lv.setLoadingListener(new SimpleLoadingListener() {
            @Override
            public void onRefresh() {
                onLazyLoad();
            }
        });

        // Registered after adapter exists, so a PackageChangeEvent can't reach a null adapter.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread for each package change; notifyDataSetChanged rebinds every row, so
     * each app row runs bindApp again with its cached status.
     */
    public void onEventMainThread(PackageChangeEvent event) {
        adapter.notifyDataSetChanged();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.frag_recommend_featured;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public void onLazyLoad() {
        // Ads already loaded: only reload the feature categories
        if (adList.size() > 0) {
            // Passes 1 for games and 0 otherwise, the same value the combined path sends for
            // features.
            api.getFeatures(isGame ? 1 : 0, new Callback<List<FeatureCategory>>() {
                @Override
                public void success(List<FeatureCategory> cats, Response response) {
                    lv.refreshComplete();
                    bindData(cats);
                    loading_layout.showContentView();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    lv.refreshComplete();
                    // A failed first load, with the loading view still up, shows the error view; a
                    // failed pull-to-refresh keeps the shown content and only toasts.
                    if (loading_layout.isShowLoadingView()) {
                        loading_layout.showErrorView();
                    } else {
                        toastNetworkError();
                    }
                }
            });
        } else {
            // combineLatest waits until both sources have emitted, then packs their latest values
            // into an Object array with the ads at index 0 and the categories at index 1. If
            // either source fails, the error handler shows the error view, even over content.
            subscription = Observable.combineLatest(
                    api.getADList(isGame ? 10 : 20),
                    api.getFeatures(isGame ? 1 : 0),
                    (ads, featureCategories) -> new Object[]{ads, featureCategories})
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ar -> {
                        lv.refreshComplete();
                        // A null ad list leaves adList empty as it was, so the next load fetches
                        // ads again through this path.
                        if (ar != null && ar[0] != null) adList = (List<AD>) ar[0];
                        // A fresh pager adapter makes the pager read the new adList, and
                        // auto-scroll restarts.
                        header2.resetAdapter();
                        bindData((List<FeatureCategory>) ar[1]);
                        loading_layout.showContentView();
                    }, throwable -> {
                        lv.refreshComplete();
                        loading_layout.showErrorView();
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Mirrors the three registrations in initViews, so EventBus and the download manager stop
        // calling into this fragment once its views are gone.
        EventBus.getDefault().unregister(this);
        FileDownloader.unregisterDownloadFileChangeListener(this);
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Replaces all sections with one per category, numbered from 0 so that only the first section
     * hides its header divider. An empty list leaves just the list header. holders is not cleared;
     * each later bind moves a holder to its new URL.
     */
    private void bindData(List<FeatureCategory> datas) {
        cats.clear();
        cats.addAll(datas);
        adapter.removeAllSections();
        int i = 0;
        for (FeatureCategory cat : datas)
            adapter.addSection(new Section(cat, i++));
        adapter.notifyDataSetChanged();

    }

    /**
     * Latest status per file URL, kept for rows off screen as well, so a row bound later starts
     * from it.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // Updates without file info are dropped; the others are stored and shown, also while
            // scrolling, so no row keeps an older status.
            if (info.info == null) return;
            downloadStatus.put(info.info.getUrl(), info);
            if (adapter != null) {
                // Only a row currently mapped to this URL is updated; any other row picks the
                // status up from downloadStatus when it is next bound.
                CommonAppViewHolder holder = holders.get(info.info.getUrl());
                if (holder != null) {
                    // The time changeDownloadStatus takes, in milliseconds, is logged under the
                    // CommonAppViewHolder tag.
                    long startChange = System.currentTimeMillis();
                    holder.changeDownloadStatus(info);
                    Log.d("CommonAppViewHolder", "changeDownloadStatus: " + (System.currentTimeMillis() - startChange));
                }
            }
        }
    };

    @Override
    public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {

    }

    @Override
    public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {

    }

    /**
     * One category: a header row from holder_feature_header, then one app row per feature from
     * holder_feature_app; position is the section's index from the loop in bindData.
     */
    private class Section extends StatelessSection {
        private final FeatureCategory cat;
        private final int position;

        public Section(FeatureCategory cat, int position) {
            super(R.layout.holder_feature_header, R.layout.holder_feature_app);
            this.cat = cat;
            this.position = position;
        }

        @Override
        public int getContentItemsTotal() {
            return cat.getFeatures().size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new CommonAppViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            CommonAppViewHolder appHolder = (CommonAppViewHolder) holder;
            FeatureApp feature = cat.getFeatures().get(position);
            // Removing the holder's old entry first means a recycled holder is never linked to two
            // URLs; if another holder already had this URL, put hands the URL to this one.
            holders.values().remove(appHolder);
            holders.put(feature.app.getFileUrl(), appHolder);
            DownloadStatusInfo info = downloadStatus.get(feature.app.getFileUrl());
            // Only the last item gets true: with three features, item 2 does and items 0 and 1
            // don't.
            appHolder.bindApp(feature.app, info, feature.picUrl, position == getContentItemsTotal() - 1);
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new SectionViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            SectionViewHolder header = (SectionViewHolder) holder;
            // The title gets a rounded background with 5 dp corners in the category's color; a
            // titleBgColor that Color.parseColor can't read throws IllegalArgumentException.
            Drawable bg = BitmapUtils.makeRoundCornerDrawable(DisplayUtils.dip2px(getActivity(), 5), Color.parseColor(cat.titleBgColor));
            header.title.setBackgroundDrawable(bg);
            header.title.setText(cat.title);
            header.desc.setText(cat.desc);
            // Section 0 sits directly under the list header, so it is the only one that hides its
            // divider.
            header.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;
        View divider;

        public SectionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ViewGroup vgApp;
        ImageView ivBig;
        CircleDownloadView btnDownload;
        TextView title;
        TextView desc;
        TextView downloads;
        TextView size;
        ImageView iv;
        View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            vgApp = (ViewGroup) itemView.findViewById(R.id.fl_app);
            ivBig = (ImageView) itemView.findViewById(R.id.iv_big);
            btnDownload = (CircleDownloadView) itemView.findViewById(R.id.btn_download);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
            downloads = (TextView) itemView.findViewById(R.id.tv_downloads);
            size = (TextView) itemView.findViewById(R.id.tv_filesize);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            divider = itemView.findViewById(R.id.divider);

            ivBig.getLayoutParams().height = (int) (DimenProvider.getInstance().getScreenSize()[0] / 2.8);
        }
    }

    /**
     * Pages through adList; because the field is read on each call, a replaced list shows once
     * resetAdapter installs a new adapter.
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
            iv.setOnClickListener(view -> {
                // An ad with a positive appId opens that app's detail screen; any other ad opens a
                // web page, passing the ad's url and title as extras.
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
     * List header holding a notice area, the infinite ad pager and, for games only, a row of
     * shortcut buttons that each open one screen.
     */
    public class FeatureHeader2 extends LinearLayout {

        @Bind(R.id.ll_notice)
        ViewGroup ll_notice;
        @Bind(R.id.pager)
        InfiniteViewPager pager;
        @Bind(R.id.ll_buttons)
        ViewGroup llButtons;

        public FeatureHeader2(Context context) {
            this(context, null);
        }

        public FeatureHeader2(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Inflates into this view; the binding must come next so that pager and llButtons are
            // set before the code below uses them.
            LayoutInflater.from(context).inflate(R.layout.view_main_recommend_header2, this, true);
            ButterKnife.bind(this);

            int[] wh = BitmapUtils.getDrawableWH(context, R.drawable.load_banner);
            // The pager height is the second value from getDrawableWH for the load_banner
            // drawable.
            pager.getLayoutParams().height = wh[1];
            pager.setAdapter(new ADPagerAdapter());
            pager.setAutoScrollTime(5000);

            llButtons.setVisibility(isGame ? View.VISIBLE : View.GONE);
            if (llButtons.getVisibility() == View.VISIBLE) {
                // Five buttons share the screen width with equal margins
                int padding = DisplayUtils.dip2px(context, 10);
                // Six paddings are taken from the first screen dimension and the rest is split
                // five ways: with 1080 px and a 30 px padding, (1080 − 180) / 5 = 180. The loop
                // gives every child, however many there are, that width and a left margin equal to
                // padding.
                int width = (int) ((DimenProvider.getInstance().getScreenSize()[0] - padding * 6) / 5.0f);
                for (int i = 0; i < llButtons.getChildCount(); i++) {
                    View child = llButtons.getChildAt(i);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    lp.leftMargin = padding;
                    lp.width = width;
                    child.setLayoutParams(lp);
                }
            }
        }

        /**
         * Called after ads load: the new adapter makes the pager read the current adList, then
         * auto-scroll restarts.
         */
        public void resetAdapter() {
            pager.setAdapter(new ADPagerAdapter());
            pager.startAutoScroll();
        }

        /**
         * The five click handlers are attached by the view binder through debouncing listeners,
         * and each starts one activity from the header's context.
         */
        @OnClick(R.id.btn_recent)
        void recent() {
            getContext().startActivity(new Intent(getContext(), ActAppOpenTime_.class));
        }

        @OnClick(R.id.btn_bt)
        void bt() {
            ActBtApps_.intent(getContext()).start();
        }

        @OnClick(R.id.btn_crack)
        void crack() {
            ActCrackAppCollection_.intent(getContext()).start();
        }

        @OnClick(R.id.btn_single)
        void single() {
            ActSingleApps_.intent(getContext()).start();
        }

        @OnClick(R.id.btn_search)
        void search() {
            ActHotSearch_.intent(getContext()).start();
        }

    }

    private class AdHeader extends FrameLayout {
        public AdHeader(Context context) {
            super(context);
        }
    }

}
