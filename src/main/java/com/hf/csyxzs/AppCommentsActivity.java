/*
 * Shows an app's rating breakdown and a paginated list of its comments, with the app passed in as
 * the App extra. init fills the header and rating bars, wires the pull-to-refresh list and its
 * footer, then calls getComments. getComments fetches the page held in page on a background thread
 * and hands the result to showGetCommentsResult on the UI thread. page is the shared cursor: a
 * pull-to-refresh resets it to 1, each successful result advances it, and a result whose requested
 * page no longer matches it is discarded. More pages load when the last item becomes visible, or
 * when the footer asks for a reload after an error.
 */
package com.hf.csyxzs;

import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.CommentAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.ui.FootLoadingView;
import com.hf.csyxzs.ui.FootLoadingView_;
import com.hf.csyxzs.utils.StringUtils;
import com.hf.csyxzs.utils.UIRedirectHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.act_app_comments)
public class AppCommentsActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>,
        FootLoadingView.ReloadingListener,
        PullToRefreshBase.OnLastItemVisibleListener {

    @ViewById(R.id.text_nav_title)
    TextView titleView;

    @ViewById(R.id.text_comment_count)
    TextView commentCountView;

    @ViewById(R.id.text_rating)
    TextView ratingView;

    @ViewById(R.id.rating_progressbar_1)
    ProgressBar pb1;

    @ViewById(R.id.rating_progressbar_2)
    ProgressBar pb2;

    @ViewById(R.id.rating_progressbar_3)
    ProgressBar pb3;

    @ViewById(R.id.rating_progressbar_4)
    ProgressBar pb4;

    @ViewById(R.id.rating_progressbar_5)
    ProgressBar pb5;

    @ViewById(R.id.rating_percent_1)
    TextView rp1;

    @ViewById(R.id.rating_percent_2)
    TextView rp2;

    @ViewById(R.id.rating_percent_3)
    TextView rp3;

    @ViewById(R.id.rating_percent_4)
    TextView rp4;

    @ViewById(R.id.rating_percent_5)
    TextView rp5;

    @ViewById(R.id.prlv)
    PullToRefreshListView prlv;

    @Extra
    App app;

    @Bean
    CommentAdapter adapter;

    private ListView lv;

    private FootLoadingView footLoadingView;

    private ApiService api;

    /**
     * Next page to request, starting at 1; it advances only after a successful response.
     */
    private int page = 1;

    private int pageSize = 15;

    /**
     * The same list is handed to the adapter in init and changed in place, so the adapter only
     * needs a notify call after each change.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * Allows up to two fraction digits with no trailing zeros, so 4.0 shows as "4" and 3.456 as
     * "3.46".
     */
    private DecimalFormat format = new DecimalFormat("#.##");

    @AfterViews
    void init() {
        // Without the App extra there is nothing to show; the return stops the null app being used
        // below.
        if (app == null) {
            finish();
            return;
        }
        api = ApiClient.getInstance().getService();

        commentCountView.setText(app.getComments() + "");
        ratingView.setText(format.format(app.getStar()));
        titleView.setText("评论：" + app.getName());

        updateRatingViews();

        prlv.setShowIndicator(false);
        prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        prlv.setOnRefreshListener(this);
        prlv.setOnLastItemVisibleListener(this);

        lv = prlv.getRefreshableView();

        footLoadingView = FootLoadingView_.build(this);
        footLoadingView.setListener(this);
        lv.addFooterView(footLoadingView);

        adapter.setComments(comments);
        lv.setAdapter(adapter);

        getComments();
    }

    private void updateRatingViews() {
        // Percentages and bar fill are relative to the total of all five star counts. For example,
        // counts 3, 1, 0, 0 and 6 give sum 10, and bar 1 shows 3 of 10.
        int sum = app.getStar1() + app.getStar2() + app.getStar3() + app.getStar4() + app.getStar5();
        rp1.setText(getRatingPercent(sum, app.getStar1()));
        rp2.setText(getRatingPercent(sum, app.getStar2()));
        rp3.setText(getRatingPercent(sum, app.getStar3()));
        rp4.setText(getRatingPercent(sum, app.getStar4()));
        rp5.setText(getRatingPercent(sum, app.getStar5()));
        // With no ratings the bars keep their layout defaults and each percent reads 0.0%.
        if (sum > 0) {
            pb1.setMax(sum);
            pb2.setMax(sum);
            pb3.setMax(sum);
            pb4.setMax(sum);
            pb5.setMax(sum);

            pb1.setProgress(app.getStar1());
            pb2.setProgress(app.getStar2());
            pb3.setProgress(app.getStar3());
            pb4.setProgress(app.getStar4());
            pb5.setProgress(app.getStar5());
        }
    }

    @Background
    void getComments() {
        // The page is read once before the blocking call, so the UI-thread handler can tell
        // whether a refresh reset the counter meanwhile.
        int requestedPage = page;
        try {
            ApiPageResponse<Comment> apiPageResponse = api.getComments(requestedPage, pageSize, app.getId(), 0);
            showGetCommentsResult(requestedPage, apiPageResponse, null);
        } catch (RetrofitError e) {
            showGetCommentsResult(requestedPage, null, e);
        }
    }

    @UiThread
    void showGetCommentsResult(int requestedPage, ApiPageResponse<Comment> apiPageResponse, RetrofitError error) {
        // A page asked for before a refresh reset the counter is dropped; the refresh's own result
        // follows.
        if (requestedPage != page) {
            return;
        }
        prlv.onRefreshComplete();
        // On error page stays the same, so a reload asks for the same page again.
        if (error != null) {
            footLoadingView.error();
        } else {
            if (apiPageResponse.isEnd()) {
                footLoadingView.end();
            } else {
                footLoadingView.success();
            }
            // Page 1 (first load or refresh) replaces the whole list; later pages append to it.
            if (page == 1) {
                comments.clear();
                comments.addAll(apiPageResponse.getResults());
                adapter.notifyDataSetInvalidated();
            } else {
                comments.addAll(apiPageResponse.getResults());
                adapter.notifyDataSetChanged();
            }
            page++;
        }
    }

    @Click(R.id.btn_post_comment)
    void gotoPostComment() {
        // Logged-in users go to the post screen with comment type 0 and this app's id; everyone
        // else is sent to login.
        if (DataProvider.getInstance().isLogin()) {
            PostCommentActivity_.intent(this)
                    .commentType(0)
                    .commentObjectId(app.getId())
                    .start();
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.none);
        } else {
            UIRedirectHelper.redirectToLogin(this);
        }
    }

    @Click(R.id.btn_back)
    void back() {
        finish();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getComments();
    }

    @Override
    public void onReloading() {
        getComments();
    }

    private String getRatingPercent(int sum, int item) {
        // A zero total returns fixed text, so formatPercent is never called with sum 0.
        if (sum == 0) {
            return "0.0%";
        } else {
            return StringUtils.formatPercent(item, sum, 2);
        }
    }

    @Override
    public void onLastItemVisible() {
        // No new request starts while a refresh is running or while the footer is loading, showing
        // an error or at the end. After an error, only the footer's reload path (onReloading)
        // fetches again.
        if (!prlv.isRefreshing() && !footLoadingView.isLoadingOrErrorOrEnd()) {
            footLoadingView.loading();
            getComments();
        }
    }

}
