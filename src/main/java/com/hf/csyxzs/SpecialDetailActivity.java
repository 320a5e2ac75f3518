/*
 * Shows all apps of one special topic in a single request, with no paging or pull gesture. The
 * topic id comes from the specialId extra, or from the special extra's id when that object is
 * given. getAppsAsync fetches in the background, and showGetAppsResult fills the list on the UI
 * thread. It removes the footer once apps arrive, or leaves it showing the empty or error state.
 * Download events rescan the download list and redraw when any listed app appears in it.
 */
package com.hf.csyxzs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppRankListAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.api.SpecialAppsResponse;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppSpecial;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.event.AppDownloadEvent;
import com.hf.csyxzs.event.PackageChangeEvent;
import com.hf.csyxzs.ui.FootLoadingView;
import com.hf.csyxzs.ui.FootLoadingView_;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.act_special_detail)
public class SpecialDetailActivity extends BaseActivity implements
		FootLoadingView.ReloadingListener, AdapterView.OnItemClickListener {

	@Extra
	int specialId;
	@Extra
	AppSpecial special;

	@Bean
	AppRankListAdapter adapter;

	@ViewById(R.id.prlv)
	PullToRefreshListView prlv;

	private ListView lv;
	private FootLoadingView loadingView;

	private ApiService api;
	/**
	 * Copy-on-write because findNeedUpdateApp iterates it on a background thread while
	 * showGetAppsResult clears and refills it on the UI thread.
	 */
	private List<App> apps = new CopyOnWriteArrayList<App>();
	
	@AfterViews
	void init() {
		api = ApiClient.getInstance().getService();
		loadingView = FootLoadingView_.build(this);
		loadingView.setListener(this);
		lv = prlv.getRefreshableView();
		lv.setOnItemClickListener(this);
		// Present from the start so it can show the empty or error state before any rows exist.
		lv.addFooterView(loadingView, null, true);
		adapter.setApps(apps);
		adapter.setShowRank(false);
		lv.setAdapter(adapter);
		prlv.setMode(PullToRefreshBase.Mode.DISABLED);
		prlv.setShowIndicator(false);
		// When both extras are given, the special object's id replaces specialId, so either extra
		// alone is enough to load.
		if (special != null) {
			specialId = special.getId();
		}
		// Requested at once, since this screen has no first-display trigger or pull gesture.
		getAppsAsync();
		EventBus.getDefault().register(this);
	}

	@Click(R.id.btn_back)
	void back() {
		finish();
	}
	
	@Click(R.id.btn_download)
	void gotoDownload() {
		DownloadsActivity_.intent(this).start();
	}

	@Override
	public void onDestroy() {
		// Paired with the register call in init.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(AppDownloadEvent event) {
		// Unlike the rank list, this rescans whether or not the screen is visible.
		findNeedUpdateApp();
	}

	public void onEventMainThread(PackageChangeEvent event) {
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
	 * REUSE runs the call directly when already on the UI thread; from the background scan it is
	 * posted.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	@Background
	void getAppsAsync() {
		try {
			SpecialAppsResponse res = api.getAppsBySpecial(specialId);
			showGetAppsResult(res, null);
		} catch (RetrofitError error) {
			showGetAppsResult(null, error);
		}
	}

	@UiThread
	void showGetAppsResult(SpecialAppsResponse response, RetrofitError error) {
		prlv.onRefreshComplete();
		// A response without its special is handled like a network error and shows the error
		// state.
		if (error == null && response.getSpecial() != null) {
			apps.clear();
			apps.addAll(response.getApps());
			adapter.notifyDataSetChanged();
			if (response.getApps().size() == 0) { // 没有数据时显示没有数据
				loadingView.end();
			} else { // 有数据则移除
				lv.removeFooterView(loadingView);
			}
		} else {
			loadingView.error();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer is the only extra item, so positions of real rows match indexes in apps.
		App app = (App) lv.getAdapter().getItem(position);
		AppDetailActivity_.intent(this).app(app).start();
	}

	@Override
	public void onReloading() {
		// Repeats the full request for the same topic id.
		getAppsAsync();
	}
}
