/*
 * Lists special topics in pages of 20. On page 1, the first four topics go to a header view and
 * the rest to the list adapter; later pages are appended to the list only. Loading starts on the
 * first ViewPager display, a pull-down refresh, the last row becoming visible, or a footer retry.
 * Each load runs getDataAsync in the background and showGetDataResult on the UI thread. The
 * requested page number travels with the request, so a reply that a refresh has overtaken is
 * dropped. Tapping a topic opens SpecialDetailActivity with the whole topic object.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppSpecialAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.AppSpecial;
import com.hf.csyxzs.ui.FootLoadingView;
import com.hf.csyxzs.ui.FootLoadingView_;
import com.hf.csyxzs.ui.ViewPageFragmentStartLoadingListener;
import com.hf.csyxzs.viewholder.SpecialListHeaderView;
import com.hf.csyxzs.viewholder.SpecialListHeaderView_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.frag_speical)
public class SpecialFragment extends Fragment implements
		ViewPageFragmentStartLoadingListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
		FootLoadingView.ReloadingListener {

	@ViewById(R.id.prlv)
	PullToRefreshListView prlv;

	private ApiService api;
	private SpecialListHeaderView headerView;
	private FootLoadingView footLoadingView;

	@Bean
	AppSpecialAdapter adapter;

	/**
	 * Holds up to the first four topics of page 1 and is shown through headerView.bind; later
	 * pages never change it.
	 */
	private List<AppSpecial> topAppSpecials = new ArrayList<AppSpecial>();
	/**
	 * Topics shown as list rows; given to the adapter, which is notified after each change.
	 */
	private List<AppSpecial> specials = new ArrayList<AppSpecial>();
	/**
	 * Next page to request; reset to 1 by onRefresh and advanced only after a successful load.
	 */
	private int page = 1;
	private int pageSize = 20;
	private boolean isFirstDisplay = false;

	@AfterViews
	void init() {
		api = ApiClient.getInstance().getService();
		headerView = SpecialListHeaderView_.build(getActivity());
		footLoadingView = FootLoadingView_.build(getActivity());
		footLoadingView.setListener(this);

		// A transparent selector, and a transparent divider with zero height, hide the press
		// highlight and row separators.
		prlv.getRefreshableView().setSelector(R.drawable.transparent);
		// Header and footer shift row positions, which onItemClick handles by asking the parent's
		// adapter for the item.
		prlv.getRefreshableView().addHeaderView(headerView, null, true);
		prlv.getRefreshableView().addFooterView(footLoadingView, null, true);
		prlv.getRefreshableView().setOnItemClickListener(this);
		prlv.getRefreshableView().setDividerHeight(0);
		prlv.getRefreshableView().setDivider(getActivity().getResources().getDrawable(R.drawable.transparent));
		prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		prlv.setOnLastItemVisibleListener(this);
		prlv.setOnRefreshListener(this);
		prlv.setShowIndicator(false);

		adapter.setSpecials(specials);
		prlv.getRefreshableView().setAdapter(adapter);
	}

	@Background
	void getDataAsync() {
		// Sent empty, so no extra filters go with the request.
		HashMap<String, String> params = new HashMap<String, String>();
		// Captured so the UI-thread callback can spot a reply that a refresh has overtaken.
		int requestedPage = page;
		try {
			ApiPageResponse<AppSpecial> response = api.getSpecials(requestedPage, pageSize, params);
			showGetDataResult(requestedPage, response, null);
		} catch (RetrofitError error) {
			showGetDataResult(requestedPage, null, error);
		}
	}

	@UiThread
	void showGetDataResult(int requestedPage, ApiPageResponse<AppSpecial> response,
			RetrofitError error) {
		// A page asked for before a refresh reset the counter is dropped; the refresh's own result
		// follows.
		if (requestedPage != page) {
			return;
		}
		prlv.onRefreshComplete();
		if (error != null) {
			footLoadingView.error();
		} else {
			// Page 1 trace: 20 topics put indexes 0 to 3 in the header and 4 to 19 in the list; 3
			// topics fill only the header and leave the list empty.
			if (page == 1) {
				topAppSpecials.clear();
				specials.clear();
				for (int i = 0; i < response.getResults().size(); i++) {
					AppSpecial special = response.getResults().get(i);
					if (i < 4) {
						topAppSpecials.add(special);
					} else {
						specials.add(special);
					}
				}
				headerView.bind(topAppSpecials);
				adapter.notifyDataSetInvalidated();
			} else {
				// Later pages go only to the list; the header keeps page 1's topics.
				specials.addAll(response.getResults());
				adapter.notifyDataSetChanged();
			}
			// end blocks further loads, because onLastItemVisible checks isLoadingOrErrorOrEnd.
			if (!response.isEnd()) {
				footLoadingView.success();
			} else {
				footLoadingView.end();
			}
			// Advanced only on success, so a retry after an error asks for the same page.
			page++;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The parent's adapter counts the header and footer, so position maps correctly; their
		// items are null and are ignored.
		AppSpecial appSpecial = (AppSpecial) parent.getAdapter().getItem(position);
		if (appSpecial != null) {
			SpecialDetailActivity_.intent(getActivity()).special(appSpecial).start();
		}
	}

	@Override
	public void onLastItemVisible() {
		// One bottom scroll starts at most one request, and never during a pull-down refresh.
		if (!prlv.isRefreshing() && !footLoadingView.isLoadingOrErrorOrEnd()) {
			footLoadingView.loading();
			getDataAsync();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting page causes any in-flight request for a later page to be dropped in
		// showGetDataResult.
		page = 1;
		getDataAsync();
	}

	@Override
	public void onReloading() {
		// The footer has just switched itself to loading, so the reload runs at once.
		getDataAsync();
	}

	@Override
	public void onViewPageFirstDisplay() {
		// Only the first ViewPager display loads data; later displays keep what is shown.
		if (isFirstDisplay == false) {
			isFirstDisplay = true;
			getDataAsync();
		}
	}
}
