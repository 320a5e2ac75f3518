/*
 * Shows installed apps that the server returns matching entries for, and lets the user download or
 * open each one. After the views are set up, getUpgradeDataAsync joins each package name from
 * PackageInfoProvider into one comma-separated string on a background thread. It sends that string
 * to the server and hands the reply or the Retrofit error to showGetUpgradeDataResult on the UI
 * thread. That method keeps only replies whose origin package is installed and refreshes the list.
 * A download status listener, registered in init and unregistered in onDestroy, caches each status
 * by file URL and pushes it to the row currently bound to that URL.
 */
package com.hf.csyxzs.ui.activities.app;

import android.content.pm.PackageInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppUpgradeInfo;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.ui.widgets.CircleDownloadView;
import com.hf.csyxzs.ui.widgets.RoundedImageView;
import com.hf.csyxzs.ui.widgets.loading.CommonEmptyView;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DownloadHelper;
import com.hf.csyxzs.utils.StringUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

import retrofit.RetrofitError;

@EActivity(R.layout.act_crack_apps_manager)
public class ActManagerCrackApps extends BaseActivity {

    @ViewById(R.id.lv)
    XRecyclerView lv;

    @ViewById(R.id.loading_layout)
    LoadingLayout loadingLayout;

    private Adapter adapter;
    /**
     * Rows shown by the adapter, one per server app that matched an installed package; cleared and
     * rebuilt on each successful reply.
     */
    private List<AppUpgradeInfo> apps = new ArrayList<>();
    private boolean isScrolling;

    /**
     * Maps a file URL to the holder last bound for it. The reference is weak, so this map does not
     * keep recycled or detached rows alive; a cleared reference just means no live row gets the
     * update.
     */
    private HashMap<String, WeakReference<Holder>> holders = new HashMap<>();
    /**
     * Latest download status per file URL, kept apart from the holders so a row bound later, for
     * example after scrolling back, starts from the current status instead of none.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();

    @AfterViews
    void init() {

        // The content view is shown at once, with no loading state, and the list stays empty until
        // the delayed request below returns.
        loadingLayout.makeDefaultViews();
        loadingLayout.showContentView();

        CommonEmptyView emptyView = (CommonEmptyView) loadingLayout.getEmptyView();
        emptyView.title.setText("暂无可破解资源");

        lv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter();
        lv.setAdapter(adapter);


        final RecyclerView.ItemDecoration decoration = ItemDecorations.vertical(context)
                .type(-4, R.drawable.shape_list_divider)
                .type(0, R.drawable.shape_list_divider)
                .create();
        lv.addItemDecoration(decoration);

        //注册进行状态监听
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        // Because of @Background(delay = 200) this runs on a background thread after 200 ms, so
        // init returns before the network call starts.
        getUpgradeDataAsync();

    }

    @Click(R.id.back)
    void back() {
        finish();
    }


    @Override
    protected void onDestroy() {
        //注销下载状态监听
        FileDownloader.unregisterDownloadStatusListener(this.simpleFileDownloadStatusListener);
        super.onDestroy();
    }

    @Background(delay = 200)
    void getUpgradeDataAsync() {
        // For two packages com.a and com.b this builds "com.a,com.b,"; every name, the last
        // included, is followed by a comma.
        String packages = "";
        List<PackageInfo> pkgs = PackageInfoProvider.getInstance().getPackages();
        for (PackageInfo pkg : pkgs) {
            packages = packages + pkg.packageName + ",";
        }

        // A failed call arrives as RetrofitError and is passed on with a null list, so the UI
        // method gets exactly one of its two arguments set.
        try {
            showGetUpgradeDataResult(api.checkCrackApps(packages), null);
        } catch (RetrofitError e) {
            showGetUpgradeDataResult(null, e);
        }
    }


    @UiThread
    void showGetUpgradeDataResult(List<App> upgradeApps, RetrofitError error) {
        // Returns early when the list view is not bound, leaving the rows and the loading state
        // unchanged.
        if (lv == null) return;
        lv.refreshComplete();

        // On error the old rows stay in the list and only the error view is shown.
        if (error != null) {
            loadingLayout.showErrorView();
            return;
        }

        // Matching is a nested scan: for each returned app, installed packages are checked until
        // one has the app's origin package name. The break keeps it to one row per returned app,
        // and apps with no installed match are dropped, so 3 replies of which 2 name installed
        // packages give 2 rows.
        apps.clear();
        for (App app : upgradeApps) {
            for (PackageInfo pkg : PackageInfoProvider.getInstance().getPackages()) {
                if (app.getOriginPackage().equals(pkg.packageName)) {
                    AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo(pkg);
                    appUpgradeInfo.setApp(app);
                    apps.add(appUpgradeInfo);
                    break;
                }
            }

        }
        if (lv.getAdapter() == null) {
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The empty view covers both an empty reply and a reply in which no app matched an
        // installed package.
        if (apps.size() == 0) {
            loadingLayout.showEmptyView();
        } else {
            loadingLayout.showContentView();
        }

    }


    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.holder_act_check_crack_apps, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final AppUpgradeInfo upgradeInfo = apps.get(position);
            final App app = upgradeInfo.getApp();

            //保存holder，以便进度刷新
            DownloadHelper.forgetHolder(holders, holder);
            // Registers this holder under the app's file URL after DownloadHelper.forgetHolder has
            // run for it, so the status listener reaches the row that now shows this URL; if two
            // rows share a URL, only the later one stays in the map.
            holders.put(app.getFileUrl(), new WeakReference<>(holder));

            // Null when no status has arrived for this URL yet.
            final DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());

            // The third argument is false only for the last row.
            holder.bindApp(upgradeInfo, info, position != apps.size() - 1);
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }


    }

    private class Holder extends RecyclerView.ViewHolder {
        RoundedImageView iv;
        TextView tvTitle;
        TextView tvFilesize;
        TextView tvDesc;
        CircleDownloadView btnListDownload;

        /**
         * App bound most recently; the click listener and changeDownloadStatus both read it, so
         * they act on the current app after the holder is reused.
         */
        private App app;

        /**
         * Id of the app whose texts are shown. Rebinding the same app skips resetting the title,
         * size and description, while the download button and icon are refreshed on every bind.
         */
        private int appId;

        public Holder(View inflate) {
            super(inflate);
            iv = (RoundedImageView) inflate.findViewById(R.id.iv);
            tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
            tvFilesize = (TextView) inflate.findViewById(R.id.tv_filesize);
            tvDesc = (TextView) inflate.findViewById(R.id.tv_desc);
            btnListDownload = (CircleDownloadView) inflate.findViewById(R.id.btn_list_download);
        }

        public void bindApp(final AppUpgradeInfo upgradeInfo, DownloadStatusInfo info, boolean showDivider) {

            app = upgradeInfo.getApp();


            if (appId != app.getId()) {
                appId = app.getId();

                tvTitle.setText(app.getName());
                // Reads as the formatted download count, then "次下载", then the size string, for
                // example "X次下载 Y".
                tvFilesize.setText(String.format("%s次下载 %s", StringUtils.formatDownloads(app.getDownloads()), app.getFileSizeStr()));
                tvDesc.setText(app.getShortDesc());

            }

            btnListDownload.setApp(app, info);

            DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());


            // The lambda reads the field app at click time, not at bind time, so a recycled holder
            // opens the app it shows now.
            itemView.setOnClickListener(v -> {
                if (app != null) {
                    ActAppDetail_.intent(context).app(app).start();
                }
            });


        }

        /**
         * Called by the status listener; does nothing until the holder has been bound once.
         */
        public void changeDownloadStatus(DownloadStatusInfo info) {
            if (app != null) {
                btnListDownload.setApp(app, info);
            }
        }
    }


    /**
     * Ignores updates that carry no file info, and drops them without caching while isScrolling is
     * true. Otherwise the status is cached before the adapter check, so it is kept even when no
     * row can be updated now.
     */
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo downloadStatusInfo) {
            if (downloadStatusInfo.info != null) {
                if (!isScrolling) {
                    downloadStatus.put(downloadStatusInfo.info.getUrl(), downloadStatusInfo);

                    if (adapter == null) return;

                    final WeakReference<Holder> holderWeakReference = holders.get(downloadStatusInfo.info.getUrl());
                    if (holderWeakReference != null && holderWeakReference.get() != null) {
                        holderWeakReference.get().changeDownloadStatus(downloadStatusInfo);
                    }
                }
            }
        }
    };
}
