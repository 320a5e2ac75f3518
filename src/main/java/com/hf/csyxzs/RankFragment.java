/*
 * Shows a ranked list of apps fetched page by page from the API. The list is sorted by downloads,
 * then views, star and update time. init wires the pull-to-refresh list, the footer loading view
 * and the EventBus subscription. The first ViewPager display, a pull-down, reaching the last row
 * or a footer retry can each start getAppsAsync on a background thread, which hands its outcome to
 * showGetAppsResult on the UI thread. The page counter is shared by both threads: it is captured
 * before the request and compared on return, so a result for a page that a refresh has since reset
 * is ignored.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppRankListAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.event.AppDownloadEvent;
import com.hf.csyxzs.event.PackageChangeEvent;
import com.hf.csyxzs.ui.FootLoadingView;
import com.hf.csyxzs.ui.FootLoadingView_;
import com.hf.csyxzs.ui.ViewPageFragmentStartLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.frag_rank)
public class RankFragment extends Fragment implements
		ViewPageFragmentStartLoadingListener, AdapterView.OnItemClickListener,
		FootLoadingView.ReloadingListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Given the apps list in init; each later change to apps is followed by a notify call on this
	 * adapter.
	 */
	@Bean
	AppRankListAdapter adapter;

	@ViewById(R.id.prlv)
	PullToRefreshListView prlv;

	private ListView lv;

	private ApiService api;
	private FootLoadingView loadingView;

	/**
	 * Copy-on-write so findNeedUpdateApp can iterate it on a background thread while the UI thread
	 * clears and appends after a page load, without a ConcurrentModificationException.
	 */
	private List<App> apps = new CopyOnWriteArrayList<App>();
	/**
	 * Next page to request, starting at 1; reset to 1 by onRefresh and incremented only after a
	 * successful load.
	 */
	private int page = 1;
	private int pageSize = 15;
	/**
	 * Set on the first ViewPager display so later displays do not reload.
	 */
	private boolean isFirstDisplay = false;

	@AfterViews
	void init() {

		api = ApiClient.getInstance().getService();
		loadingView = FootLoadingView_.build(getActivity());
		loadingView.setListener(this);

		lv = prlv.getRefreshableView();
		lv.setOnItemClickListener(this);

		// The footer is added before setAdapter, which older Android ListView versions require.
		lv.addFooterView(loadingView, null, true);

		adapter.setApps(apps);
		lv.setAdapter(adapter);

		// Only pull-down refresh is enabled; further pages load through onLastItemVisible instead.
		prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		prlv.setShowIndicator(false);
		prlv.setOnRefreshListener(this);
		prlv.setOnLastItemVisibleListener(this);

		// Paired with the unregister in onDestroyView, so events stop once the view is gone.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public void onEventMainThread(AppDownloadEvent event) {
		// Skips the scan while this page is not visible to the user.
		if (getUserVisibleHint()) {
			findNeedUpdateApp();
		}
	}

	public void onEventMainThread(PackageChangeEvent event) {
		// Redraws every row on any package change, without checking which app changed.
		adapter.notifyDataSetChanged();
	}

	@Background
	void findNeedUpdateApp() {
		List<App> downloads = Core.getInstance().getFileDownloadManager()
				.getResourceList();
		boolean isFind = false;
		for (App task : downloads) {
			if (isFind) {
				break;
			}
			for (App app : apps) {
				if (task.getId() == app.getId()) {
					isFind = true;
					break;
				}
			}
		}
		if (isFind) {
			notifyDataSetChanged();
		}
	}

	/**
	 * REUSE runs the call at once when already on the UI thread; from findNeedUpdateApp it is
	 * posted to the UI thread.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	@Background
	void getAppsAsync() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Descending sort keys, applied in this order.
		params.put("ordering", "-downloads,-views,-star,-updated");
		// Captured so the UI-thread callback can tell whether a refresh reset page while this
		// request was in flight.
		int requestedPage = page;
		try {
			ApiPageResponse<App> response = api.getApps(requestedPage, pageSize, params);
			showGetAppsResult(requestedPage, response, null);
		} catch (RetrofitError error) {
			showGetAppsResult(requestedPage, null, error);
		}
	}

	@UiThread
	void showGetAppsResult(int requestedPage, ApiPageResponse<App> response, RetrofitError error) {
		// A page asked for before a refresh reset the counter is dropped; the refresh's own result
		// follows.
		if (requestedPage != page) {
			return;
		}
		prlv.onRefreshComplete();
		if (error != null) {
			// page is left unchanged, so a retry asks for the same page again.
			loadingView.error();
		} else {
			// Page 1 replaces the whole list, which a pull-down refresh relies on.
			if (page == 1) {
				apps.clear();
				apps.addAll(response.getResults());
				adapter.notifyDataSetInvalidated();
			} else {
				apps.addAll(response.getResults());
				adapter.notifyDataSetChanged();
			}
			// end blocks further loads, because onLastItemVisible checks isLoadingOrErrorOrEnd.
			if (response.isEnd()) {
				loadingView.end();
			} else {
				loadingView.success();
			}
			// For example, after page 1 loads, page becomes 2, and the next scroll to the bottom
			// requests page 2 with 15 items per page.
			page++;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads through the list's own adapter, which wraps the footer; with no header, row
		// positions match indexes in apps.
		App app = (App) lv.getAdapter().getItem(position);
		AppDetailActivity_.intent(getActivity()).app(app).start();

	}

	@Override
	public void onReloading() {
		// Retries the page that failed, since page advances only on success.
		getAppsAsync();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting page causes any in-flight request for a later page to be dropped in
		// showGetAppsResult.
		page = 1;
		getAppsAsync();
	}

	@Override
	public void onLastItemVisible() {
		// One bottom scroll starts at most one request. It is skipped while the footer is loading,
		// in error or at the end, and during a pull-down refresh.
		if (!loadingView.isLoadingOrErrorOrEnd() && !prlv.isRefreshing()) {
			loadingView.loading();
			getAppsAsync();
		}
	}

	@Override
	public void onViewPageFirstDisplay() {
		if (!isFirstDisplay) {
			isFirstDisplay = true;
			getAppsAsync();
		}
	}

}
