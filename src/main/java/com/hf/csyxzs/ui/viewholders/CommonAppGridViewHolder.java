/*
 * Displays one app as a grid cell a quarter of the screen wide, with icon, name, comment count and
 * a download button. bindApp sizes the cell and fills it, while changeDownloadStatus later redraws
 * only the button for the last bound app.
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
import com.hf.csyxzs.ui.widgets.RectDownloadButton;
import com.hf.csyxzs.utils.DisplayUtils;
import com.hf.csyxzs.utils.StringUtils;

public class CommonAppGridViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup root;

    public ImageView iv;
    public TextView title, comment;
    public RectDownloadButton downloadBtn;

    /**
     * Id of the last rendered app, used to skip refilling the text, button and image when the same
     * app is bound again.
     */
    private int appId;
    private App app;

    public static CommonAppGridViewHolder create(Context context) {
        return new CommonAppGridViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_common_app_grid, null));
    }

    public CommonAppGridViewHolder(View itemView) {
        super(itemView);

        root = (ViewGroup) itemView.findViewById(R.id.root);

        iv = (ImageView) itemView.findViewById(R.id.iv);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        comment = (TextView) itemView.findViewById(R.id.tv_comments);
        downloadBtn = (RectDownloadButton) itemView.findViewById(R.id.btn_download);
    }

    public void bindApp(App app, DownloadStatusInfo info) {
        // The cell is a quarter of the screen width, so 1080 px gives 270 px. The icon is then a
        // square 35 dp narrower, which at density 3 is 270 - 105 = 165 px.
        int width = (int) (DimenProvider.getInstance().getScreenSize()[0] / 4F);
        root.getLayoutParams().width = width;
        iv.getLayoutParams().height = width - DisplayUtils.dip2px(iv.getContext(), 35);
        iv.getLayoutParams().width = iv.getLayoutParams().height;

        this.app = app;
        if (appId != app.getId()) {
            appId = app.getId();

            title.setText(app.getName());
            downloadBtn.setApp(app, info);

            comment.setText(StringUtils.formatComments(app.getComments()) + "人评论");

            DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        }
    }

    /**
     * Relies on a prior bindApp to set app; only the button is redrawn.
     */
    public void changeDownloadStatus(DownloadStatusInfo info) {
        downloadBtn.setApp(app, info);
    }
}
