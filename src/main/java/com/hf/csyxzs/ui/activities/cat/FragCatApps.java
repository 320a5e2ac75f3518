/*
 * Pages through one category's apps, sorted by newest or by downloads, with pull-to-refresh,
 * load-more and live download status on each row. init reads the arguments, wires the list and the
 * loading layout, and registers a download listener that onDestroyView removes. onLazyLoad starts
 * at page 1. getDatas requests the current page and, on success, clears the rows on page 1 and
 * otherwise appends them. It then advances page unless the server reports the end. Download
 * statuses are cached by file URL and pushed to whichever holder currently shows that URL, found
 * through the holders map.
 */
package com.hf.csyxzs.ui.activities.cat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.Bind;

import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.viewholders.CommonAppViewHolder;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DownloadHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.include_common_listview)
public class FragCatApps extends LazyFrag {
  private Adapter adapter;

  @Bind(R.id.lv) XRecyclerView lv;
  @Bind(R.id.loading_layout) LoadingLayout loading_layout;

  @FragmentArg boolean isNewest = true;
  @FragmentArg int catId;

  /**
   * page is the next page to request, and pageSize is the number of rows asked for per request.
   */
  private int page = 1, pageSize = 15;
  /**
   * Holds page from before a pull refresh reset it to 1, so a failed refresh can restore it.
   */
  private int pageBeforeRefresh = 1;
  /**
   * Keeps the latest status for each file URL, so rows bound later still show progress that
   * arrived while they were off screen.
   */
  private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
  /**
   * Maps a file URL to the holder now showing it. The references are weak, so the map alone does
   * not keep holders alive.
   */
  private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();
  private List<App> apps = new ArrayList<>();
  private boolean isScrolling = false;
  /**
   * Bundle keys that ActCatApps uses when building the two pages.
   */
  public static String KEY_IS_NEW = "key_is_new";
  public static String KEY_CAT_ID = "key_cat_id";

  void init() {
    // The bundle values overwrite the @FragmentArg fields, and a missing KEY_IS_NEW falls back to
    // the newest ordering.
    isNewest = getArguments().getBoolean(KEY_IS_NEW, true);
    catId = getArguments().getInt(KEY_CAT_ID);

    lv.setLoadingMoreEnabled(true);
    lv.setLayoutManager(new LinearLayoutManager(context));
    // Registered here and unregistered in onDestroyView, so the listener lives only as long as
    // this view.
    FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

    loading_layout.makeDefaultViews();
    loading_layout.showLoadingView();
    // Tapping the empty view reloads from page 1.
    loading_layout.getEmptyView().setOnClickListener(v -> {
      loading_layout.showLoadingView();
      page = 1;
      getDatas();
    });
    // Tapping the error view retries the same page, since a failed request never advances page.
    loading_layout.getErrorView().setOnClickListener(v -> {
      loading_layout.showLoadingView();
      getDatas();
    });

    adapter = new Adapter();
    lv.setAdapter(adapter);

    lv.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
        // If pages 1 to 3 are loaded, page is 4, so 4 is saved and the request asks for page 1.
        pageBeforeRefresh = page;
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
  }

  private void getDatas() {
    Map<String, String> params = new HashMap<>();
    params.put("cat", catId + "");
    // Both orderings put -id second, so apps that tie on the first key still come back in a stable
    // order.
    if (isNewest) {
      params.put("ordering", "-updated,-id");
    } else {
      params.put("ordering", "-downloads,-id");
    }

    // A response is dropped if page has changed since the request. For example, a refresh sets
    // page to 1 while a page-3 request is pending, so the late page-3 rows are ignored.
    final int requestPage = page;
    api.getApps(page, pageSize, params, new Callback<ApiPageResponse<App>>() {
      @Override
      public void success(ApiPageResponse<App> ar, Response response) {
        if (requestPage != page) return;
        lv.refreshComplete();
        if (page == 1) {
          apps.clear();
        }
        apps.addAll(ar.getResults());

        loading_layout.showContentView();
        if (apps.isEmpty()) {
          loading_layout.showEmptyView();
        } else {
          loading_layout.showContentView();
        }

        // At the end, load-more is switched off. Otherwise page moves on, for example from 1 to 2,
        // so the next load-more asks for the following page.
        if (ar.isEnd()) {
          lv.setLoadingMoreEnabled(false);
        } else {
          lv.setLoadingMoreEnabled(true);
          lv.loadMoreReset();
          page++;
        }
        adapter.notifyDataSetChanged();
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        if (requestPage != page) return;
        lv.refreshComplete();
        // If the first-load spinner is still showing, the error view replaces it. After that, page
        // above 1 marks a failed load-more and shows the footer error, and page 1 marks a failed
        // pull refresh.
        if (loading_layout.isShowLoadingView()) {
          loading_layout.showErrorView();
        } else {
          if (page > 1) {
            lv.loadMoreError();
          } else {
            // The old rows stay, so load-more goes on from where they end.
            page = pageBeforeRefresh;
            toastNetworkError();
          }
        }
      }
    });
  }

  @Override
  public int getLayoutResId() {
    return R.layout.include_common_listview;
  }

  @Override
  public void onInitView(Bundle savedInstanceState) {
    init();
  }

  @Override
  public void onLazyLoad() {
    // Every lazy load starts over at page 1.
    page = 1;
    getDatas();
  }

  @Override
  public void onDestroyView() {
    // The listener is removed before the view is torn down, so status updates stop reaching this
    // fragment's holders.
    FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
    super.onDestroyView();
  }

  private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener =
      new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
          // Statuses without info are ignored. The rest are cached and then pushed to the holder
          // for that URL only if it is still reachable.
          if (info.info != null && !isScrolling) {
            downloadStatus.put(info.info.getUrl(), info);
            if (adapter != null) {
              WeakReference<CommonAppViewHolder> holder = holders.get(info.info.getUrl());
              if (holder != null && holder.get() != null) {
                holder.get().changeDownloadStatus(info);
              }
            }
          }
        }
      };

  private class Adapter extends RecyclerView.Adapter<CommonAppViewHolder> {
    @Override
    public CommonAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return CommonAppViewHolder.create(context);
    }

    @Override
    public void onBindViewHolder(CommonAppViewHolder holder, int position) {
      App app = apps.get(position);
      // A recycled holder is taken off its old URL key first, so only the row now showing the app
      // is redrawn for it.
      DownloadHelper.forgetHolder(holders, holder);
      // The key is the file URL, so if two apps share a URL, only the holder bound later receives
      // live updates.
      holders.put(app.getFileUrl(), new WeakReference<CommonAppViewHolder>(holder));
      DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
      // The last argument is false only for the final row.
      holder.bindApp(app, info, position != apps.size() - 1);
    }

    @Override
    public int getItemCount() {
      return apps.size();
    }
  }
}
