/*
 * Shows the logged-in user's claimed gift records in a paged list with pull-to-refresh and
 * load-more. `getDatas` requests page `page` with `pageSize` items. Its callback fills `list`,
 * switches `loading_layout` between the empty, content and error views, and moves `page` forward
 * only after a full page. `page`, `list` and `adapter` are shared by the loading listener, the
 * retry clicks and the callbacks. A response is dropped if `page` changed while it was in flight.
 */
package com.hf.csyxzs.ui.activities.gift;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppGiftRecord;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.MyButton;
import com.hf.csyxzs.ui.widgets.RoundedImageView;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.StringUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.act_user_gifts)
public class ActUserGifts extends BaseActivity {

  @ViewById(R.id.loading_layout) LoadingLayout loading_layout;

  @AfterViews void init() {
    loading_layout.makeDefaultViews();
    loading_layout.showLoadingView();
    // Retrying from the error or empty view refetches the current `page` without resetting it.
    // After a first-page failure that is page 1 again.
    loading_layout.getErrorView().setOnClickListener(v -> {
      loading_layout.showLoadingView();
      getDatas();
    });
    loading_layout.getEmptyView().setOnClickListener(v -> {
      loading_layout.showLoadingView();
      getDatas();
    });
    lv.setLayoutManager(new LinearLayoutManager(context));
    lv.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override public void onRefresh() {
        // Resetting to 1 makes the success callback clear `list` before adding the new rows.
        page = 1;
        getDatas();
      }

      @Override public void onLoadMore() {
        // `page` was already advanced by the previous full response, so this fetches the next
        // unread page.
        lv.loadMoreReset();
        getDatas();
      }

      @Override public void onFooterErrorReloading() {
        lv.loadMoreReset();
        getDatas();
      }
    });
    // The list and adapter must exist before `getDatas` runs, because its callback calls
    // `list.clear()` and `addAll` directly.
    list = new ArrayList<>();
    adapter = new Adapter();
    lv.setAdapter(adapter);
    // The same divider drawable is registered for view types -4 and 0.
    final RecyclerView.ItemDecoration itemDecoration =
        ItemDecorations.vertical(context).type(-4, R.drawable.shape_list_divider)
            .type(0, R.drawable.shape_list_divider)
            .create();
    lv.addItemDecoration(itemDecoration);
    getDatas();
  }

  @ViewById(R.id.lv) XRecyclerView lv;
  /**
   * 1-based number of the next page to request.
   */
  private int page = 1;
  private int pageSize = 15;

  private void getDatas() {
    // The page is captured so stale replies can be spotted. For example, while a page-3 load is
    // pending, a refresh sets `page` to 1. When the page-3 reply arrives, 3 != 1, so it is
    // ignored.
    final int requestPage = page;
    api.getUserGiftRecords(page, pageSize, new Callback<List<AppGiftRecord>>() {
      @Override public void success(List<AppGiftRecord> result, Response response) {
        if (requestPage != page) return;
        lv.refreshComplete();
        if (page == 1) list.clear();
        list.addAll(result);
        adapter.notifyDataSetChanged();
        if (list.size() == 0) {
          loading_layout.showEmptyView();
        } else {
          loading_layout.showContentView();
        }
        // A full page means there may be more; only then advance to the next page
        if (result.size() < pageSize) {
          // A short first page means everything fits, so load more is turned off; a short later
          // page keeps the footer and shows that there is no more.
          if (page == 1) {
            lv.setLoadingMoreEnabled(false);
          } else {
            lv.setLoadingMoreEnabled(true);
            lv.noMoreLoading();
          }
        } else {
          lv.setLoadingMoreEnabled(true);
          lv.loadMoreReset();
          // For example, 15 results on page 1 move `page` to 2. If page 2 then returns 7,
          // `noMoreLoading` is shown and `page` stays 2.
          page++;
        }
        adapter.notifyDataSetChanged();
      }

      @Override public void failure(RetrofitError retrofitError) {
        // Any failure that is not stale switches to the full-screen error view, even if rows from
        // earlier pages were already shown.
        if (requestPage != page) return;
        lv.refreshComplete();
        loading_layout.showErrorView();
      }
    });
  }

  @Click(R.id.btn_back) void back() {
    finish();
  }

  private Adapter adapter;
  private List<AppGiftRecord> list;

  private class Adapter extends RecyclerView.Adapter<Holder> {
    @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new Holder(
          getLayoutInflater().inflate(R.layout.holder_user_gifts, parent, false));
    }

    @Override public void onBindViewHolder(Holder holder, int position) {
      // `record.app` is used without a null check, while a missing `record.gift` falls back to a
      // placeholder title and an empty description.
      final AppGiftRecord record = list.get(position);
      DisplayImageHelper.displayImage(record.app.getPicUrl(), holder.iv,
          DisplayImageHelper.appList());
      if (record.gift != null) {
        holder.tvTitle.setText(record.gift.title);
        holder.tvDesc.setText(record.gift.detail);
      } else {
        holder.tvTitle.setText("礼包不存在");
        holder.tvDesc.setText("");
      }
      holder.tvCode.setText(record.code);
      // The listener is set again on every bind, so a recycled holder copies the code of the
      // record it now shows.
      holder.btnCopy.setOnClickListener(v -> {
        StringUtils.copyToClipboard(context, record.code);
        toast("兑换码已复制!");
      });
    }

    @Override public int getItemCount() {
      // Returns 0 while `list` is still null, before `init` runs.
      return list == null ? 0 : list.size();
    }
  }

  /**
   * Caches the item's child views once per inflated row, so binding does no view lookups.
   */
  private class Holder extends RecyclerView.ViewHolder {
    RoundedImageView iv;
    TextView tvTitle;
    TextView tvDesc;
    TextView tvCode;
    MyButton btnCopy;

    public Holder(View itemView) {
      super(itemView);
      iv = (RoundedImageView) itemView.findViewById(R.id.iv);
      tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
      tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
      tvCode = (TextView) itemView.findViewById(R.id.tv_code);
      btnCopy = (MyButton) itemView.findViewById(R.id.btn_copy);
    }
  }
}
