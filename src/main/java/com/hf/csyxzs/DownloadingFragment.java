/*
 * Lists the downloads that have not finished, the complement of DownloadedFragment. updateApps
 * filters FileDownloadManager's resource list into `apps`, which the adapter shares. The fragment
 * is subscribed to EventBus between init and onDestroyView. Unlike DownloadedFragment, it rebuilds
 * the list on every AppDownloadEvent.
 */
package com.hf.csyxzs;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppDownloadingListAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.download.FileDownloadManager;
import com.hf.csyxzs.event.AppDownloadEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_listview)
public class DownloadingFragment extends Fragment {

    @ViewById(R.id.prlv)
    PullToRefreshListView prlv;
    @Bean
    AppDownloadingListAdapter adapter;

    @ViewById(R.id.empty_view)
    ViewGroup emptyView;
    @ViewById(R.id.tv_empty_view)
    TextView tvEmptyView;
    private FileDownloadManager fileDownloadManager;
    private ListView lv;

    private List<App> apps = new ArrayList<>();

    private ApiService api;
    private Handler handler = new Handler();

    @AfterViews
    void init() {
        tvEmptyView.setText("没有下载任务");
        fileDownloadManager = Core.getInstance().getFileDownloadManager();
        api = ApiClient.getInstance().getService();
        adapter.setApps(apps);
        // Filled before the adapter is attached, so the first draw is current.
        updateApps();
        prlv.setMode(PullToRefreshBase.Mode.DISABLED);
        lv = prlv.getRefreshableView();
        lv.setEmptyView(emptyView);
        lv.setAdapter(adapter);
        // Registered after the adapter is attached, because the handler notifies it.
        EventBus.getDefault().register(this);
    }

    /**
     * 更新列表
     */
    void updateApps() {
        // Refilled in place because the adapter keeps a reference to this list.
        this.apps.clear();
        List<App> apps = fileDownloadManager.getResourceList();
        for (App app : apps) {
            if (!app.isFinished())
                this.apps.add(app);
        }
    }

    public void onEventMainThread(AppDownloadEvent event) {
        // Every event code rebuilds the list, and each rebuild walks the manager's whole resource
        // list.
        updateApps();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration in init before the view goes away.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
