/*
 * Row view for an app whose download has finished. bind stores the app and fills in the icon, the
 * name, a version-and-size line and the download-success time. The delete and install buttons then
 * act on that stored app, so bind must run before either click. Both flows go through the download
 * manager taken from Core in the constructor. Delete asks for confirmation first, and install
 * offers a re-download when the package file is gone.
 */
package com.hf.csyxzs.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.download.FileDownloadManager;
import com.hf.csyxzs.utils.PackageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_app_list_downloaded_item)
public class DownloadedAppListItem extends LinearLayout {

    @ViewById(R.id.list_img)
    ImageView imgView;
    @ViewById(R.id.list_title)
    TextView titleView;
    @ViewById(R.id.list_desc)
    TextView descView;
    @ViewById(R.id.list_download_time)
    TextView downloadTimeView;

    private App app;
    /**
     * Formats the success time as year-month-day hour:minute in the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private BaseAdapter adapter;

    private DisplayImageOptions options;
    private FileDownloadManager fileDownloadManager;

    public DownloadedAppListItem(Context context) {
        super(context);
        fileDownloadManager = Core.getInstance().getFileDownloadManager();
        // The same placeholder icon is used while loading, for an empty URL and on failure.
        options = MyApplication.getDefaultImageOptions().showImageOnFail(R.drawable.bj_app_icon_leibiao)
                .showImageForEmptyUri(R.drawable.bj_app_icon_leibiao)
                .showImageOnLoading(R.drawable.bj_app_icon_leibiao)
                .build();
    }

    public void bind(App app, int pos, final BaseAdapter adapter) {
        this.adapter = adapter;
        this.app = app;
        ImageLoader.getInstance().displayImage(app.getPicUrl(), imgView, options);
        titleView.setText(app.getName());
        // Produces 版本：<versionName> | <fileSizeStr>, so a null version prints as the text "null".
        descView.setText(String.format("版本：%s | %s", app.getVersionName(), app.getFileSizeStr()));
        // Without a success time the label keeps only its prefix, so a row rebound to another app
        // does not show the previous app's time.
        if (app.getDownloadSuccessTime() != null) {
            downloadTimeView.setText("下载时间：" + dateFormat.format(app.getDownloadSuccessTime()));
        } else {
            downloadTimeView.setText("下载时间：");
        }
    }

    @Click(R.id.btn_delete)
    void delete() {
        new AlertDialog.Builder(getContext())
                .setTitle("提示").setMessage("是否删除安装文件？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is handed to the download manager with the app stored by the
                        // latest bind.
                        fileDownloadManager.deleteResourceDownload(app);
                    }
                }).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    @Click(R.id.btn_install)
    void install() {
        // The package path is rebuilt from the app's directory and file name on each click,
        // because the file may have been removed since the download finished.
        File file = new File(app.getFileDirectory() + File.separator + app.getFileName());

        if (!file.exists()) {
            alertFileNotExist();
            return;
        }
        PackageUtils.installPackage(getContext(), file.getAbsolutePath());
    }

    /**
     * Declining leaves everything as it is; accepting asks the download manager to fetch the same
     * app again.
     */
    private void alertFileNotExist() {
        new AlertDialog.Builder(getContext())
                .setTitle("提示").setMessage("该安装包已被删除或不存在，是否重新下载？")
                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("重新下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileDownloadManager.reDownloadResource(app);
                    }
                }).create().show();
    }

}
