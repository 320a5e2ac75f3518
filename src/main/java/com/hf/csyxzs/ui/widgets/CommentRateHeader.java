/*
 * Header for an app's comment list: the average rating, the number of ratings, a rating bar and
 * one count and bar for each star level from 1 to 5. It also wires empty, error and loading views
 * into a loading layout and starts it in the loading state. The views are bound by
 * CommentRateHeader_, which calls init only after every annotated field is set.
 */
package com.hf.csyxzs.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.ui.widgets.loading.CommonNetworkErrorView;
import com.hf.csyxzs.ui.widgets.loading.NoChildLoadingLayout;
import com.hf.csyxzs.ui.widgets.loading.WrapCommonLoadingView;
import com.hf.csyxzs.utils.StringUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

/**
 * The annotation names the layout that CommentRateHeader_ inflates; this class never inflates it
 * itself, so instances come from CommentRateHeader_.build.
 */
@EViewGroup(R.layout.widget_comment_rate_header)
public class CommentRateHeader extends LinearLayout {
    @ViewById(R.id.tv_avg_rate)
    TextView tvAvgRate;
    @ViewById(R.id.tv_total_stars)
    TextView tvTotalStars;
    @ViewById(R.id.rb)
    RatingBar rb;
    @ViewById(R.id.loading_layout)
    NoChildLoadingLayout loadingLayout;

    @ViewsById({R.id.tv_rate_1, R.id.tv_rate_2, R.id.tv_rate_3, R.id.tv_rate_4, R.id.tv_rate_5})
    List<TextView> tvs;
    @ViewsById({R.id.pb_rate_1, R.id.pb_rate_2, R.id.pb_rate_3, R.id.pb_rate_4, R.id.pb_rate_5})
    List<ProgressBar> pbs;

    private final Context context;
    private final App app;

    private WrapCommonLoadingView loadingView;
    private CommonNetworkErrorView networkErrorView;
    private View emptyView;
    private TextView empty;

    /**
     * app must be non-null; it is only read later, in init.
     */
    public CommentRateHeader(Context context, App app) {
        super(context);
        this.context = context;
        this.app = app;
    }

    @AfterViews
    void init() {
        loadingView = new WrapCommonLoadingView(context);
        networkErrorView = new CommonNetworkErrorView(context);

        emptyView = LayoutInflater.from(context).inflate(R.layout.view_common_empty, null);
        empty = (TextView) emptyView.findViewById(R.id.tv_empty);
        empty.setText("亲，暂无任何评论哦~");

        loadingLayout.setEmptyView(emptyView);
        loadingLayout.setErrorView(networkErrorView);
        loadingLayout.setLoadingView(loadingView);
        // The loading view is shown here; nothing in this class switches the layout to another
        // state.
        loadingLayout.showLoadingView();

        tvAvgRate.setText(app.getAvgStarStr());
        // With zero ratings the count is written directly; any other count goes through
        // formatNumbersToK with 9999 as its argument.
        if (app.getTotalStarCount() == 0) {
            tvTotalStars.setText(0 + "人评价");
        } else {
            tvTotalStars.setText(StringUtils.formatNumbersToK(app.getTotalStarCount(), 9999) + "人评价");
        }

        rb.setRating(app.getAvgStar());

        // Index i holds star level i + 1. The loop bound is the bar count, so tvs must hold at
        // least as many views as pbs.
        for (int i = 0; i < pbs.size(); i++) {
            TextView tv = tvs.get(i);
            ProgressBar pb = pbs.get(i);
            // Each bar's maximum is the total number of ratings, so its length is that level's
            // share. Example: with 200 ratings and 50 five-star ones, the fifth bar is a quarter
            // full.
            pb.setMax(app.getTotalStarCount());
            int progress = 0;
            switch (i) {
                case 0:
                    progress = app.getStar1();
                    break;
                case 1:
                    progress = app.getStar2();
                    break;
                case 2:
                    progress = app.getStar3();
                    break;
                case 3:
                    progress = app.getStar4();
                    break;
                case 4:
                    progress = app.getStar5();
                    break;
            }
            pb.setProgress(progress);
            tv.setText(StringUtils.formatNumbersToK(progress, 99999, false));
        }
    }

}
