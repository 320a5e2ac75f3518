/*
 * Shows the installed apps for which the server offers a newer version, with a download button on
 * each row. After a 200 ms delay, getUpgradeDataAsync sends every installed package name to the
 * server in the background. The UI thread then keeps only the returned apps that are installed and
 * report isNeedUpdate. While the activity lives, a FileDownloader status listener caches the
 * latest status per file URL in downloadStatus. It also pushes that status to the holder now bound
 * to that URL, which it finds through the weak references in holders. The listener is registered
 * in init and must be unregistered in onDestroy.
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
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ms.square.android.expandabletextview.ExpandableTextView;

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

@EActivity(R.layout.act_update_apps)
public class ActUpdateApps extends BaseActivity {

    private Adapter adapter;
    @ViewById(R.id.lv)
    XRecyclerView lv;
    @ViewById(R.id.loading_layout)
    LoadingLayout loadingLayout;
    private List<AppUpgradeInfo> apps = new ArrayList<>();
    /**
     * File URL to the holder that last bound it. Weak references let recycled or detached holders
     * be collected, and a cleared reference only means the update goes to the cache.
     */
    private HashMap<String, WeakReference<Holder>> holders = new HashMap<>();
    /**
     * While true, status updates are dropped entirely: neither cached nor shown.
     */
    private boolean isScrolling;
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo downloadStatusInfo) {
            // Updates without file info carry no URL to key on, so they are ignored.
            if (downloadStatusInfo.info != null && !isScrolling) {
                // Cached even when no holder is bound, so a row bound later starts from the latest
                // status.
                downloadStatus.put(downloadStatusInfo.info.getUrl(), downloadStatusInfo);
                if (adapter != null) {
                    WeakReference<Holder> holderWeakReference = holders.get(downloadStatusInfo.info.getUrl());
                    if (holderWeakReference != null && holderWeakReference.get() != null) {
                        holderWeakReference.get().changeDownloadStatus(downloadStatusInfo);
                    }
                }
            }
        }
    };

    @AfterViews
    void init() {
        loadingLayout.makeDefaultViews();
        loadingLayout.showContentView();
        ((CommonEmptyView) loadingLayout.getEmptyView()).title.setText("暂无可更新软件");
        lv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter();
        lv.setAdapter(adapter);
        RecyclerView.ItemDecoration decor = ItemDecorations.vertical(context)
                .type(-4, R.drawable.shape_list_divider)
                .type(0, R.drawable.shape_list_divider)
                .create();
        lv.addItemDecoration(decor);

        // Registered before the first fetch, so status changes made while the list loads are
        // already cached.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
        getUpgradeDataAsync();
    }



    @Override
    protected void onDestroy() {
        // Unregistered before super, so later status changes no longer reach holders of the
        // destroyed activity.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroy();
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }


    @Background(delay = 200)
    void getUpgradeDataAsync() {
        // Joins the names with a trailing comma; for packages a and b the request carries "a,b,".
        String packagesStr = "";
        List<PackageInfo> ps = PackageInfoProvider.getInstance().getPackages();
        for (PackageInfo packageInfo : ps) {
            packagesStr += packageInfo.packageName + ",";
        }
        try {
            // The call blocks on this background thread and reports failure as RetrofitError; both
            // outcomes go to the UI thread.
            List<App> datas = api.getUpgradeApps(packagesStr);
            showGetUpgradeDataResult(datas, null);
        } catch (RetrofitError e) {
            showGetUpgradeDataResult(null, e);
        }
    }

    @UiThread
    void showGetUpgradeDataResult(List<App> datas, RetrofitError error) {
        // Stops any pull-to-refresh indicator whether or not the request failed.
        lv.refreshComplete();
        // On error the previous apps list is left as it was and only the error view is shown.
        if (error != null) {
            loadingLayout.showErrorView();
        } else {
            // The list is rebuilt from scratch on each successful load.
            apps.clear();
            //更新
            for (App app : datas) {
                // Each returned app is matched to the first installed package with the same name.
                // Unmatched apps are skipped, and matched ones are kept only when isNeedUpdate
                // holds. For example, 3 returned apps, one not installed and one already current,
                // leave 1 row.
                List<PackageInfo> packageInfos = PackageInfoProvider.getInstance().getPackages();
                for (PackageInfo pi : packageInfos) {
                    if (app.getPackageName().equals(pi.packageName)) {
                        AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo(pi);
                        appUpgradeInfo.setApp(app);
                        if (appUpgradeInfo.isNeedUpdate())
                            apps.add(appUpgradeInfo);
                        break;
                    }
                }


            }
            // init already set the adapter, so normally only a refresh is needed.
            if (lv.getAdapter() == null) {
                lv.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (apps.isEmpty()) {
                loadingLayout.showEmptyView();
            } else {
                loadingLayout.showContentView();
            }
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.holder_act_update_apps, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            final AppUpgradeInfo upgradeInfo = apps.get(position);
            App app = upgradeInfo.getApp();
            // The holder's old URL mapping is handled before the new one is stored, since a
            // recycled holder moves to a different URL.
            DownloadHelper.forgetHolder(holders, holder);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            // Starts the row from the cached status, or null if its file has had no update yet.
            DownloadStatusInfo downloadStatusInfo = downloadStatus.get(app.getFileUrl());
            holder.bindApp(upgradeInfo, downloadStatusInfo, position != apps.size() - 1);
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        private final ExpandableTextView expandTextView;
        private RoundedImageView iv;
        private TextView tvTitle;
        private TextView tvVersion;
        private TextView tvFilesize;
        private CircleDownloadView btnListDownload;
        private App app;
        private View divider;
        /**
         * Id of the app whose texts are on screen; the texts are rewritten only when a different
         * app is bound.
         */
        private int appId;

        public Holder(View view) {
            super(view);
            expandTextView = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
            TextView textView = (TextView) expandTextView.findViewById(R.id.tv_header);
            textView.setText("更新内容：");
            iv = (RoundedImageView) view.findViewById(R.id.iv);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvVersion = (TextView) view.findViewById(R.id.tv_version);
            tvFilesize = (TextView) view.findViewById(R.id.tv_filesize);
            btnListDownload = (CircleDownloadView) view.findViewById(R.id.btn_list_download);
            // Sets the download view to its update display mode.
            btnListDownload.setDisplayUpdateState();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows clicked before their first bind do nothing.
                    if (app != null) {
                        ActAppDetail_.intent(context).app(app).start();
                    }
                }
            });
        }

        public void bindApp(AppUpgradeInfo upgradeInfo, DownloadStatusInfo downloadStatusInfo, boolean showDivider) {
            app = upgradeInfo.getApp();
            if (appId != app.getId()) {
                appId = app.getId();
                tvTitle.setText(app.getName());
                // Shows the installed version and the offered one, for example "1.2->1.3".
                tvVersion.setText(String.format("%s->%s", upgradeInfo.getPackageInfo().versionName, app.getVersionName()));
                tvFilesize.setText(app.getFileSizeStr());
                expandTextView.setText(app.getUpdateContent());
            }
            // The download state and the icon are refreshed on every bind, even when the texts are
            // kept.
            btnListDownload.setApp(app, downloadStatusInfo);
            DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        }

        /**
         * Called from the status listener; it does nothing until an app has been bound.
         */
        public void changeDownloadStatus(DownloadStatusInfo downloadStatusInfo) {
            if (app != null) {
                btnListDownload.setApp(app, downloadStatusInfo);
            }
        }
    }
}
