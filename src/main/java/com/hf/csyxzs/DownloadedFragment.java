/*
 * Lists the downloads that have finished. updateApps filters FileDownloadManager's resource list
 * into `apps`, the list the adapter displays. The fragment subscribes to EventBus once its views
 * exist and unsubscribes in onDestroyView. Only some download events trigger a rebuild and redraw.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppDownloadedListAdapter;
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
public class DownloadedFragment extends Fragment {
    @ViewById(R.id.prlv)
    PullToRefreshListView prlv;
    @Bean
    AppDownloadedListAdapter adapter;

    @ViewById(R.id.empty_view)
    ViewGroup emptyView;
    @ViewById(R.id.tv_empty_view)
    TextView tvEmptyView;

    private FileDownloadManager fileDownloadManager;
    private ListView lv;

    private List<App> apps = new ArrayList<>();

    @AfterViews
    void init() {
        fileDownloadManager = Core.getInstance().getFileDownloadManager();
        prlv.setMode(PullToRefreshBase.Mode.DISABLED);
        lv = prlv.getRefreshableView();
        adapter.setApps(apps);
        // Filled before the adapter is attached, so the first draw shows the current state.
        updateApps();
        // The list shows this view, with a fixed message, whenever the adapter is empty.
        lv.setEmptyView(emptyView);
        tvEmptyView.setText("没有软件包");
        lv.setAdapter(adapter);
        // Registered last, because the event handler notifies an adapter that must already be
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in init, which runs again if the view is recreated.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(AppDownloadEvent event) {
        // Only these event codes change which apps count as downloaded
        switch (event.getEvent()) {
            case AppDownloadEvent.EVENT_DOWNLOAD_SUCCESS:
            case AppDownloadEvent.EVENT_REDOWNLOADING:
            case AppDownloadEvent.EVENT_REMOVE:
                updateApps();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void updateApps() {
        // Cleared and refilled rather than replaced, because the adapter holds this list. Apps
        // that are not finished are left out; DownloadingFragment shows exactly those.
        this.apps.clear();
        List<App> apps = fileDownloadManager.getResourceList();
        for (App app : apps) {
            if (app.isFinished())
                this.apps.add(app);
        }
    }
}
