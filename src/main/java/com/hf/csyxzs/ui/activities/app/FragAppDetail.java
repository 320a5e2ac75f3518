/*
 * Shows one app's details. init reads the App passed in the arguments, fills the header texts, tag
 * chips and related-apps grid, and then binds the detail UI either at once or after fetching the
 * full record when the passed App has no images. bindDetailUI fills the description and screenshot
 * pager, then requests the related apps, which bindInstallApps and random slice into at most four
 * visible entries held in apps. A download status listener, registered in init and removed in
 * onDestroyView, caches each status by file URL and pushes it into the grid holder currently
 * mapped to that URL.
 */
package com.hf.csyxzs.ui.activities.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.hf.csyxzs.R;
import com.hf.csyxzs.adapter.AppDetailImagePageAdapter;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.viewholders.CommonAppInstallGridViewHolder;
import com.hf.csyxzs.ui.widgets.FlowLayout;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DisplayUtils;
import com.hf.csyxzs.utils.DownloadHelper;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
    App 详情页面
 */
public class FragAppDetail extends LazyFrag {

    /*  更新内容  */
    private ExpandableTextView etvUpdate;
    /*  描述  */
    private ExpandableTextView etvDesc;

    private TextView tvUpdateContent;

    private TextView tvDesc;

    /*  上次更新日期  */
    @Bind(R.id.tv_update_time)
    TextView tv_update_time;

    /*  App作者  */
    @Bind(R.id.tv_author)
    TextView tv_author;

    /*  App 版本号  */
    @Bind(R.id.tv_version_name)
    TextView tvVersionName;
    /*  标签  */
    @Bind(R.id.tagview)
    FlowLayout tagview;

    /*  App 图片  */
    @Bind(R.id.pager)
    ViewPager pager;

    /*  图片的适配器  */
    private AppDetailImagePageAdapter adapter;

    /*  这里是其他App的加载布局  */
    @Bind(R.id.install_loading_layout)
    LoadingLayout installLoadingLayout;

    private Adapter appAdapter;

    private List<App> apps;        // 这里是当前应该呈现的App。

    private List<App> installApps;     // 这里是所有的App

    @Bind(R.id.install_recycler_view)
    RecyclerView installRecyclerView;

    /*  App 加载布局  */
    @Bind(R.id.loading_layout)
    LoadingLayout loading_layout;

    App app;

    void init() {
        app = (App)getArguments().getSerializable("app");

        // 初始化更新内容。
        tvUpdateContent = (TextView) loading_layout.findViewById(R.id.include_expand_textview_update)
                                        .findViewById(R.id.expandable_text);
        // 初始化简介。
        tvDesc = (TextView) loading_layout.findViewById(R.id.include_expand_textview_detail)
                                .findViewById(R.id.expandable_text);
        // 初始化“更新内容”的标题
        TextView headerUpdate = (TextView)loading_layout.findViewById(R.id.include_expand_textview_update)
                                .findViewById(R.id.tv_header);
        // 初始化简介的标题。
        TextView headerDesc = (TextView)loading_layout.findViewById(R.id.include_expand_textview_detail)
                                .findViewById(R.id.tv_header);

        // 为相关的简介标题，更新内容标题设置标题名称
        headerDesc.setText("详情介绍");
        headerUpdate.setText("更新内容");

        // 初始化更新内容的布局。
        etvUpdate = (ExpandableTextView)loading_layout.findViewById(R.id.include_expand_textview_update);
        // 初始化简介布局
        etvDesc = (ExpandableTextView)loading_layout.findViewById(R.id.include_expand_textview_detail);

        // Both the expandable containers and their inner text views get the raw text here;
        // bindDetailUI later replaces the description with its HTML-rendered form.
        etvDesc.setText(app.getDesc());
        etvUpdate.setText(app.getUpdateContent());

        // 为其中的文字，设置文字内容。
        tvDesc.setText(app.getDesc());
        tvUpdateContent.setText(app.getUpdateContent());

        // The APK update time is preferred and the creation date is the fallback, both formatted
        // as year-month-day; with neither, the field keeps its layout text.
        if (app.getApkUpdateTime() != null) {
            tv_update_time.setText("更新：" + new SimpleDateFormat("yyyy-MM-dd").format(app.getApkUpdateTime()));
        } else if (app.getCreated() != null) {
            tv_update_time.setText("更新：" + new SimpleDateFormat("yyyy-MM-dd").format(app.getCreated()));
        }

        if (TextUtils.isEmpty(app.getCompany())) {
            tv_author.setText("作者：用户上传");
        } else {
            tv_author.setText("作者："+app.getCompany());
        }

        tvVersionName.setText("版本："+app.getVersionName());

        // Both loading layouts start in the loading state; the main one changes in bindDetailUI or
        // on a fetch error, the related one in bindInstallApps or when its request fails.
        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();

        installLoadingLayout.makeDefaultViews();
        installLoadingLayout.showLoadingView();

        apps = new ArrayList<>();


        List<String> tags = app.getTagList();
        for (final String tag : tags) {
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextColor(0xFF616060);
            tv.setBackgroundResource(R.drawable.details_label);
            tv.setGravity(Gravity.CENTER);
            tv.setLines(1);
            // 5 dp is converted to pixels for the current screen density and used as left and
            // right padding; the margins below convert 10 dp the same way.
            int padding = DisplayUtils.dip2px(context, 5f);
            tv.setPadding(padding, 0, padding, 0);

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            lp.setMargins(DisplayUtils.dip2px(context, 10f), 0, DisplayUtils.dip2px(context, 10f), 0);

            tagview.addView(tv, lp);
            tv.setText(tag);
            tv.setOnClickListener(v -> {
                Intent it = new Intent(context, ActTagApps.class);
                it.putExtra("tag", tag);
                startActivity(it);
            });
        }
        tagview.relayoutToAlign();

        // 初始化相关的App
        installRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        appAdapter = new Adapter();

        installRecyclerView.setAdapter(appAdapter);

        // An App without images is treated as a partial record, so the full one is fetched by id
        // before the detail UI is bound.
        if (app.getImages().isEmpty()) {

            api.getApp(app.getId(), new Callback<App>() {
                @Override
                public void success(App app, Response response) {     // 成功将该App信息获取。
                    // A non-positive id in the response counts as not found and shows the error
                    // view instead of binding.
                    if (app.getId() > 0) {
                        FragAppDetail.this.app = app;
                        bindDetailUI();
                    } else {
                        loading_layout.showErrorView();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    loading_layout.showErrorView();
                }
            });

        } else {
            bindDetailUI();
        }

        // Registered here and unregistered in onDestroyView, so status updates reach this fragment
        // only while its view exists.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

    }

    /**
     * Fills the parts that need the complete App, reveals the main content, and only then starts
     * the related-apps request.
     */
    private void bindDetailUI() {                   // 设置

        // The description is parsed as HTML only when it is non-empty; otherwise the raw text set
        // in init stays.
        if (!TextUtils.isEmpty(app.getDesc())) {
            etvDesc.setText(Html.fromHtml(app.getDesc()));
        }
        etvUpdate.setText(app.getUpdateContent());

        adapter = new AppDetailImagePageAdapter(context, app.getImages());           // 这里是图片的适配器。
        pager.setClipToPadding(false);
        pager.setPageMargin(20);
        pager.getLayoutParams().height = adapter.getImageHeight();
        pager.setAdapter(adapter);

        loading_layout.showContentView();

        // Posting through handler starts the request on a later pass of the message queue rather
        // than inside the current call.
        handler.post(() -> {
            api.getAppInstalls(app.getId(), app.getCatId(), new Callback<List<App>>() {
                @Override
                public void success(List<App> apps, Response response) {
                    bindInstallApps(apps);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    installLoadingLayout.showErrorView();
                }
            });
        });
    }


    // 这里是用于随机选择四个App的函数，

    @OnClick(R.id.btn_random)
    void random() {
        // Reshuffling needs the related grid showing content and at least four apps; while
        // loading, empty, failed or with fewer apps, clicks do nothing.
        if (installLoadingLayout.isShowContentView() && installApps != null && installApps.size() >= 4) {    // 如果加载成功的话。
            apps.clear();
            // The shuffle reorders installApps itself, the list received from the request, and the
            // first four after shuffling become the visible set; with exactly four, only their
            // order changes.
            Collections.shuffle(installApps);
            if (installApps.size() <= 4) {
                apps.addAll(installApps);
            } else {
                apps.addAll(installApps.subList(0, 4));
            }
            appAdapter.notifyDataSetChanged();
        }
    }

    private void bindInstallApps(List<App> list) {
        if (list == null || list.size() == 0) {
            installLoadingLayout.showEmptyView();
            return;
        }

        installApps = list;
        apps.clear();
        // Keeps the full list for random and shows its first four: 10 results show positions 0 to
        // 3, while 3 results are all shown.
        if (installApps.size() <= 4) {
            apps.addAll(installApps);
        } else {
            apps.addAll(installApps.subList(0, 4));
        }
        appAdapter.notifyDataSetChanged();
        installLoadingLayout.showContentView();
    }

    /**
     * Grid adapter over apps, the visible slice of up to four related apps.
     */
    private class Adapter extends RecyclerView.Adapter<CommonAppInstallGridViewHolder> {

        @Override
        public CommonAppInstallGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonAppInstallGridViewHolder.create(context, parent);
        }

        @Override
        public void onBindViewHolder(CommonAppInstallGridViewHolder holder, int position) {
            App app = apps.get(position);
            // The holder is passed to DownloadHelper.forgetHolder before being stored under the
            // new app's file URL, since a recycled holder is rebound to another app.
            DownloadHelper.forgetHolder(holders, holder);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));

            // The last cached status for this URL, null when none has arrived yet, is applied at
            // bind time, so the cell shows progress reported before it was bound.
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            holder.bindApp(app, info);
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }
    }

    /**
     * Maps file URL to the grid holder bound for it; weak references do not keep those holders
     * alive.
     */
    private HashMap<String, WeakReference<CommonAppInstallGridViewHolder>> holders = new HashMap<>();

    /**
     * Last reported status per file URL, kept even for URLs with no visible holder so a later bind
     * can show it.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();


    // 这是下载的状态监听器。
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // Events with no download info carry no URL to key on and are skipped.
            if (info.info == null) {
                return;
            }
            downloadStatus.put(info.info.getUrl(), info);

            // adapter is the screenshot pager adapter set in bindDetailUI, so holders get live
            // updates only after the detail UI is bound, though the status above is already
            // cached.
            if (adapter == null) {
                return;
            }
            WeakReference<CommonAppInstallGridViewHolder> holder = holders.get(info.info.getUrl());
            if (holder == null || holder.get() == null) {
                return;
            }
            holder.get().changeDownloadStatus(info);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.frag_app_detail_v2;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void onDestroyView() {
        // Removes the listener registered in init before the base class tears down the view.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroyView();
    }
}
