/*
 * Shows one row of an app ranking list: an optional medal image for the top three places, a square
 * icon, the name, a rating, one line with popularity and file size, and a download button tied to
 * the App. bind decides the rank badge from the zero-based position and the isShowRank flag, then
 * fills the remaining views.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.ui.AppListDownloadButton;
import com.hf.csyxzs.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_app_rank_item)
public class AppRankListItem extends LinearLayout {
    @ViewById(R.id.list_rank)
    ImageView rankView;
    @ViewById(R.id.list_name)
    TextView nameView;
    @ViewById(R.id.list_rating)
    RatingBar ratingBar;
    @ViewById(R.id.list_img)
    ImageView imgView;
    @ViewById(R.id.list_desc)
    TextView descView;
    @ViewById(R.id.btn_list_download)
    AppListDownloadButton btnDownload;

    /**
     * One placeholder covers empty URL, failure and loading, so a reused row never shows the
     * previous app's icon during a fetch.
     */
    private DisplayImageOptions options = MyApplication.getDefaultImageOptions()
            .showImageForEmptyUri(R.drawable.bj_app_icon_leibiao)
            .showImageOnFail(R.drawable.bj_app_icon_leibiao)
            .showImageOnLoading(R.drawable.bj_app_icon_leibiao)
            .build();

    public AppRankListItem(Context context) {
        super(context);
    }

    public void bind(App app, int position, boolean isShowRank) {
        // With ranks off the badge is GONE and takes no space; with ranks on, rows past third use
        // INVISIBLE, keeping the badge's space so their content lines up with the top three.
        if (!isShowRank) {
            rankView.setVisibility(GONE);
        } else {
            if (position <= 2) {
                rankView.setVisibility(VISIBLE);
            } else {
                rankView.setVisibility(INVISIBLE);
            }
            // Positions 0, 1 and 2 get the first, second and third images; any other position gets
            // the first image, which stays hidden because those rows made the view INVISIBLE
            // above.
            switch (position) {
                case 0:
                    rankView.setImageResource(R.drawable.ic_p_one);
                    break;
                case 1:
                    rankView.setImageResource(R.drawable.ic_p_two);
                    break;
                case 2:
                    rankView.setImageResource(R.drawable.ic_p_three);
                    break;
                default:
                    rankView.setImageResource(R.drawable.ic_p_one);
            }
        }

        // Square icon sized like catalog icons: height follows the width taken from DimenProvider.
        imgView.getLayoutParams().width = DimenProvider.getInstance().getCatalogIconWidth();
        imgView.getLayoutParams().height = imgView.getLayoutParams().width;

        ImageLoader.getInstance().displayImage(app.getPicUrl(), imgView, options);
        nameView.setText(app.getName());
        ratingBar.setRating(app.getStar());
        // The line joins the download count, formatted by StringUtils.formatDownloads, and the
        // App's file size string under their two labels.
        String desc = String.format("热度：%s  大小：%s",
                StringUtils.formatDownloads(app.getDownloads()),
                app.getFileSizeStr());
        descView.setText(desc);

        btnDownload.setApp(app);
    }
}
