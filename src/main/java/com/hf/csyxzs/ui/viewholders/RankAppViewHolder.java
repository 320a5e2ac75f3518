/*
 * Shows one row of a ranked app list: the app's name, short description, download count, size,
 * icon, download button and a rank badge. It is built through create, and then bindApp fills it
 * for each adapter position. Text fields are only rewritten when the bound app id changes. The
 * download button, icon and rank badge are refreshed on every bind. After a bind,
 * changeDownloadStatus can update just the button, using the app kept from the last bindApp.
 */
package com.hf.csyxzs.ui.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.widgets.CircleDownloadView;
import com.hf.csyxzs.utils.StringUtils;

public class RankAppViewHolder extends RecyclerView.ViewHolder {
    /**
     * Id of the last bound app, starting at 0; bindApp skips rewriting the text views while the id
     * is unchanged.
     */
    private int appId;
    private App app;
    /**
     * Indexed by the rank position clamped to 3: entries 0 to 2 are the badges for the top three,
     * and entry 3 serves every later row.
     */
    public static final int[] RANK_ICONS = new int[]{R.drawable.ranking_one,
            R.drawable.ranking_two, R.drawable.ranking_three, R.drawable.transparent};
    public CircleDownloadView btnDownload;
    public TextView title;
    public TextView desc;
    public TextView downloads;
    public TextView size;
    public ImageView iv;
    public View divider;
    public TextView rank;

    public static RankAppViewHolder create(Context context) {
        // Inflated with a null parent, so the layout params on the layout root are not applied.
        return new RankAppViewHolder(LayoutInflater.from(context).inflate(R.layout.include_holder_common_app_with_rank, null));
    }

    public RankAppViewHolder(View itemView) {
        super(itemView);
        btnDownload = (CircleDownloadView) itemView.findViewById(R.id.btn_download);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        desc = (TextView) itemView.findViewById(R.id.tv_desc);
        downloads = (TextView) itemView.findViewById(R.id.tv_downloads);
        size = (TextView) itemView.findViewById(R.id.tv_filesize);
        iv = (ImageView) itemView.findViewById(R.id.iv);
        divider = itemView.findViewById(R.id.divider);
        rank = (TextView) itemView.findViewById(R.id.tv_rank);
    }

    /**
     * position is zero-based; the badge text shows position + 1.
     */
    public void bindApp(App app, DownloadStatusInfo info, boolean showDivider, int position) {
        this.app = app;
        if (appId != app.getId()) {
            appId = app.getId();
            title.setText(app.getName());
            desc.setText(app.getShortDesc());
            downloads.setText(StringUtils.formatDownloads(app.getDownloads()) + "次下载");
            size.setText(app.getFileSizeStr());
        }

        // These run on every bind, even for the same app, because download status and badge
        // position can change between binds.
        btnDownload.setApp(app, info);

        DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        // Example: position 0 shows "1" with RANK_ICONS[0]; position 7 shows "8", is clamped to
        // index 3 and gets the 14sp gray style.
        rank.setText((position + 1) + "");
        // Positions past the top three share the plain background
        if (position >= 3) {
            position = 3;
        }
        rank.setBackgroundResource(RANK_ICONS[position]);
        if (position >= 3) {
            rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rank.setTextColor(rank.getContext().getResources().getColor(R.color.gray));
        } else {
            rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rank.setTextColor(Color.WHITE);
        }
        // Replaced on each bind; the lambda captures the app argument of this call.
        itemView.setOnClickListener(view -> ActAppDetail_.intent(itemView.getContext()).app(app).start());
    }

    /**
     * Ignored until bindApp has stored an app.
     */
    public void changeDownloadStatus(DownloadStatusInfo info) {
        if (app != null) {
            btnDownload.setApp(app, info);
        }
    }
}
