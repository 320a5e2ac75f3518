/*
 * Shows one app's comments in a paged XRecyclerView, under a header that summarises the app's star
 * ratings. init reads the App argument, builds the header and adapter, and registers for EventBus.
 * onLazyLoad fetches one page at a time into a list that it shares with the adapter. The header's
 * loading layout stands in for the list until the first page arrives. The event handlers patch
 * that same list in place, and onDestroyView unregisters and resets paging.
 */
package com.hf.csyxzs.ui.activities.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garbenia.smoothsoftinputlayout.BaseSoftInputLayout;
import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.event.CreateCommentReplyEvent;
import com.hf.csyxzs.event.DigCommentEvent;
import com.hf.csyxzs.event.UserCreateProductCommentEvent;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.adapter.CommonCommentAdapter;
import com.hf.csyxzs.ui.widgets.loading.CommonLoadingView;
import com.hf.csyxzs.ui.widgets.loading.CommonNetworkErrorView;
import com.hf.csyxzs.ui.widgets.loading.NoChildLoadingLayout;
import com.hf.csyxzs.utils.StringUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//应用详情页 - 评论列表
public class FragAppComments extends LazyFrag {

    /**
     * Set from the "app" argument in init. Its id is sent with every page request and filters
     * new-comment events.
     */
    App app;

    @Bind(R.id.lv)
    XRecyclerView lv;

    /**
     * page is the next page to request. It starts at 1 and advances only after a successful page
     * that is not the last.
     */
    private int page = 1, pageSize = 8;

    private InputMethodManager im;

    /**
     * The adapter is built on this same list instance, so every change here needs
     * notifyDataSetChanged to appear.
     */
    private List<Comment> list;

    private CommonCommentAdapter adapter;

    private Header header;

    /**
     * Must run before any load, because onLazyLoad and Header both read app. The host activity is
     * assumed to be ActAppDetail, since it is cast to that type for the adapter and in the scroll
     * listener.
     */
    void init() {
        im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        app = (App)(getArguments().getSerializable("app"));

        lv.setPullRefreshEnabled(false);
        // Load-more stays off until a successful first page reports that more pages exist.
        lv.setLoadingMoreEnabled(false);
        lv.setLayoutManager(new LinearLayoutManager(context));
        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Both load-more and footer retry reset the footer and request the current page
                // value. After a failure that value is still the failed page, so a retry fetches
                // that page again.
                lv.loadMoreReset();
                onLazyLoad();
            }

            @Override
            public void onFooterErrorReloading() {
                lv.loadMoreReset();
                onLazyLoad();
            }
        });

        // Header reads app in its own init, so it has to be created after app is assigned above.
        header = new Header(context);
        lv.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(lp);
        lv.addHeaderView(header);
        lv.getFooter().noMoreText("没有更多评论了~");


        list = new ArrayList<>();
        adapter = new CommonCommentAdapter(list);
        adapter.activity = (ActAppDetail)getActivity();
        lv.setAdapter(adapter);

        //添加Item分割线
        RecyclerView.ItemDecoration btwVList = ItemDecorations.vertical(getActivity())
                .type(-4, R.drawable.shape_list_divider)
                .type(0, R.drawable.shape_list_divider)
                .create();

        lv.addItemDecoration(btwVList);

        /**列表滚动时收起键盘*/
        lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ((ActAppDetail)getActivity()).closeKeyboard();
            }
        });

        // Paired with unregister in onDestroyView. The three onEventMainThread methods receive
        // their events only while the fragment is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frag_app_comments;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        init();
    }

    public void onEventMainThread(UserCreateProductCommentEvent event) {
        // Only comments for this app are taken. The new comment goes to the top, and the header's
        // loading layout is hidden because the list is no longer empty.
        if(event.comment.getAppId() == app.getId()) {
            header.loadingLayout.setVisibility(View.GONE);
            list.add(0, event.comment);
            adapter.notifyDataSetChanged();
        }
    }

    /**回复评论*/
    public void onEventMainThread(CreateCommentReplyEvent event) {
        // Nothing happens for a null reply or an empty list. Only the first comment whose id
        // matches the reply's comment id gets the reply appended and its count raised by one.
        if(event.reply != null && list != null && list.size() != 0) {
            for(Comment c: list) {
                if(c.getId() == event.reply.getCommentId()) {
                    c.getReplyList().add(event.reply);
                    c.setReplyCount(c.getReplyCount() + 1);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**点赞*/
    public void onEventMainThread(DigCommentEvent event) {
        // The like count is copied onto the first entry with the same id. The adapter is refreshed
        // even when no entry matched.
        if(list != null && list.size() != 0 && event.comment != null) {
            for(Comment c: list) {
                if(c.getId() == event.comment.getId()) {
                    c.setLikes(event.comment.getLikes());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Resetting page and clearing the list make a recreated view start from page 1 with no
        // stale comments.
        page = 1;
        list.clear();
        super.onDestroyView();
    }

    @Override
    public void onLazyLoad() {
        Map<String, String> map = new HashMap<>();
        map.put("app",app.getId()+"");

        api.getComments(page, pageSize, map, new Callback<ApiPageResponse<Comment>>() {
            @Override
            public void success(ApiPageResponse<Comment> apiPageResponse, Response response) {
                lv.refreshComplete();
                // A first-page result replaces the list instead of appending to it, so a retry
                // from the header does not duplicate comments.
                if(page == 1) {
                    list.clear();
                }
                list.addAll(apiPageResponse.getResults());
                if(list.size() == 0) {
                    header.loadingLayout.showEmptyView();
                }else {
                    header.loadingLayout.setVisibility(View.GONE);
                }

                // Example: a first page of 8 that is not the end turns load-more on and moves page
                // to 2. If page 2 then reports the end, the footer shows its no-more text and page
                // stays 2. A first page that is already the end leaves load-more off.
                if(apiPageResponse.isEnd()) {
                    if(page == 1) {
                        lv.setLoadingMoreEnabled(false);
                    }else {
                        lv.setLoadingMoreEnabled(true);
                        lv.noMoreLoading();
                    }
                }else {
                    lv.setLoadingMoreEnabled(true);
                    lv.loadMoreReset();
                    page++;
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                lv.refreshComplete();
                // Failures after page 1 go to the footer, whose retry calls
                // onFooterErrorReloading. On page 1 the header shows its error view if it is still
                // visible; otherwise only a toast appears.
                if(page > 1) {
                    lv.loadMoreError();
                }else {
                    if(header.loadingLayout.getVisibility() == View.VISIBLE) {
                        header.loadingLayout.showErrorView();
                    }else {
                        toastNetworkError();
                    }
                }

                error.printStackTrace();
            }
        });
    }


    /**
     * Rating summary added as the list's header view. As an inner class it reads the fragment's
     * app and calls onLazyLoad. Its init inflates the layout into itself, binds the fields, wires
     * the loading, empty and error states, then fills the average, the total and the per-star
     * bars.
     */
    public class Header extends LinearLayout {

        @Bind(R.id.loading_layout)
        NoChildLoadingLayout loadingLayout;
        private CommonLoadingView loadingView;
        private CommonNetworkErrorView networkErrorView;
        private View emptyView;
        private TextView empty;

        @Bind({R.id.tv_rate_1,R.id.tv_rate_2,R.id.tv_rate_3,R.id.tv_rate_4,R.id.tv_rate_5})
        List<TextView> tvs;
        @Bind({R.id.pb_rate_1,R.id.pb_rate_2,R.id.pb_rate_3,R.id.pb_rate_4,R.id.pb_rate_5})
        List<ProgressBar> pbs;
        @Bind(R.id.tv_avg_rate)
        TextView tvAvgRate;
        @Bind(R.id.tv_total_stars)
        TextView tvTotalStars;
        @Bind(R.id.rb)
        RatingBar rb;

        public Header(Context context) {
            super(context);
            init(context);
        }

        public Header(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        void init(final Context context) {
            if(isInEditMode())return;

            setLayoutParams(new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT));
            LayoutInflater.from(context).inflate(R.layout.widget_comment_rate_header, this, true);
            ButterKnife.bind(this);

            loadingView = new CommonLoadingView(context);
            networkErrorView = new CommonNetworkErrorView(context);
            emptyView = LayoutInflater.from(context).inflate(R.layout.view_common_empty, null);
            empty = (TextView) emptyView.findViewById(R.id.tv_empty);
            empty.setText("亲，暂无任何评论哦~");
            loadingLayout.setEmptyView(emptyView);
            loadingLayout.setErrorView(networkErrorView);
            loadingLayout.setLoadingView(loadingView);
            // Starts in the loading state. onLazyLoad later hides the layout or switches it to the
            // empty or error view.
            loadingLayout.showLoadingView();
            //修改marginTop
            View ll_common_loading = loadingView.findViewById(R.id.ll_common_loading);
            MarginLayoutParams lp = (MarginLayoutParams)ll_common_loading.getLayoutParams();
            lp.topMargin = 0;
            ll_common_loading.setLayoutParams(lp);

            // Tapping the empty or error view returns to loading and requests the current page
            // again.
            emptyView.setOnClickListener(v -> {
                loadingLayout.showLoadingView();
                onLazyLoad();
            });

            networkErrorView.setOnClickListener(v -> {
                loadingLayout.showLoadingView();
                onLazyLoad();
            });

            tvAvgRate.setText(app.getAvgStarStr());
            // A zero total is written out directly instead of going through formatNumbersToK.
            if(app.getTotalStarCount() == 0) {
                tvTotalStars.setText("0人评价");
            }else {
                tvTotalStars.setText(StringUtils.formatNumbersToK(app.getTotalStarCount(), 9999) + "人评价");
            }
            rb.setRating(app.getAvgStar());

            // Each bar's maximum is the total star count, and its progress is the count for i+1
            // stars. For example, with 200 ratings and 120 of them five-star, the last bar is 60%
            // full.
            for (int i = 0; i < pbs.size(); i++) {
                TextView tv = tvs.get(i);
                ProgressBar pb = pbs.get(i);

                pb.setMax(app.getTotalStarCount());
                int progress = 0;
                switch (i) {
                    case 0: progress = app.getStar1();break;
                    case 1: progress = app.getStar2();break;
                    case 2: progress = app.getStar3();break;
                    case 3: progress = app.getStar4();break;
                    case 4: progress = app.getStar5();break;
                }

                pb.setProgress(progress);
                tv.setText(StringUtils.formatNumbersToK(progress, 99999, false));
            }
        }


    }

    /**
     * Inner class of the fragment. inflateView registers the fragment's XRecyclerView through
     * add2ShowViewList, so that view must already be bound.
     */
    public class AppDetailFragmentChatSoftInputLayout extends BaseSoftInputLayout {

        public AppDetailFragmentChatSoftInputLayout(Context context) {
            super(context);
        }

        public AppDetailFragmentChatSoftInputLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void inflateView() {
            add2ShowViewList(lv);
        }

        @Override protected View getFrame() {return null;}
        @Override public EditText getEditText() {return null;}
        @Override protected View getContainer() {return null;}
        @Override protected View getBtnKeyBoard() {return null;}
    }
}
