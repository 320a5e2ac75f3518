/*
 * Runs the app search screen: a grid of up to nine shuffled hot keywords, live suggestions while
 * the user types, and a list of search results inside a loading layout. Three states (normal,
 * suggest, search result) decide which of the three content views is visible, and the back key or
 * button steps back through them using the remembered previous state. Text changes pass through a
 * debounced Rx stream that requests suggestions. Download status events are cached per file URL
 * and pushed to the result row for that URL through weak references, so rows show progress without
 * holding views alive.
 */
package com.hf.csyxzs.ui.activities.search;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppSearchKeyword;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.ui.MyButton;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.viewholders.CommonAppViewHolder;
import com.hf.csyxzs.ui.widgets.GridViewForScrollView;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DownloadHelper;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_search_v2)
public class ActSearch extends BaseActivity {

  @ViewById(R.id.btn_nav_back) MyButton btnNavBack;
  @ViewById(R.id.nav_bar) LinearLayout navBar;
  @ViewById(R.id.edit_search) EditText editSearch;
  @ViewById(R.id.btn_clear) View btnClear;
  @ViewById(R.id.gv_hot_search) GridViewForScrollView gvHotSearch;

  @ViewById(R.id.ll_content) LinearLayout llContent;

  @ViewById(R.id.lv_suggest) RecyclerView lvSuggest;

  @ViewById(R.id.loading_layout) LoadingLayout loadingLayout;
  @ViewById(R.id.lv) XRecyclerView lv;

  /**
   * Keyword pool from DataProvider; when it starts empty it is filled in place from the network.
   */
  private List<AppSearchKeyword> keywords;
  /**
   * The subset actually shown in the hot keyword grid, at most nine entries.
   */
  private List<AppSearchKeyword> finalKeywords;
  private SearchKeywordAdapter keywordAdapter;

  private List<App> apps;
  private SearchAdapter searchAdapter;
  /**
   * True while a search request is in flight; a further startSearch in that time still switches to
   * the result state but sends no new request.
   */
  private boolean isSearching = false;

  private List<App> suggests;
  private SuggestAdapter suggestAdapter;

  private static final int STATE_NORMAL = 0;
  private static final int STATE_SUGGEST = 1;
  private static final int STATE_SEARCHRESULT = 2;

  private int state = STATE_NORMAL;
  /**
   * State to return to on back; setState never stores STATE_SEARCHRESULT here, so back from a
   * result goes to normal or suggest.
   */
  private int preState = state;
  private boolean isScrolling;
  /**
   * Starts false so the stream skips the first emission, and is set false before text is set from
   * code so that change does not open suggestions.
   */
  private boolean isTextChangeFromUser = false;

  /**
   * Latest download status per file URL, read when a result row is bound so recycled rows show
   * current progress.
   */
  private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
  /**
   * Maps a file URL to the row last bound for it; weak references let recycled or detached holders
   * be collected.
   */
  private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();
  /**
   * Created on the main thread with the activity, so posting through it moves the clear button
   * update off the debounce thread.
   */
  private Handler handler = new Handler();

  @SuppressWarnings("ResultOfMethodCallIgnored")
  @AfterViews
  void init() {
    initSearchKeywordsView();

    initSuggestView();

    initSearchResultView();

    // Debounce means fast typing such as "a", "ab", "abc" within 150 ms sends one request;
    // switchMap drops a pending suggest result once newer text arrives.
    RxTextView.textChanges(editSearch)
        .debounce(150, TimeUnit.MILLISECONDS)
        .switchMap(text -> {
          handler.post(() -> {
            btnClear.setVisibility(TextUtils.isEmpty(editSearch.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
          });
          // Empty text, or text set from code, maps to a null result, which hides suggestions and
          // returns to the normal state. A failed suggest request gives no result, so it does not
          // end the stream.
          return !TextUtils.isEmpty(text) && isTextChangeFromUser ? api.getSearchSuggest(text.toString()).onErrorResumeNext(Observable.empty()) : Observable.just(null);
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ar -> {
          // The skipped emission re-arms the flag, so only the next user edit shows suggestions.
          if (!isTextChangeFromUser) {
            isTextChangeFromUser = true;
          } else {
            if (ar == null) {
              suggests.clear();
              suggestAdapter.notifyDataSetChanged();
              setState(STATE_NORMAL);
            } else {
              suggests.clear();
              suggests.addAll(ar);
              suggestAdapter.notifyDataSetChanged();
              setState(STATE_SUGGEST);
            }
          }
        }, t -> t.printStackTrace());
    // Paired with the unregister call in onDestroy.
    FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    // Back is always consumed here; back() decides whether to leave the screen or change state.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      back();
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  /**
   * Same-state calls do nothing. Example: normal, then suggest, then result leaves preState as
   * suggest; moving from result back to suggest records result, stored as normal.
   */
  private void setState(int state) {
    if (this.state != state) {
      preState = this.state;
      if (preState == STATE_SEARCHRESULT) {
        preState = STATE_NORMAL;
      }
      this.state = state;
      updateContent();
    }
  }

  /**
   * Each state shows exactly one of the three content views and hides the other two.
   */
  private void updateContent() {
    if (state == STATE_NORMAL) {
      llContent.setVisibility(View.VISIBLE);
      loadingLayout.setVisibility(View.GONE);
      lvSuggest.setVisibility(View.GONE);
    } else if (state == STATE_SUGGEST) {
      llContent.setVisibility(View.GONE);
      loadingLayout.setVisibility(View.GONE);
      lvSuggest.setVisibility(View.VISIBLE);
    } else {
      llContent.setVisibility(View.GONE);
      loadingLayout.setVisibility(View.VISIBLE);
      lvSuggest.setVisibility(View.GONE);
    }
  }

  private void initSearchKeywordsView() {
    keywords = DataProvider.getInstance().getKeywords();
    finalKeywords = new ArrayList<>();
    keywordAdapter = new SearchKeywordAdapter();
    gvHotSearch.setAdapter(keywordAdapter);
    // An empty pool triggers a fetch whose result is also saved to DataProvider; a failure only
    // shows a toast and the grid stays empty.
    if (keywords.size() == 0) {
      api.getSearchKeywords().observeOn(AndroidSchedulers.mainThread()).subscribe(ar -> {
        if (ar != null) {
          DataProvider.getInstance().setKeywords(ar);
          keywords.clear();
          keywords.addAll(ar);
          processKeywords();
        }
      }, throwable -> {
        toast("获取热词搜索失败");
      });
    } else {
      processKeywords();
    }
  }

  /**
   * With nine or fewer keywords all of them are shown in random order; with more, the pool itself
   * is shuffled and its first nine are taken, e.g. 15 keywords give nine random ones.
   */
  private void processKeywords() {
    finalKeywords.clear();
    if (keywords.size() <= 9) {
      finalKeywords.addAll(keywords);
      Collections.shuffle(finalKeywords);
    } else {
      Collections.shuffle(keywords);
      finalKeywords.addAll(keywords.subList(0, 9));
    }
    keywordAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onDestroy() {
    FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
    super.onDestroy();
  }

  //<editor-fold desc="事件处理"
  //*********************************事件处理************************************/
  @Click(R.id.btn_search) void search() {
    String text = editSearch.getText().toString();
    if (!TextUtils.isEmpty(text)) {
      startSearch(text);
    }
  }

  @Click(R.id.btn_clear) void clear() {
    editSearch.setText("");
  }

  private void startSearch(String keyword) {
    // Switches to the result state before the busy check so the loading view appears even when a
    // request is already running.
    if (!TextUtils.isEmpty(keyword)) {
      setState(STATE_SEARCHRESULT);
      if (!isSearching) {
        isSearching = true;
        loadingLayout.showLoadingView();
        // Old results are cleared first so they are not seen while the new request loads.
        apps.clear();
        searchAdapter.notifyDataSetChanged();
        // The keyword is trimmed only for the request. A null or empty list shows the empty view,
        // an error the error view, and both paths reset isSearching.
        api.getSearch(keyword.trim()).observeOn(AndroidSchedulers.mainThread()).subscribe(ar -> {
          if (ar == null || ar.isEmpty()) {
            loadingLayout.showEmptyView();
          } else {
            apps.clear();
            apps.addAll(ar);
            searchAdapter.notifyDataSetChanged();
            loadingLayout.showContentView();
          }
          isSearching = false;
        }, throwable -> {
          loadingLayout.showErrorView();
          isSearching = false;
        });
      }
    }
  }

  private void initSearchResultView() {
    loadingLayout.makeDefaultViews();
    apps = new ArrayList<>();
    searchAdapter = new SearchAdapter();
    // Pull to refresh is off; results change only through startSearch.
    lv.setPullRefreshEnabled(false);
    lv.setLayoutManager(new LinearLayoutManager(context));
    lv.setAdapter(searchAdapter);
    RecyclerView.ItemDecoration decoration = ItemDecorations.vertical(context)
        .type(-4, R.drawable.shape_list_divider)
        .type(0, R.drawable.shape_list_divider)
        .create();
    lv.addItemDecoration(decoration);
  }

  private void initSuggestView() {
    suggests = new ArrayList<>();
    suggestAdapter = new SuggestAdapter();
    lvSuggest.setLayoutManager(new LinearLayoutManager(context));
    lvSuggest.setAdapter(suggestAdapter);
    RecyclerView.ItemDecoration decoration = ItemDecorations.vertical(context)
        .type(-4, R.drawable.shape_list_divider)
        .type(0, R.drawable.shape_list_divider)
        .create();
    lvSuggest.addItemDecoration(decoration);
  }

  @Click(R.id.btn_hot_search) void hotSearch() {
    ActHotSearch_.intent(context).start();
  }

  @Click(R.id.btn_nav_back) void back() {
    // In the normal state back closes the screen. Otherwise it returns to preState and clears the
    // text on reaching normal; that clear runs through the stream as a null result, whose
    // setState(STATE_NORMAL) is then a no-op.
    if (state == STATE_NORMAL) {
      finish();
    } else {
      setState(preState);
      if (state == STATE_NORMAL) {
        editSearch.setText("");
      }
    }
  }

  @Click(R.id.btn_change) void randomKeyword() {
    // Draws a new random set of nine from the same pool without refetching.
    processKeywords();
  }
  //</editor-fold>

  private class SearchKeywordHolder {

    TextView title;
  }

  private class SearchAdapter extends RecyclerView.Adapter<CommonAppViewHolder> {

    @Override public CommonAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return CommonAppViewHolder.create(context);
    }

    /**
     * Before being mapped to the new app's file URL, the holder and the map go through
     * DownloadHelper.forgetHolder, so the listener updates whichever row now shows that URL. The
     * last row is bound with false for the divider flag.
     */
    @Override public void onBindViewHolder(CommonAppViewHolder holder, int position) {
      App app = apps.get(position);

      DownloadHelper.forgetHolder(holders, holder);
      holders.put(app.getFileUrl(), new WeakReference<>(holder));

      DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());

      holder.bindApp(app, info, position != apps.size() - 1);

      // The search count request fires and is not waited for; its errors are only printed, and the
      // detail screen opens right away.
      holder.itemView.setOnClickListener(view -> {
        api.addSearchCount(app.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(ar -> {

        }, throwable -> {
          throwable.printStackTrace();
        });
        holder.gotoDetail();
      });
    }

    @Override public int getItemCount() {
      // Guards calls made before initSearchResultView assigns apps.
      return apps == null ? 0 : apps.size();
    }
  }

  private class SuggestAdapter extends RecyclerView.Adapter<SuggestViewHolder> {

    @Override public SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new SuggestViewHolder(
          getLayoutInflater().inflate(R.layout.holder_app_search_suggest, parent, false));
    }

    @Override public void onBindViewHolder(SuggestViewHolder holder, int position) {
      App app = suggests.get(position);
      holder.title.setText(app.getName());
      // Same counting as a result click, but opens the detail screen directly with the suggested
      // app.
      holder.itemView.setOnClickListener(view -> {
        api.addSearchCount(app.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(ar -> {

        }, throwable -> {
          throwable.printStackTrace();
        });
        ActAppDetail_.intent(context).app(app).start();
      });
    }

    @Override public int getItemCount() {
      return suggests.size();
    }
  }

  private class SuggestViewHolder extends RecyclerView.ViewHolder {

    TextView title;

    public SuggestViewHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView.findViewById(R.id.tv_title);
    }
  }

  private class SearchKeywordAdapter extends BaseAdapter {

    @Override public int getCount() {
      return finalKeywords.size();
    }

    @Override public Object getItem(int position) {
      return finalKeywords.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      AppSearchKeyword keyword = finalKeywords.get(position);

      SearchKeywordHolder holder;
      // A new row is inflated only when there is nothing to reuse; a reused row gets its holder
      // back from the view tag.
      if (convertView == null) {
        convertView =
            getLayoutInflater().inflate(R.layout.holder_search_keyword_grid_item, parent, false);
        holder = new SearchKeywordHolder();
        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
        convertView.setTag(holder);
      } else {
        holder = (SearchKeywordHolder) convertView.getTag();
      }

      holder.title.setText(keyword.getKeyword());
      holder.title.setOnClickListener(view -> {
        // The flag must be cleared before setText, otherwise the text change would be taken as
        // typing and show suggestions over the results.
        isTextChangeFromUser = false;
        editSearch.setText(keyword.getKeyword());
        startSearch(keyword.getKeyword());
      });
      return convertView;
    }
  }

  //*************************************************DOWNLOAD*****************************************************//
  private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener =
      new SimpleFileDownloadStatusListener() {
        @Override public void onStatusChange(DownloadStatusInfo info) {

          // Events without file info are dropped, as are any that arrive while isScrolling is
          // true; those are neither cached nor shown.
          if (info.info == null || isScrolling) {
            return;
          }

          downloadStatus.put(info.info.getUrl(), info);
          // If the row for this URL is no longer referenced, the cached status is still used the
          // next time that app is bound.
          if (searchAdapter != null) {
            WeakReference<CommonAppViewHolder> holder = holders.get(info.info.getUrl());
            if (holder != null && holder.get() != null) {
              holder.get().changeDownloadStatus(info);
            }
          }
        }
      };
}
