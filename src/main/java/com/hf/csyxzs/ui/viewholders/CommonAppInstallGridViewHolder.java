/*
 * Renders one app as a quarter-screen-wide grid cell with icon, name, download count and a
 * download button, and opens the app's detail screen when the cell is tapped. bindApp sizes and
 * fills the cell and stores the app, so the click handler and changeDownloadStatus act on the most
 * recently bound one.
 */
package com.hf.csyxzs.ui.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.widgets.RectDownloadButton;
import com.hf.csyxzs.utils.DisplayUtils;
import com.hf.csyxzs.utils.StringUtils;

public class CommonAppInstallGridViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup root;

    public ImageView iv;
    public TextView title, comment;
    public RectDownloadButton downloadBtn;

    private int appId;
    private App app;

    /**
     * Inflating against the parent without attaching lets the root take layout params suited to
     * the RecyclerView, which attaches the view itself.
     */
    public static CommonAppInstallGridViewHolder create(Context context, ViewGroup parent) {
        return new CommonAppInstallGridViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.holder_common_app_grid_install, parent, false));
    }

    public CommonAppInstallGridViewHolder(View itemView) {
        super(itemView);

        root = (ViewGroup) itemView.findViewById(R.id.root);

        iv = (ImageView) itemView.findViewById(R.id.iv);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        comment = (TextView) itemView.findViewById(R.id.tv_comments);
        downloadBtn = (RectDownloadButton) itemView.findViewById(R.id.btn_download);
        // Until the first bindApp the app field is null, so taps do nothing.
        itemView.setOnClickListener(v -> {
            if (app != null) {
                ActAppDetail_.intent(itemView.getContext())
                        .app(app)
                        .start();
            }
        });
    }

    public void bindApp(App app, DownloadStatusInfo info) {
        int width = (int) (DimenProvider.getInstance().getScreenSize()[0] / 4F);
        root.getLayoutParams().width = width;
        iv.getLayoutParams().height = width - DisplayUtils.dip2px(iv.getContext(), 35);
        iv.getLayoutParams().width = iv.getLayoutParams().height;

        this.app = app;
        // Only a different app id refreshes the text, button and image. Rebinding the same app
        // keeps them, so status changes must come through changeDownloadStatus.
        if (appId != app.getId()) {
            appId = app.getId();

            title.setText(app.getName());
            downloadBtn.setApp(app, info);

            // The formatted download count is followed by a fixed Chinese suffix.
            comment.setText(StringUtils.formatDownloads(app.getDownloads()) + "次下载");

            DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        }
    }

    public void changeDownloadStatus(DownloadStatusInfo info) {
        downloadBtn.setApp(app, info);
    }
}
