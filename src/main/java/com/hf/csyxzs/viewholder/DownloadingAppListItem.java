/*
 * Row view for an app that is still in the download queue. bind works out a speed string and a
 * remaining-time estimate. It then picks the description, the progress bar range and the button
 * selection from the app's numeric state. The start-or-pause button maps that same state to a
 * download-manager call, or to installing once the app reports it is finished. Clicks act on the
 * app from the latest bind.
 */
package com.hf.csyxzs.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.download.FileDownloadManager;
import com.hf.csyxzs.ui.RoundProgressBar;
import com.hf.csyxzs.utils.PackageUtils;
import com.hf.csyxzs.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_app_list_downloading_item)
public class DownloadingAppListItem extends LinearLayout {
    @ViewById(R.id.list_title)
    TextView titleView;
    @ViewById(R.id.list_desc)
    TextView descView;

    @ViewById(R.id.list_round_progressbar)
    RoundProgressBar roundProgressBar;
    @ViewById(R.id.list_progressbar)
    ProgressBar progressBar;
    @ViewById(R.id.list_img)
    ImageView imgView;
    @ViewById(R.id.btn_delete)
    Button btnDelete;
    @ViewById(R.id.btn_start_or_pause)
    Button btnStartOrPause;

    @ViewById(R.id.list_file_size)
    TextView fileSizeView;
    @ViewById(R.id.list_download_time)
    TextView downloadTimeView;

    private BaseAdapter adapter;
    private App app;

    private DisplayImageOptions options;

    private FileDownloadManager fileDownloadManager;
    public DownloadingAppListItem(Context context) {
        super(context);
        options = MyApplication.getDefaultImageOptions().showImageOnFail(R.drawable.bj_app_icon_leibiao)
                .showImageForEmptyUri(R.drawable.bj_app_icon_leibiao).showImageOnLoading(R.drawable.bj_app_icon_leibiao)
                .build();
        fileDownloadManager = Core.getInstance().getFileDownloadManager();
    }

    public void bind(App app, int pos, BaseAdapter adapter) {
        this.adapter = adapter;
        this.app = app;

        String speed = StringUtils.formatDownloadSpeed(app.getSpeed());
        // Remaining time divides the size left by speed times 1024. For example, 5,242,880 left at
        // speed 512 gives 5,242,880 / 524,288 = 10 seconds. With speed zero or below, the estimate
        // stays 0 and no division happens.
        long restLength = app.getSize() - app.getCurLength();
        long seconds = 0;
        if (app.getSpeed() > 0) {
            seconds = (long) (restLength / (app.getSpeed() * 1024f));
        }

        ImageLoader.getInstance().displayImage(app.getPicUrl(), imgView, options);
        titleView.setText(app.getName());
        fileSizeView.setText(app.getFileSizeStr());
        String desc = speed;

        // These defaults are reset before the state branches so that a row bound earlier to
        // another app does not keep a selected button, a visible time label or old progress. A
        // state outside 0 to 5 keeps these defaults and the plain speed text.
        btnStartOrPause.setSelected(false);
        downloadTimeView.setVisibility(View.GONE);
        progressBar.setMax(10000000);
        progressBar.setProgress(0);
        // State 1 shows the connecting text with the button selected and an empty bar.
        if (app.getState() == 1) {
            btnStartOrPause.setSelected(true);
            desc = "正在连接...";
        } else if (app.getState() == 2) {
            progressBar.setMax((int) app.getSize());
            progressBar.setProgress(app.getCurLength());
            if (app.getSize() > 0 && app.getCurLength() == app.getSize()) {
                desc = "下载完成";
            } else {
                btnStartOrPause.setSelected(true);
                desc = speed;
                downloadTimeView.setText(StringUtils.formatRestDownloadTime(seconds));
                downloadTimeView.setVisibility(View.VISIBLE);
            }
        } else if (app.getState() == 5) {
            desc = "下载失败";
        } else if (app.getState() == 4) {
            if (app.getSize() > 0 && app.getCurLength() == app.getSize()) {
                desc = "下载完成";
                progressBar.setMax((int) app.getSize());
                progressBar.setProgress(app.getCurLength());
            } else {
                desc = "下载失败";
                progressBar.setMax(100000);
                progressBar.setProgress(0);
            }
        } else if (app.getState() == 0) {
            desc = "等待下载";
            progressBar.setMax(100);
            progressBar.setProgress(0);
        } else if (app.getState() == 3) {
            desc = "暂停下载";
            btnStartOrPause.setSelected(false);
            progressBar.setMax((int) app.getSize());
            progressBar.setProgress(app.getCurLength());
        }
        descView.setText(desc);
    }

    @Click(R.id.btn_start_or_pause)
    void startOrPauseDownload() {
        // A finished app is installed from its directory and file name instead of the download
        // being touched.
        if (app.isFinished()) {
            PackageUtils.installPackage(getContext(), app.getFileDirectory() + File.separator
                    + app.getFileName());
        } else {
            // State 1 is skipped, so a click while connecting does nothing. State 2 pauses, state
            // 5 resumes with false as the extra argument, and states 4, 0 and 3 use the
            // one-argument resume.
            if (app.getState() != 1) {
                if (app.getState() == 2) {
                    fileDownloadManager.pauseResourceDownload(app);
                } else if (app.getState() == 5) {
                    fileDownloadManager.resumeResourceDownload(app, false);
                } else if (app.getState() == 4) {
                    fileDownloadManager.resumeResourceDownload(app);
                } else if (app.getState() == 0) {
                    fileDownloadManager.resumeResourceDownload(app);
                } else if (app.getState() == 3) {
                    fileDownloadManager.resumeResourceDownload(app);
                }
            }
        }
    }

    @Click(R.id.btn_delete)
    void delete() {
        new AlertDialog.Builder(getContext())
                .setTitle("提示").setMessage("是否删除本次下载?")
                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog; accepting passes the bound app to the
                        // manager for deletion.
                        dialog.dismiss();
                    }
                }).setPositiveButton("删除", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileDownloadManager.deleteResourceDownload(app);
                    }
                }).create().show();
    }

}
