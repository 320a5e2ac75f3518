/*
 * Lists comments from api.getMyComments in a paged XRecyclerView, with a LoadingLayout covering
 * the loading, empty and error states. init sets up the list, the adapter and the retry handlers,
 * then requests page 1. getDatas is the single fetch path, and retry taps and list callbacks all
 * re-run it. page holds the next page to request and advances only after a successful response
 * that is not the last page. getDatas alone changes list, page and the adapter's data.
 */
package com.hf.csyxzs.ui.activities.comment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.ui.adapter.CommonCommentAdapter;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_my_comments)
public class ActMyComments extends BaseActivity {

    @ViewById LoadingLayout loading_Layout;
    @ViewById XRecyclerView lv;

    private int page = 1;
    private int pageSize = 8;

    private List<Comment> list;
    private CommonCommentAdapter adapter;

    @AfterViews
    void init() {
        // Pull-to-refresh is off, so requests come only from the initial load, load-more and the
        // retry handlers.
        lv.setPullRefreshEnabled(false);
        lv.setLayoutManager(new LinearLayoutManager(context));

        loading_Layout.makeDefaultViews();
        loading_Layout.showLoadingView();
        loading_Layout.getErrorView().setOnClickListener(v -> {
            loading_Layout.showLoadingView();
            getDatas();
        });
        loading_Layout.getEmptyView().setOnClickListener(v -> {
            loading_Layout.showLoadingView();
            getDatas();
        });

        list = new ArrayList<>();

        adapter = new CommonCommentAdapter(list);
        adapter.showReplies = false;
        lv.setAdapter(adapter);

        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getDatas();
            }

            @Override
            public void onLoadMore() {
                lv.loadMoreReset();
                getDatas();
            }

            @Override
            public void onFooterErrorReloading() {
                lv.loadMoreReset();
                getDatas();
            }
        });

        RecyclerView.ItemDecoration decoration = ItemDecorations.vertical(context)
                .type(-4, R.drawable.shape_list_divider)
                .type(0, R.drawable.shape_list_divider)
                .create();
        lv.addItemDecoration(decoration);

        getDatas();
    }

    private void getDatas() {
        Map<String, String> params = new HashMap<>();
        // Captures the page this request is for. A response that arrives after page has moved on
        // is dropped rather than mixing pages, for example after a reset to 1 while page 3 was in
        // flight.
        final int requestPage = page;
        api.getMyComments(page, pageSize, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ar -> {
                    if (requestPage != page) return;
                    // A page-1 response replaces the list, and later pages append to it.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(ar.getResults());
                    if (list.isEmpty()) {
                        loading_Layout.showEmptyView();
                    } else {
                        loading_Layout.showContentView();
                    }
                    // When page 1 is also the last page, the load-more footer is disabled
                    // outright, so a user with 5 comments (pageSize 8) never sees a footer. A
                    // later last page keeps the footer and switches it to its no-more state.
                    if (ar.isEnd()) {
                        if (page == 1) {
                            lv.setLoadingMoreEnabled(false);
                        } else {
                            lv.setLoadingMoreEnabled(true);
                            lv.noMoreLoading();
                        }
                    } else {
                        lv.setLoadingMoreEnabled(true);
                        lv.loadMoreReset();
                        page ++;
                    }
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    if (requestPage != page) return;
                    // Before any rows are shown, the full-screen error view appears, and tapping
                    // it retries. Once rows exist, only the footer shows the error, and
                    // onFooterErrorReloading retries it.
                    if (!loading_Layout.isShowContentView()) {
                        loading_Layout.showErrorView();
                    } else {
                        lv.loadMoreError();
                    }
                });
    }

    @Click(R.id.back)
    void back() {
        finish();
    }
}
