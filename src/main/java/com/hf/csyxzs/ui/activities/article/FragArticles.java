/*
 * Shows the articles of one app, passed in the fragment arguments under "app", as a list with
 * loading, empty and error states. onInitView reads that argument and sets up the list over an
 * empty backing list. onLazyLoad then fetches every article in a single request, replaces the list
 * contents and picks the empty or content view. Tapping a row opens the article's web page with
 * the app attached. onLazyLoad depends on initViews having run first, because its request and
 * callback use app, list, adapter and loading_layout.
 */
package com.hf.csyxzs.ui.activities.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppArticle;
import com.hf.csyxzs.common.ActWebHtml;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.StringUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragArticles extends LazyFrag {
  /**
   * The pattern has minute precision and no seconds, and this one instance is shared by every row
   * bound below.
   */
  private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  @Bind(R.id.lv) XRecyclerView lv;
  @Bind(R.id.loading_layout) LoadingLayout loading_layout;
  private Adapter adapter;
  private List<AppArticle> list;
  App app;

  void initViews() {
    // The caller must put an App under "app". Otherwise app stays null and onLazyLoad fails when
    // it calls app.getId().
    app = (App) getArguments().getSerializable("app");
    loading_layout.makeDefaultViews();
    loading_layout.showLoadingView();
    // Both gestures are off because the whole list arrives in one unpaged request, so there is
    // nothing to refresh or page through here.
    lv.setPullRefreshEnabled(false);
    lv.setLoadingMoreEnabled(false);
    lv.setLayoutManager(new LinearLayoutManager(context));

    list = new ArrayList<>();
    adapter = new Adapter();
    lv.setAdapter(adapter);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.include_common_listview;
  }

  @Override
  public void onInitView(Bundle savedInstanceState) {
    initViews();
  }

  @Override
  public void onLazyLoad() {
    api.getAppArticles(app.getId(), new Callback<List<AppArticle>>() {
      @Override
      public void success(List<AppArticle> appArticles, Response response) {
        // Clearing before adding replaces the rows instead of appending, so a repeated lazy load
        // cannot duplicate articles.
        list.clear();
        list.addAll(appArticles);
        adapter.notifyDataSetChanged();

        // The empty check uses the response itself, which now equals the whole list.
        if (appArticles.isEmpty()) {
          loading_layout.showEmptyView();
        } else {
          loading_layout.showContentView();
        }
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        // Any failure swaps in the error view and leaves the rows that were already loaded
        // untouched.
        loading_layout.showErrorView();
      }
    });
  }

  class Adapter extends RecyclerView.Adapter<Holder> {
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new Holder(
          LayoutInflater.from(context).inflate(R.layout.holder_app_article_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
      final AppArticle article = list.get(position);

      DisplayImageHelper.displayImage(article.picUrl, holder.iv, DisplayImageHelper.articleList());
      holder.title.setText(article.title);

      // A recycled holder still shows the previous row's time, so a null date must blank it
      // explicitly.
      if (article.created != null) {
        holder.time.setText(format.format(article.created));
      } else {
        holder.time.setText("");
      }

      // The view count goes through the same formatter as download counts, with a suffix appended.
      holder.views.setText(StringUtils.formatDownloads(article.views) + "人浏览");
      holder.itemView.setOnClickListener(v -> {
        Intent it = new Intent(getActivity(), ActWebHtml.class);
        it.putExtra("title", "资讯详情");
        // The detail page is a server URL with the article id as a query parameter, and the app
        // rides along as an extra.
        it.putExtra("url", ApiClient.SERVER_URL + "app/article/?id=" + article.id);
        it.putExtra("app", app);
        startActivity(it);
      });
    }

    @Override
    public int getItemCount() {
      // The null guard lets the adapter report zero rows if it is asked before list is assigned.
      return list == null ? 0 : list.size();
    }
  }

  /**
   * Looks up the four child views once per created row, so onBindViewHolder only sets their
   * contents.
   */
  private class Holder extends RecyclerView.ViewHolder {
    TextView title;
    TextView views;
    TextView time;
    ImageView iv;

    public Holder(View itemView) {
      super(itemView);

      title = (TextView) itemView.findViewById(R.id.tv_title);
      views = (TextView) itemView.findViewById(R.id.tv_views);
      time = (TextView) itemView.findViewById(R.id.tv_time);
      iv = (ImageView) itemView.findViewById(R.id.iv);
    }
  }
}
