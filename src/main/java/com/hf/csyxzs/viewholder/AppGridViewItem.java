/*
 * Lays out one app tile in a three-column grid. bindData sizes the icon and its background from
 * DimenProvider, sets outer margins by column so the gaps between tiles come out even, then fills
 * icon, name, file size, rating and the download button from an App. It writes to the child views'
 * layout params, so it must only run after those child fields have been bound.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.ui.AppGridDownloadButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_app_grid_item)
public class AppGridViewItem extends LinearLayout {
    @ViewById(R.id.list_img)
    ImageView img;
    @ViewById(R.id.list_container)
    ViewGroup container;
    @ViewById(R.id.list_name)
    TextView nameView;
    @ViewById(R.id.list_rating)
    RatingBar ratingBar;
    @ViewById(R.id.list_file_size)
    TextView fileSizeView;
    @ViewById(R.id.list_download)
    AppGridDownloadButton btnDownload;

    private App app;
    /**
     * The same placeholder is used for empty, failed and loading states; delayBeforeLoading(100)
     * makes each fetch start 100 ms after displayImage is called.
     */
    private DisplayImageOptions displayImageOptions = MyApplication.getDefaultImageOptions()
            .showImageForEmptyUri(R.drawable.bj_app_icon)
            .showImageOnFail(R.drawable.bj_app_icon)
            .showImageOnLoading(R.drawable.bj_app_icon)
            .delayBeforeLoading(100).
                    build();

    public AppGridViewItem(Context context) {
        super(context);

    }

    public void bindData(App app, int position) {
        this.app = app;
        int[] wh = DimenProvider.getInstance().getAppGridImageWH();
        int margin = DimenProvider.getInstance().getAppGridItemMargin();
        LayoutParams lp;

        // Only the container's width is set, from the first entry of the background size pair,
        // while the icon gets both entries of the image size pair.
        container.getLayoutParams().width = DimenProvider.getInstance().getAppGridBackgroundWH()[0];
        img.getLayoutParams().width = wh[0];
        img.getLayoutParams().height = wh[1];
        // Column index in a three-wide grid, e.g. position 7 gives 7 % 3 = 1, the middle column.
        int column = position % 3;

        // A newly built tile may have no layout params yet, so wrap-content params are created
        // before the margins are edited; otherwise the existing params are cast to
        // LinearLayout.LayoutParams, which requires the parent to have supplied that type.
        if (getLayoutParams() == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.setLayoutParams(lp);
        } else {
            lp = (LayoutParams) this.getLayoutParams();
        }
        // Every margin is reset before the column rule runs because a tile can be rebound to
        // another position; without this a tile moved from column 0 to column 2 would keep its old
        // left margin.
        lp.topMargin = margin;
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
        // With margin m, column 0 gets left m, column 1 gets left and right m, column 2 gets right
        // m, so each inner gap is 2m and each outer edge m. A negative position gives a negative
        // remainder, matches no branch and keeps only the top margin.
        if (column == 0) {
            lp.leftMargin = margin;
        } else if (column == 1) {
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        } else if (column == 2) {
            lp.rightMargin = margin;
        }
        // Setting the params again makes the parent lay the tile out with the new margins, even
        // when the object was only changed in place.
        setLayoutParams(lp);

        ImageLoader.getInstance().displayImage(app.getPicUrl(), img, displayImageOptions);
        nameView.setText(app.getName());
        fileSizeView.setText(app.getFileSizeStr());
        ratingBar.setRating(app.getStar());
        // The button is handed the App itself, so what it shows and does follows this tile's
        // current app.
        btnDownload.setApp(app);
    }
}
