/*
 * Bottom bar of an app detail screen that shows one of two panels for a bound App. One is a
 * downloaded panel whose main button reads launch or install; the other is a downloading panel
 * with progress bar, percentage text and a start/pause toggle. bindApp swaps the passed App for
 * the download manager's own instance with the same id, refreshes its installed flag and picks the
 * panel from installed, finished and state values. The click handlers read the same flags and
 * forward to the download manager, PackageUtils or DownloadHelper.
 */
package com.hf.csyxzs.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.utils.BitmapUtils;
import com.hf.csyxzs.utils.DownloadHelper;
import com.hf.csyxzs.utils.PackageUtils;
import com.hf.csyxzs.utils.StringUtils;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@EViewGroup(R.layout.ui_app_detail_download_button)
public class AppDetailBottomToolBar extends LinearLayout {

    @ViewById(R.id.downloaded_container)
    ViewGroup downloadedContainer;
    @ViewById(R.id.downloading_container)
    ViewGroup downloadingContainer;
    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.text_percent)
    TextView percentView;
    @ViewById(R.id.btn_download_red)
    Button btnDownload;
    @ViewById(R.id.btn_start_or_pause)
    Button btnStartOrPause;
    /**
     * Holds the manager's instance when one matches, so state read at click time reflects the
     * manager's latest progress.
     */
    private App app;

    public AppDetailBottomToolBar(Context context) {
        super(context);
    }

    public AppDetailBottomToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppDetailBottomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @AfterViews
    void init() {
        // The downloading panel starts hidden until bindApp chooses which panel to show.
        downloadingContainer.setVisibility(GONE);
        // Sizes the progress bar to the download button drawable's width and height so both take
        // the same space in the bar.
        int[] wh = BitmapUtils.getDrawableWH(getContext(), R.drawable.but_x_xiazia);
        progressBar.getLayoutParams().width = wh[0];
        progressBar.getLayoutParams().height = wh[1];
    }

    public void bindApp(App ap) {
        if (ap != null) {
            this.app = ap;
            // There is no break, so if several entries share the id the last one is kept; without
            // a match the passed App is used as is.
            for (App a : Core.getInstance().getFileDownloadManager().getResourceList()) {
                if (a.getId() == ap.getId()) {
                    app = a;
                }
            }
            // Recomputed from PackageInfoProvider on every bind, since the package may have been
            // installed or removed after the record was saved.
            app.setInstalled(PackageInfoProvider.getInstance().isInstall(app.getPackageName()));
            // Both panels are hidden first so each branch below only has to turn one on.
            downloadedContainer.setVisibility(GONE);
            downloadingContainer.setVisibility(GONE);
            if (app.isInstalled()) {
                downloadedContainer.setVisibility(VISIBLE);
                btnDownload.setText("启动");
            } else if (app.isFinished()) {
                downloadedContainer.setVisibility(VISIBLE);
                btnDownload.setText("安装");
            } else {
                downloadedContainer.setVisibility(GONE);
                downloadingContainer.setVisibility(VISIBLE);
                // Selected marks the toggle as running; the paused and failed cases clear it.
                btnStartOrPause.setSelected(true);
                switch (app.getState()) {
                    case 0://排队
                        percentView.setText("等待下载中...");
                        break;
                    case 1://连接
                        percentView.setText("正在连接中...");
                        break;
                    case 2://下载中
                        // Size and current length are narrowed from long to int for the progress
                        // bar.
                        progressBar.setMax((int) app.getSize());
                        progressBar.setProgress((int) app.getCurLength());
                        // Guards against dividing by zero before the size is known; e.g. 25 of 100
                        // bytes gives 0.25, which is passed to formatPercent.
                        if (app.getSize() > 0) {
                            percentView.setText(StringUtils.formatPercent(app.getCurLength() / (float) app.getSize()));
                        }
                        break;
                    // Paused: the toggle is unselected, matching startOrPause, which resumes on
                    // state 3.
                    case 3:
                        downloadingContainer.setVisibility(VISIBLE);
                        downloadedContainer.setVisibility(GONE);
                        percentView.setText("暂停中");
                        btnStartOrPause.setSelected(false);
                        break;
                    // Completion reached through state rather than isFinished also shows the
                    // install panel.
                    case 4://完成
                        downloadedContainer.setVisibility(VISIBLE);
                        btnDownload.setText("安装");
                        downloadingContainer.setVisibility(GONE);
                        break;
                    case 5://下载失败
                        percentView.setText("下载失败，请重新下载");
                        btnStartOrPause.setSelected(false);
                        break;
                    // Any other state falls back to the downloaded panel, and the button keeps
                    // whatever text it had before.
                    default:
                        downloadedContainer.setVisibility(VISIBLE);
                        downloadingContainer.setVisibility(GONE);
                        break;
                }
            }
        }
    }

    @Click(R.id.btn_back_bottom)
    void back() {
        ((Activity) getContext()).finish();
    }

    @Click(R.id.btn_start_or_pause)
    void startOrPause() {
        if (app != null) {
            // State 3 resumes, state 5 restarts the download, and every other state, including
            // queued and connecting, is paused.
            if (app.getState() == 3) {
                Core.getInstance().getFileDownloadManager().resumeResourceDownload(app);
            } else if (app.getState() == 5) {
                Core.getInstance().getFileDownloadManager().reDownloadResource(app);
            } else {
                Core.getInstance().getFileDownloadManager().pauseResourceDownload(app);
            }
        }
    }

    @Click(R.id.btn_download_red)
    void download() {
        if (app != null) {
            // Installed state is rechecked at click time, since it can change while the screen is
            // open.
            app.setInstalled(PackageInfoProvider.getInstance().isInstall(app.getPackageName()));
            if (app.isInstalled()) {
                PackageUtils.startPackage(getContext(), app.getPackageName());
            } else if (app.isFinished()) {
                PackageUtils.installPackage(getContext(), app.getFileDirectory() + File.separator + app.getFileName());
            } else {
                DownloadHelper.startDownload(app);
            }
        }
    }

    @Click(R.id.btn_delete)
    void delete() {
        if (app != null) {
            // After deleting the task the bar resets to the downloaded panel with zero progress
            // and the connecting text, ready for a fresh download.
            Core.getInstance().getFileDownloadManager().deleteResourceDownload(app);
            downloadingContainer.setVisibility(GONE);
            downloadedContainer.setVisibility(VISIBLE);
            progressBar.setProgress(0);
            percentView.setText("正在连接中...");
        }
    }
}
