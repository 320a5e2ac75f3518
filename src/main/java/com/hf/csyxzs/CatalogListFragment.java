/*
 * Grid of catalogs, either app or game ones depending on the isGame argument. init configures the
 * grid and pull-to-refresh, then starts a load. getCatalogsAsync calls the API on a background
 * thread, and showGetCatalogsResult on the UI thread replaces the contents of `catalogs`, which
 * the adapter shares. A pull-down refresh and the loading view's reload both run the same load.
 * Tapping a catalog opens CatalogAppsActivity for it.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hf.csyxzs.adapter.AppCatalogGridViewAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.AppCatalog;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.ui.FootLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.frag_catalog_list)
public class CatalogListFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView>, FootLoadingView.ReloadingListener {

    @FragmentArg
    boolean isGame = false;
    @ViewById(R.id.prgv)
    PullToRefreshGridView prgv;

    @Bean
    AppCatalogGridViewAdapter adapter;

    @ViewById(R.id.loading_view)
    FootLoadingView loadingView;
    private GridView gv;
    private ApiService api;

    List<AppCatalog> catalogs = new ArrayList<>();

    @AfterViews
    void init() {
        api = ApiClient.getInstance().getService();
        gv = prgv.getRefreshableView();
        // Each column is the icon width plus 30 pixels; for example, a 120-pixel icon gives a
        // 150-pixel column.
        gv.setColumnWidth(DimenProvider.getInstance().getCatalogIconWidth() + 30);
        // Spare row width is spread as equal spacing between the columns.
        gv.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gv.setOnItemClickListener(this);
        adapter.setCatalogs(catalogs);
        gv.setAdapter(adapter);
        prgv.setShowIndicator(false);
        prgv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        prgv.setOnRefreshListener(this);
        // The transparent selector hides the default press highlight.
        prgv.getRefreshableView().setSelector(getResources().getDrawable(R.drawable.transparent));
        loadingView.setListener(this);
        getCatalogsAsync();
    }

    @Background
    void getCatalogsAsync() {
        List<AppCatalog> catalogs = null;
        RetrofitError error = null;
        try {
            // The flag sent is 1 for games and 0 for apps.
            catalogs = api.getAppCatalogs(isGame ? 1 : 0);
        } catch (RetrofitError e) {
            error = e;
        }
        showGetCatalogsResult(catalogs, error);
    }

    @UiThread
    void showGetCatalogsResult(List<AppCatalog> catalogs, RetrofitError error) {
        prgv.onRefreshComplete();
        if (error != null) {
            // The error state shows only while loadingView is still visible, that is, before the
            // first success. After that, a failed refresh just ends the refresh and keeps the old
            // grid.
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.error();
            }
        } else {
            // Hidden on the first success and never shown again by this fragment.
            loadingView.setVisibility(View.GONE);
            // Changed in place because the adapter holds this list. Each success replaces it
            // completely rather than appending.
            this.catalogs.clear();
            this.catalogs.addAll(catalogs);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position that yields no catalog is ignored.
        AppCatalog catalog = (AppCatalog) parent.getAdapter().getItem(position);
        if (catalog != null) {
            CatalogAppsActivity_.intent(getActivity()).catalog(catalog).start();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        getCatalogsAsync();
    }

    @Override
    public void onReloading() {
        getCatalogsAsync();
    }
}
