/*
 * Runs a name search against the app API and shows results in pages of 30, loading the next page
 * when the last row becomes visible. The keyword comes from an intent extra or from the search
 * box. search resets paging and the list. searchAsync then runs in the background after a 200 ms
 * delay, and showSearchResult applies the outcome on the UI thread. The footer view shows the
 * loading, error, end and no-result states. It is removed once a last page with results arrives,
 * and onLastItemVisible treats its absence as the stop signal.
 */
package com.hf.csyxzs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppRankListAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.ui.FootLoadingView;
import com.hf.csyxzs.ui.FootLoadingView_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.act_search_result)
public class SearchResultActivity extends BaseActivity implements
		PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener,
		FootLoadingView.ReloadingListener {

	@ViewById(R.id.prlv)
	PullToRefreshListView prlv;

	@ViewById(R.id.edit_search)
	EditText editSearch;

	/**
	 * Defaults to empty, so init skips the automatic search when no extra is given.
	 */
	@Extra
	String keyword = "";
	private List<App> apps = new ArrayList<App>();

	@Bean
	AppRankListAdapter adapter;

	private FootLoadingView footLoadingView;
	private ListView lv;

	private ApiService api;

	/**
	 * Next page to fetch; search resets it to 1, and it advances unless page 1 came back empty.
	 */
	private int page = 1;
	private int pageSize = 30;

	@AfterViews
	void init() {
		api = ApiClient.getInstance().getService();
		editSearch.setText(keyword);
		adapter.setApps(apps);
		adapter.setShowRank(false);
		footLoadingView = FootLoadingView_.build(this);
		footLoadingView.setLoadingText("正在搜索中...");
		footLoadingView.setListener(this);

		lv = prlv.getRefreshableView();
		// Pull gestures are off, so only onLastItemVisible drives paging.
		prlv.setMode(PullToRefreshBase.Mode.DISABLED);
		prlv.setShowIndicator(false);
		prlv.setOnLastItemVisibleListener(this);
		// The footer is not selectable, so taps on it do not reach onItemClick.
		lv.addFooterView(footLoadingView, null, false);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);

		// search reads the text box, which init filled from the extra, rather than the keyword
		// field.
		if (keyword.length() > 0) {
			search();
		}
	}

	@Override
	public void onLastItemVisible() {
		if (lv.getFooterViewsCount() == 0) { // footer已移除说明结果已全部显示
			return;
		}
		if (!footLoadingView.isLoadingOrErrorOrEnd()) {
			footLoadingView.loading();
			searchAsync();
		}
	}

	@Click(R.id.btn_back)
	void back() {
		finish();
	}

	@Click(R.id.btn_search)
	void search() {
		String word = editSearch.getText().toString();
		// Only an empty box is rejected; whitespace-only text is searched as typed.
		if (word.length() == 0) {
			toastHelper.show("请输入搜索关键字");
		} else {
			keyword = word;
			page = 1;
			apps.clear();
			adapter.notifyDataSetChanged();

			footLoadingView.loading();
			// Puts back a footer that an earlier completed search removed.
			if (lv.getFooterViewsCount() == 0) {
				lv.addFooterView(footLoadingView, null, false);
			}

			searchAsync();
		}
	}

	/**
	 * The delay applies to every call, including next-page loads and footer retries.
	 */
	@Background(delay = 200)
	void searchAsync() {
		Map<String, String> params = new HashMap<String, String>();
		// keyword is read when the background task runs, so it holds the value set by the latest
		// search.
		params.put("name_like", keyword);
		try {
			ApiPageResponse<App> response = api.getApps(page, pageSize, params);
			showSearchResult(response, null);
		} catch (RetrofitError error) {
			showSearchResult(null, error);
		}
	}

	@UiThread
	void showSearchResult(ApiPageResponse<App> response, RetrofitError error) {
		prlv.onRefreshComplete();
		if (error != null) {
			footLoadingView.error();
		} else {
			footLoadingView.success();
			if (response.isEnd()) {
				footLoadingView.end();
			}
			// For example, a final page of 12 results removes the footer, so later scrolls stop at
			// the check in onLastItemVisible; an empty final page keeps the footer in its end
			// state.
			if (response.isEnd() && response.getResults().size() > 0) { // isEnd=true &&
																	// currentHaveResults>0，说明当前已经完全显示了，删除loadingFooter
				lv.removeFooterView(footLoadingView);
			}
			// page is not advanced here, so a new search starts again from page 1.
			if (page == 1 && response.getResults().size() == 0) { // 第一次并没有结果
				footLoadingView.setNoDataText("未能搜索到任何结果!");
				footLoadingView.end();
			} else {
				if (page == 1) {
					apps.clear();
					apps.addAll(response.getResults());
					adapter.notifyDataSetInvalidated();
				} else {
					apps.addAll(response.getResults());
					adapter.notifyDataSetChanged();
				}
				page++;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		App app = (App) parent.getAdapter().getItem(position);
		if (app != null) {
			AppDetailActivity_.intent(this).app(app).start();
		}
	}

	@Override
	public void onReloading() {
		// Retries the current page, since page advances only on success.
		searchAsync();
	}

}
