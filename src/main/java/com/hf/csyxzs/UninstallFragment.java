/*
 * Lists the installed packages from the shared provider, with pulling disabled, and reloads the
 * list whenever a package-change event arrives. It subscribes to the default event bus once the
 * views exist and unsubscribes when the view is destroyed, so events reach it only while the list
 * is shown.
 */
package com.hf.csyxzs;

import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppUninstallListAdapter;
import com.hf.csyxzs.event.PackageChangeEvent;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.ui.FootLoadingView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_listview)
public class UninstallFragment extends Fragment {

    @ViewById(R.id.prlv)
    PullToRefreshListView prlv;

    @Bean
    AppUninstallListAdapter adapter;
    
    private List<PackageInfo> packageInfos;
    private FootLoadingView footLoadingView;
    private ListView lv;

    @AfterViews
    void init() {
        // With pulling off, the list changes only through package events.
        prlv.setMode(PullToRefreshBase.Mode.DISABLED);
        packageInfos = PackageInfoProvider.getInstance().getPackages();
        adapter.setPackageInfos(packageInfos);
        
        lv = prlv.getRefreshableView();
        lv.setAdapter(adapter);
        
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus delivers this on the main thread because of the method name, so the adapter can be
     * updated directly.
     */
    public void onEventMainThread(PackageChangeEvent event) {
        // getPackages returns a fresh copy, so the adapter is handed the new list.
        packageInfos = PackageInfoProvider.getInstance().getPackages();
        adapter.setPackageInfos(packageInfos);
        adapter.notifyDataSetChanged();
    }
}
