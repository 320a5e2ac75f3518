/*
 * Shows the app's file downloads in a two-section list, with in-progress tasks above finished
 * ones, and a footer grid of up to four other apps fetched from the API. bindAdapter rebuilds both
 * sections from FileDownloader's stored downloads, keeping only those that AppDao can match to an
 * App by URL. Two downloader status listeners, registered in init and unregistered in onDestroy,
 * store each status in a map keyed by URL. They then push it to the row or grid cell currently
 * bound to that URL through weak references. Package-change events and delete results also trigger
 * a full rebuild.
 */
package com.hf.csyxzs.ui.activities.app;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.event.PackageChangeEvent;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.ui.viewholders.CommonAppInstallGridViewHolder;
import com.hf.csyxzs.ui.widgets.RectDownloadButton;
import com.hf.csyxzs.ui.widgets.RoundedImageView;
import com.hf.csyxzs.ui.widgets.SheetFragment;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DownloadHelper;
import com.hf.csyxzs.utils.FileUtils;
import com.hf.csyxzs.utils.StringUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import de.greenrobot.event.EventBus;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Status;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.act_app_download_manager)
public class ActAppDownloadManager extends BaseActivity {
    @ViewById
    XRecyclerView lv;
    @ViewById
    LoadingLayout loading_layout;

    private SectionedRecyclerViewAdapter adapter;
    /**
     * These are snapshots taken by bindAdapter. The two task lists are replaced on each rebuild,
     * and the sections read them by position.
     */
    private List<DownloadFileInfo> fileInfos;
    private List<Model> downloadedTasks;
    private List<Model> downloadingTasks;
    /**
     * While this is true, status callbacks are dropped entirely, so neither the status map nor any
     * row is updated.
     */
    private boolean isScrolling;

    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();   //! 下载任务状态
    private Map<String, WeakReference<DownloadHolder>> holders = new HashMap<>();   //! 下载任务View
    private Handler handler = new Handler();

    /**
     * Runs for every download the file downloader reports. Null-info callbacks are ignored before
     * anything else because every later step reads the URL or status from info.
     */
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo downloadFileStatus) {
            if (downloadFileStatus.info == null)
                return;

            if (isScrolling) {
                return;
            }
            if (adapter != null && downloadFileStatus.info != null) {
                // A finish or a change to preparing moves rows between sections or adds them, so
                // the whole adapter is rebuilt; other statuses only refresh the bound row below.
                if (downloadFileStatus.info.getStatus() == Status.DOWNLOAD_STATUS_COMPLETED) {
                    //! 下载完成
                    bindAdapter();
                } else if (downloadFileStatus.info.getStatus() == Status.DOWNLOAD_STATUS_PREPARING) {
                    bindAdapter();
                }
            }

            // The status is stored before the holder lookup so that a row bound later, such as
            // after the rebuild above, reads the newest status in onBindItemViewHolder instead of
            // the stale snapshot.
            downloadStatus.put(downloadFileStatus.info.getUrl(), downloadFileStatus);

            if (adapter != null) {
                // Only DownloadingSection registers holders here, and bindAdapter empties the map.
                // Finished rows, and rows not yet rebound after a rebuild, therefore receive no
                // live push.
                WeakReference<DownloadHolder> holderRef = holders.get(downloadFileStatus.info.getUrl());
                if (holderRef != null) {
                    DownloadHolder holder = holderRef.get();
                    if (holder != null) {
                        holder.changeDownloadStatus(downloadFileStatus);
                    }
                }
            }
        }
    };

    private LoadingLayout installLoadingLayout;
    private RecyclerView installRecyclerView;
    private List<App> installApps;
    /**
     * Holds the subset the grid actually shows, which is at most the first four entries of
     * installApps. The grid adapter reads only this list.
     */
    private List<App> fourApps;
    private Adapter installAdapter;

    /**
     * 其他软件下载
     */
    private HashMap<String, WeakReference<CommonAppInstallGridViewHolder>> installHolders = new HashMap<>();
    /**
     * Both install maps are keyed by file URL and are emptied whenever bindInstallApps shows a new
     * set of apps.
     */
    private HashMap<String, DownloadStatusInfo> installDownloadStatus = new HashMap<>();
    /**
     * Feeds the footer grid. It has no scrolling guard and never rebuilds anything; it only
     * records the status and forwards it to the matching grid cell.
     */
    private SimpleFileDownloadStatusListener installedSimpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {

        @Override
        public void onStatusChange(DownloadStatusInfo downloadFileStatus) {
            if (downloadFileStatus.info == null)
                return;

            // The status is kept even when no cell is bound, so Adapter.onBindViewHolder can pass
            // it to a cell bound later.
            installDownloadStatus.put(downloadFileStatus.info.getUrl(), downloadFileStatus);

            if (adapter != null) {
                WeakReference<CommonAppInstallGridViewHolder> holderRef = installHolders.get(downloadFileStatus.info.getUrl());
                if (holderRef != null) {
                    CommonAppInstallGridViewHolder holder = holderRef.get();
                    if (holder != null) {
                        holder.changeDownloadStatus(downloadFileStatus);
                    }
                }
            }
        }
    };

    /**
     * The adapter must exist before bindAdapter, which calls removeAllSections on it. The
     * listeners and EventBus are registered only after the first bind, so that bind uses each
     * file's stored DownloadFileInfo rather than listener statuses.
     */
    @AfterViews
    void init() {
        loading_layout.makeDefaultViews();
        // bindAdapter switches to this view when neither section has any task.
        loading_layout.setEmptyView(getLayoutInflater().inflate(R.layout.view_download_manager_empty, null));
        lv.setPullRefreshEnabled(false);
        adapter = new SectionedRecyclerViewAdapter();
        lv.setLayoutManager(new LinearLayoutManager(context));
        lv.setAdapter(adapter);

        initFooterView();

        bindAdapter();

        FileDownloader.registerDownloadStatusListener(installedSimpleFileDownloadStatusListener);
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the footer, keeps it in the loading state until the API answers, and then hands the
     * result to bindInstallApps or shows the error view on failure.
     */
    private void initFooterView() {
        installApps = new ArrayList<>();
        fourApps = new ArrayList<>();
        View footerView = getLayoutInflater().inflate(R.layout.view_download_manager_other_download_footer, null);
        installLoadingLayout = (LoadingLayout) footerView.findViewById(R.id.install_loading_layout);
        installRecyclerView = (RecyclerView) footerView.findViewById(R.id.install_recycler_view);

        // The footer spans the list width and sizes to its content.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(lp);
        lv.addFootView(footerView);

        installLoadingLayout.makeDefaultViews();
        // The default loading indicator's margins are zeroed so it sits flush inside the compact
        // footer.
        ViewGroup llcommonloading = (ViewGroup) installLoadingLayout.getLoadingView().findViewById(R.id.ll_common_loading);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) llcommonloading.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
        llcommonloading.setLayoutParams(marginLayoutParams);
        installLoadingLayout.showLoadingView();

        // Four columns match the four apps shown at a time.
        installRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        installAdapter = new Adapter();
        installRecyclerView.setAdapter(installAdapter);

        footerView.findViewById(R.id.btn_change).setOnClickListener(v -> {
            // With four or fewer apps a shuffle would show the same set, so the button does
            // nothing unless there are at least five apps to choose from.
            if (installApps == null || installApps.isEmpty() || installApps.size() <= 4) return;
            bindInstallApps(installApps, true);
        });

        api.getAppInstalls(0, 0, new Callback<List<App>>() {
            @Override
            public void success(List<App> apps, Response response) {
                bindInstallApps(apps, false);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                installLoadingLayout.showErrorView();
            }
        });
    }

    /**
     * Resets the grid's cached holders and statuses, stores the list and optionally shuffles it in
     * place, then copies at most four apps into fourApps. For example, ten apps with reshuffle
     * true are shuffled and entries 0 to 3 are shown. An empty or null list leaves installApps
     * untouched and only shows the empty view.
     */
    private void bindInstallApps(List<App> listApps, boolean reshuffle) {
        if (listApps == null || listApps.size() == 0) {
            installLoadingLayout.showEmptyView();
        } else {
            installHolders.clear();
            installDownloadStatus.clear();
            installApps = listApps;
            fourApps.clear();
            if (reshuffle) {
                // Collections.shuffle reorders the stored list itself, so the next call starts
                // from this new order.
                Collections.shuffle(installApps);
            }

            if (installApps.size() <= 4) {
                fourApps.addAll(installApps);
            } else {
                fourApps.addAll(installApps.subList(0, 4));
            }

            // Setting the same adapter again makes the RecyclerView discard and rebind every cell.
            // This re-registers holders in the just-cleared installHolders map, and each cell gets
            // a null status until its listener fires again.
            installRecyclerView.setAdapter(installAdapter);
            installLoadingLayout.showContentView();
        }
    }

    /**
     * EventBus delivers this on the main thread by method-name convention. A rebuild is needed
     * because installing or removing a package changes the text of finished rows.
     */
    public void onEventMainThread(PackageChangeEvent packageChangeEvent) {
        bindAdapter();
    }

    /**
     * Rebuilds everything from the downloader's list. For example, one completed file, one paused
     * file and one file with no matching App yield one history row and one downloading row, and
     * the third file is skipped. Holders are cleared first because every row will rebind and
     * re-register.
     */
    private void bindAdapter() {
        holders.clear();
        fileInfos = FileDownloader.getDownloadFiles();
        downloadedTasks = new ArrayList<>();
        downloadingTasks = new ArrayList<>();

        for (DownloadFileInfo fileInfo : fileInfos) {
            App app = AppDao.getInstance().getByFileUrl(fileInfo.getUrl());
            if (app == null)
                continue;
            // Only a completed download goes to the downloaded section; everything else, including
            // stopped and failed, goes to the downloading section.
            if (fileInfo.getStatus() == Status.DOWNLOAD_STATUS_COMPLETED) {
                downloadedTasks.add(new Model(app, fileInfo));

            } else {
                downloadingTasks.add(new Model(app, fileInfo));
            }
        }
        // Each rebuild creates new section objects with empty expansion maps, so any expanded row
        // collapses after a status change, delete or package event.
        adapter.removeAllSections();
        // Sections are added downloading first, which places in-progress tasks above the history.
        if(downloadingTasks.size() > 0) {
            adapter.addSection("downloading", new DownloadingSection());
        }
        if(downloadedTasks.size() > 0) {
            adapter.addSection("downloaded", new HistorySection());
        }
        adapter.notifyDataSetChanged();
        if(downloadingTasks.size() == 0 && downloadedTasks.size() == 0) {
            loading_layout.showEmptyView();
        }else{
            loading_layout.showContentView();
        }
    }

    @Click(R.id.ll_btn_photo)
    void back() {
        finish();
    }

    /**
     * Section for finished downloads. Its rows are bound with a status built from the
     * DownloadFileInfo captured at the last rebuild, and they are never registered for live
     * updates.
     */
    class HistorySection extends StatelessSection {
        private SparseIntArray toolsDisplayMap = new SparseIntArray();

        public HistorySection() {
            //! 两个layout 一个用于header 一个用于itemview
            super(R.layout.holder_download_manager_downloading_header, R.layout.holder_download_manager_downloading_item);
        }

        @Override
        public int getContentItemsTotal() {
            return downloadedTasks.size(); // number of items of this section
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            // return a custom instance of ViewHolder for the items of this section
            return new DownloadHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Model model = downloadedTasks.get(position);
            DownloadHolder downloadHolder = (DownloadHolder) holder;
            downloadHolder.bind(model, new DownloadStatusInfo(model.downloadInfo), position);

            // Expansion state is kept per app id, defaulting to GONE. A recycled view therefore
            // restores the right state, and each click flips it and records the result.
            downloadHolder.llExpand.setVisibility(toolsDisplayMap.get(model.app.getId(), View.GONE));
            downloadHolder.llContent.setOnClickListener(v -> {
                int expandStatus = toolsDisplayMap.get(model.app.getId(), View.GONE);
                int newStatus = expandStatus == View.GONE ? View.VISIBLE : View.GONE;
                downloadHolder.llExpand.setVisibility(newStatus);
                toolsDisplayMap.put(model.app.getId(), newStatus);
            });
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            super.onBindHeaderViewHolder(holder);

            TextView tvTitle = (TextView) holder.itemView.findViewById(R.id.tv_title);
            tvTitle.setText("下载历史");
        }
    }

    /**
     * Section for unfinished downloads. Unlike the history section, it registers each bound holder
     * so the status listener can update the row in place.
     */
    class DownloadingSection extends StatelessSection {
        private SparseIntArray toolsDisplayMap = new SparseIntArray();

        public DownloadingSection() {
            //! 两个layout 一个用于header 一个用于itemview
            super(R.layout.holder_download_manager_downloading_header, R.layout.holder_download_manager_downloading_item);
        }

        @Override
        public int getContentItemsTotal() {
            return downloadingTasks.size(); // number of items of this section
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            // return a custom instance of ViewHolder for the items of this section
            return new DownloadHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Model model = downloadingTasks.get(position);
            DownloadHolder downloadHolder = (DownloadHolder) holder;

            DownloadHelper.forgetHolder(holders, downloadHolder);
            // The recycled holder is registered under the app's file URL, which lets
            // simpleFileDownloadStatusListener find it by the download's URL.
            holders.put(model.app.getFileUrl(), new WeakReference<>(downloadHolder));
            // A status received from the listener takes precedence. Without one, the row falls
            // back to a status wrapping the DownloadFileInfo from the last rebuild.
            DownloadStatusInfo downloadFileStatus = downloadStatus.get(model.app.getFileUrl());
            if (downloadFileStatus == null) {
                downloadFileStatus = new DownloadStatusInfo(model.downloadInfo);
            }
            //! 监听器还没有回调过时，使用本地的下载信息
            if (downloadFileStatus.info == null) {
                downloadFileStatus.info = model.downloadInfo;
            }
            downloadHolder.bind(model, downloadFileStatus, position);
            downloadHolder.llExpand.setVisibility(toolsDisplayMap.get(model.app.getId(), View.GONE));
            downloadHolder.llContent.setOnClickListener(v -> {
                int expandStatus = toolsDisplayMap.get(model.app.getId(), View.GONE);
                int newStatus = expandStatus == View.GONE ? View.VISIBLE : View.GONE;
                downloadHolder.llExpand.setVisibility(newStatus);
                toolsDisplayMap.put(model.app.getId(), newStatus);
            });
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            super.onBindHeaderViewHolder(holder);

            TextView tvTitle = (TextView) holder.itemView.findViewById(R.id.tv_title);
            tvTitle.setText("下载任务");
        }
    }

    /**
     * Single row used by both sections. The app field is set only in bind, so changeDownloadStatus
     * does nothing on a holder that has never been bound.
     */
    private class DownloadHolder extends RecyclerView.ViewHolder {
        LinearLayout llContent;
        RoundedImageView iv;
        TextView tvName;
        TextView tvDesc;
        TextView tvSize;
        ProgressBar pb;
        RectDownloadButton btnDownload;
        LinearLayout llExpand;
        TextView btnRedownload;
        TextView btnDelete;
        private App app;

        public DownloadHolder(View itemView) {
            super(itemView);
            llContent = (LinearLayout) itemView.findViewById(R.id.ll_content);
            iv = (RoundedImageView) itemView.findViewById(R.id.iv);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            tvSize = (TextView) itemView.findViewById(R.id.tv_speed);
            pb = (ProgressBar) itemView.findViewById(R.id.pb);
            btnDownload = (RectDownloadButton) itemView.findViewById(R.id.btn_download);
            llExpand = (LinearLayout) itemView.findViewById(R.id.ll_expand);
            btnRedownload = (TextView) itemView.findViewById(R.id.btn_redownload);
            btnDelete = (TextView) itemView.findViewById(R.id.btn_delete);
        }

        public void bind(Model model, DownloadStatusInfo downloadFileStatus, int position) {
            this.app = model.app;
            DisplayImageHelper.displayImage(model.app.getPicUrl(), iv, DisplayImageHelper.appList());
            tvName.setText(model.app.getName());
            // The click reads the holder's app field at click time, so it restarts whichever app
            // the recycled row currently shows. It then rebinds the footer grid without
            // reshuffling.
            btnRedownload.setOnClickListener(v -> {
                FileDownloader.reStart(app.getFileUrl());
                bindInstallApps(installApps, false);
            });
            btnDelete.setOnClickListener(v -> {
                delete();
            });
            changeDownloadStatus(downloadFileStatus);
        }

        /**
         * Confirms deletion in a bottom sheet and only calls FileDownloader.delete after OK.
         * Success and failure both rebuild the list and grid so the rows match whatever state the
         * downloader now holds.
         */
        private void delete() {
            if (app == null) return;
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_delete_app, null);
            final SheetFragment sheetFragment = new SheetFragment(dialogView);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
            Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(v -> {
                sheetFragment.dismiss();
                FileDownloader.delete(app.getFileUrl(), true, new OnDeleteDownloadFileListener() {
                    @Override
                    public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete) {
                    }

                    @Override
                    public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted) {
                        bindInstallApps(installApps, false);
                        bindAdapter();
                    }

                    @Override
                    public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo,
                                                           OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
                        bindInstallApps(installApps, false);
                        bindAdapter();
                    }
                });
            });
            btnCancel.setOnClickListener(v -> sheetFragment.dismiss());
            sheetFragment.show(getSupportFragmentManager(), "");
        }

        /**
         * Updates the button, progress bar and texts from one status. For a download at 5,242,880
         * of 20,971,520 bytes, the bar gets max 20971520 and progress 5242880, the description
         * shows the speed, and the size text shows both sizes.
         */
        public void changeDownloadStatus(DownloadStatusInfo downloadFileStatus) {
            if (app == null)
                return;
            btnDownload.setApp(app, downloadFileStatus);

            int status = downloadFileStatus.info.getStatus();

            // The size text is hidden by default and shown only for downloading and paused.
            tvSize.setVisibility(View.GONE);

            //! 如果下载完了
            if (status == Status.DOWNLOAD_STATUS_COMPLETED) {
                pb.setVisibility(View.GONE);
                pb.setProgress(0);

                // Finished rows are checked in order: the installed package first, then whether
                // the file is still on disk; otherwise they ask the user to download again.
                if (PackageInfoProvider.getInstance().isInstall(app.getPackageName())) {
                    tvDesc.setText("软件已安装成功");
                } else if (FileUtils.exist(downloadFileStatus.info.getFilePath())) {
                    tvDesc.setText("已下载完成");
                } else {
                    tvDesc.setText("安装包已被删除，请重新下载");
                }
            } else {
                pb.setVisibility(View.VISIBLE);
                // Raw byte counts are used directly as the bar's max and progress.
                pb.setMax((int) downloadFileStatus.info.getFileSizeLong());
                pb.setProgress((int) downloadFileStatus.info.getDownloadedSizeLong());

                if (status == Status.DOWNLOAD_STATUS_DOWNLOADING) {
                    tvSize.setVisibility(View.VISIBLE);
                }
                // Unknown and waiting clear the description; any unlisted status falls to
                // default and leaves the previous text in place.
                switch (status) {
                    case Status.DOWNLOAD_STATUS_UNKNOWN:
                    case Status.DOWNLOAD_STATUS_WAITING:
                        tvDesc.setText("");
                        break;
                    case Status.DOWNLOAD_STATUS_PREPARING:
                    case Status.DOWNLOAD_STATUS_PREPARED:
                        tvDesc.setText("连接中...");

                        break;
                    case Status.DOWNLOAD_STATUS_DOWNLOADING:
                        tvDesc.setText(StringUtils.formatDownloadSpeed(downloadFileStatus.downloadSpeed));
                        tvSize.setVisibility(View.VISIBLE);
                        tvSize.setText(String.format("%s/%s",
                                StringUtils.formatFileSize(downloadFileStatus.info.getDownloadedSize()),
                                StringUtils.formatFileSize(downloadFileStatus.info.getFileSizeLong())));
                        break;
                    case Status.DOWNLOAD_STATUS_PAUSED:
                        tvDesc.setText("已停止下载");
                        tvSize.setText(String.format("%s/%s",
                                StringUtils.formatFileSize(downloadFileStatus.info.getDownloadedSize()),
                                StringUtils.formatFileSize(downloadFileStatus.info.getFileSizeLong())));
                        tvSize.setVisibility(View.VISIBLE);
                        break;
                    case Status.DOWNLOAD_STATUS_ERROR:
                        tvDesc.setText("下载失败");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Pairs an App with the DownloadFileInfo it was matched to during the last rebuild. The
     * DownloadFileInfo is not refreshed until the next bindAdapter.
     */
    private class Model {
        App app;
        DownloadFileInfo downloadInfo;

        public Model(App app, DownloadFileInfo downloadInfo) {
            this.app = app;
            this.downloadInfo = downloadInfo;
        }
    }


    /**
     * Unregistering the same listener objects registered in init stops the downloader and EventBus
     * from calling into this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        FileDownloader.unregisterDownloadStatusListener(installedSimpleFileDownloadStatusListener);
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroy();
    }

    /**
     * Grid adapter over fourApps. Each bind registers the cell under the app's file URL and passes
     * the last stored status, which is null when none has arrived since the last bindInstallApps.
     */
    private class Adapter extends RecyclerView.Adapter<CommonAppInstallGridViewHolder> {

        @Override
        public CommonAppInstallGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonAppInstallGridViewHolder.create(context, parent);
        }

        @Override
        public void onBindViewHolder(CommonAppInstallGridViewHolder holder, int position) {
            App app = fourApps.get(position);

            installHolders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo downloadFileStatus = installDownloadStatus.get(app.getFileUrl());
            holder.bindApp(app, downloadFileStatus);
        }

        @Override
        public int getItemCount() {
            return fourApps == null ? 0 : fourApps.size();
        }
    }
}
