/*
 * Asks the server which installed apps have newer versions and lists the ones that need updating.
 * The installed package names go out as one string. Each returned app is matched against the
 * installed packages and kept only if its upgrade info says an update is needed. Loads start from
 * a pull-to-refresh or a package-change event, run in the background and finish on the UI thread,
 * where the shared apps list is refilled and the adapter is either attached on first use or
 * notified.
 */
package com.hf.csyxzs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.MyBaseAdapter;
import com.hf.csyxzs.adapter.MyBaseAdapterHolder;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppUpgradeInfo;
import com.hf.csyxzs.event.AppDownloadEvent;
import com.hf.csyxzs.event.PackageChangeEvent;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.utils.ToastHelper;
import com.hf.csyxzs.viewholder.AppUpgradeListItem_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.frag_listview)
public class UpgradeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    @ViewById(R.id.prlv)
    PullToRefreshListView prlv;

    @ViewById(R.id.tv_empty_view)
    TextView tvEmptyView;

    @ViewById(R.id.empty_view)
    ViewGroup emptyView;

    private ListView lv;

    private ApiService api;
    private UpgradeAdapter adapter;
    private ToastHelper toastHelper;

    /**
     * Backing list for the adapter: it is cleared and refilled in place, so the adapter's
     * reference stays valid.
     */
    private List<AppUpgradeInfo> apps = new ArrayList<AppUpgradeInfo>();

    @AfterViews
    void init() {
        toastHelper = new ToastHelper(getActivity());
        api = ApiClient.getInstance().getService();

        adapter = new UpgradeAdapter(getActivity(), apps);
        prlv.setOnRefreshListener(this);

        lv = prlv.getRefreshableView();
        lv.setEmptyView(emptyView);

        tvEmptyView.setText("暂无软件需要升级");

        // No fetch starts directly here; the first load comes through onRefresh once the refresh
        // state is set.
        prlv.setRefreshing();

        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(PackageChangeEvent event) {
        getUpgradeDataAsync();
    }

    /**
     * Runs on a background thread after a 200 ms delay.
     */
    @Background(delay = 200)
    void getUpgradeDataAsync() {
        // 获取所有已安装软件的包名
        String packagesStr = "";
        List<PackageInfo> ps = PackageInfoProvider.getInstance().getPackages();
        for (PackageInfo packageInfo : ps) {
            // Two packages a and b give "a,b," with a trailing comma.
            packagesStr += packageInfo.packageName + ",";
        }

        try {
            showGetUpgradeDataResult(api.getUpgradeApps(packagesStr), null);
        } catch (RetrofitError e) {
            // A failed request only ends the refresh, and the list keeps what it showed before.
            showGetUpgradeDataResult(null, e);
        }
    }

    /**
     * A download event does not fetch again; it only redraws the list, attaching the adapter if no
     * load has done so yet.
     */
    public void onEventMainThread(AppDownloadEvent event) {
        if (lv.getAdapter() == null) {
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread
    void showGetUpgradeDataResult(List<App> datas, RetrofitError error) {
        prlv.onRefreshComplete();
        if (error == null) {
            apps.clear();

            // Each returned app is checked against the installed packages: the first package with
            // the same name is used and the search stops there. Returned apps that are not
            // installed are skipped.
            for (App app : datas) {
                for (PackageInfo pi : PackageInfoProvider.getInstance().getPackages()) {
                    if (app.getPackageName().equals(pi.packageName)) {
                        AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo(pi);
                        appUpgradeInfo.setApp(app);
                        if (appUpgradeInfo.isNeedUpdate()) {
                            apps.add(appUpgradeInfo);
                        }
                        break;
                    }
                }
            }

            // The adapter is attached on the first successful load, and later loads only notify
            // it.
            if (lv.getAdapter() == null) {
                lv.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getUpgradeDataAsync();
    }

    private class UpgradeAdapter extends
            MyBaseAdapter<AppUpgradeInfo, MyBaseAdapterHolder<AppUpgradeInfo>> {

        public UpgradeAdapter(Context context, List<AppUpgradeInfo> datas) {
            super(context, datas);
        }

        @Override
        public MyBaseAdapterHolder<AppUpgradeInfo> getHolder() {
            return AppUpgradeListItem_.build(getContext());
        }
    }
}
