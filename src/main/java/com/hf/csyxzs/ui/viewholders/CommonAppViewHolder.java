/*
 * Renders one row of a featured app list in one of two modes: a full-width banner image when a
 * banner URL is given, or an app panel with icon, name, description, download count, file size,
 * tags and a circular download button. Tapping the row opens the detail screen for the last bound
 * app. displayOpenTime switches the description to a colored server name and open time for later
 * binds, and changeDownloadStatus redraws just the button.
 */
package com.hf.csyxzs.ui.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.widgets.AppTagView;
import com.hf.csyxzs.ui.widgets.CircleDownloadView;
import com.hf.csyxzs.utils.BitmapUtils;
import com.hf.csyxzs.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minodor.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonAppViewHolder extends RecyclerView.ViewHolder {
    // banner drawable size, read once and shared by all holders
    private static int[] wh = {0, 0};

    public View divider;
    public ImageView iv, ivBig;
    public TextView title, desc, downloads, size;
    public CircleDownloadView btnDownload;
    public ViewGroup vgApp;
    public AppTagView tagView;

    /**
     * Id of the app last drawn in the panel; the text fields are rewritten only when it changes.
     */
    private int appId;
    private App app;

    private boolean isDisplayOpenTime;

    public static CommonAppViewHolder create(Context context) {
        return new CommonAppViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_feature_app, null));
    }

    public CommonAppViewHolder(View itemView) {
        super(itemView);

        vgApp = (ViewGroup) itemView.findViewById(R.id.fl_app);
        ivBig = (ImageView) itemView.findViewById(R.id.iv_big);

        btnDownload = (CircleDownloadView) itemView.findViewById(R.id.btn_download);

        title = (TextView) itemView.findViewById(R.id.tv_title);
        desc = (TextView) itemView.findViewById(R.id.tv_desc);
        downloads = (TextView) itemView.findViewById(R.id.tv_downloads);
        size = (TextView) itemView.findViewById(R.id.tv_filesize);
        iv = (ImageView) itemView.findViewById(R.id.iv);
        divider = itemView.findViewById(R.id.divider);
        tagView = (AppTagView) itemView.findViewById(R.id.tag_view);

        // A zero width means the shared size has not been read yet. After that, each holder sets
        // the banner height from the cached value.
        if (wh[0] == 0) {
            wh = BitmapUtils.getDrawableWH(itemView.getContext(), R.drawable.load_special_banner);
        }
        ivBig.getLayoutParams().height = wh[1];

        itemView.findViewById(R.id.root).setOnClickListener(v -> {
            gotoDetail();
        });
    }

    /**
     * Does nothing before the first bind, while app is still null.
     */
    public void gotoDetail() {
        if (app != null) {
            ActAppDetail_.intent(itemView.getContext())
                    .app(app)
                    .start();
        }
    }

    public void bindApp(App app, DownloadStatusInfo info, boolean showDivider) {
        bindApp(app, info, null, showDivider);
    }

    /**
     * A non-empty banner URL hides the app panel and shows only the banner, leaving the panel
     * fields as they were. Otherwise the banner is hidden and the panel is filled.
     */
    public void bindApp(App app, DownloadStatusInfo info, String bigPicUrl, boolean showDivider) {
        this.app = app;
        if (!StringUtil.isEmpty(bigPicUrl)) {
            ivBig.setVisibility(View.VISIBLE);
            vgApp.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(bigPicUrl, ivBig, DisplayImageHelper.featureBigList());
        } else {
            ivBig.setVisibility(View.GONE);
            vgApp.setVisibility(View.VISIBLE);

            // Name, description, downloads and size are rewritten only for a new app id. Tags,
            // button and icon are refreshed on every bind.
            if (appId != app.getId()) {
                appId = app.getId();
                title.setText(app.getName());

                if (!isDisplayOpenTime) {
                    desc.setText(app.getShortDesc());
                } else {
                    desc.setTextColor(Color.RED);
                    // The description becomes the server name in blue, then a space, then the
                    // formatted open time, with a red span that starts at the end of the server
                    // name.
                    SpannableStringBuilder sb = new SpannableStringBuilder(app.getServerName());
                    sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0, app.getServerName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    sb.append(" ");
                    String time = formatOpenTime(app.getOpenTime());
                    sb.append(time);
                    sb.setSpan(new ForegroundColorSpan(Color.RED), app.getServerName().length(), app.getServerName().length() + time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    desc.setText(sb);
                }

                downloads.setText(StringUtils.formatDownloads(app.getDownloads()) + "次下载");
                size.setText(app.getFileSizeStr());
            }
            tagView.setApp(app);

            btnDownload.setApp(app, info);
            DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        }
    }

    /**
     * Returns an empty string for a null time. Otherwise it compares the year, month and day
     * fields with today and with the current time plus one day: a 20:30 opening today gets the
     * today prefix with 20:30, tomorrow's gets the tomorrow prefix, and any other day gets
     * year-month-day followed by hours and minutes.
     */
    private String formatOpenTime(Date openTime) {

        if (openTime == null) {
            return "";
        }

        Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = c.getTime();

        if (today.getYear() == openTime.getYear() && today.getMonth() == openTime.getMonth() && today.getDate() == openTime.getDate()) {
            return new SimpleDateFormat("今日 HH:mm").format(openTime);
        } else if (tomorrow.getYear() == openTime.getYear() && tomorrow.getMonth() == openTime.getMonth() && tomorrow.getDate() == openTime.getDate()) {
            return new SimpleDateFormat("明日 HH:mm").format(openTime);
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(openTime);
        }
    }

    /**
     * Skips the update when nothing has been bound yet.
     */
    public void changeDownloadStatus(DownloadStatusInfo info) {
        if (app != null) {
            btnDownload.setApp(app, info);
        }
    }

    /**
     * Takes effect only on later binds of a different app id, because the description is rewritten
     * only when the id changes. The flag stays set for the life of the holder.
     */
    public void displayOpenTime() {
        isDisplayOpenTime = true;
    }
}
