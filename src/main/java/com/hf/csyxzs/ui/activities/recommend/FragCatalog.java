/*
 * Shows a four-column grid of app categories for games or apps and opens a category's app list on
 * tap. init sets up the grid, spacing, adapter and loading layout, and onLazyLoad fetches the
 * catalog through a callback, replacing cats with each response. A failure while the loading view
 * is up shows the error view; a failed pull-to-refresh over existing content only shows a toast.
 */
package com.hf.csyxzs.ui.activities.recommend;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppCatalog;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.activities.cat.ActCatApps_;
import com.hf.csyxzs.ui.widgets.GridSpacingItemDecoration;
import com.hf.csyxzs.ui.widgets.SimpleLoadingListener;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.DisplayUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragCatalog extends LazyFrag {

    @Bind(R.id.lv) XRecyclerView lv;
    @Bind(R.id.loading_layout) LoadingLayout loading_layout;

    private Adapter adapter;
    /**
     * Backing list for the adapter; it is null until init runs, which getItemCount guards against.
     */
    private List<AppCatalog> cats;

    private boolean isGame = true;

    void init(){
        isGame = getArguments().getBoolean("is_game",true);
        lv.setLayoutManager(new GridLayoutManager(context,4));
        lv.addFootView(new View(context));

        int spacing =  DisplayUtils.dip2px(context,15);
        // The same 15 dp spacing is used horizontally and vertically across 4 columns, matching
        // the span count above.
        lv.addItemDecoration(GridSpacingItemDecoration.newInstance(spacing,spacing,4));

        cats = new ArrayList<>();
        adapter = new Adapter();
        lv.setAdapter(adapter);

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        loading_layout.setBackgroundColor(getResources().getColor(R.color.main_bg));
        loading_layout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the loading view first means a second failure lands in the error-view
                // branch of onLazyLoad again rather than as a toast.
                loading_layout.showLoadingView();
                onLazyLoad();
            }
        });
        lv.setLoadingListener(new SimpleLoadingListener() {
            @Override
            public void onRefresh() {
                onLazyLoad();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frag_recommend_catalog;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onLazyLoad() {
        // The game flag is sent as 1 or 0; success always shows the content view, even for an
        // empty list.
        api.getAppCatalogs(isGame?1:0,new Callback<List<AppCatalog>>() {
            @Override
            public void success(List<AppCatalog> datas, Response response) {
                lv.refreshComplete();
                cats.clear();
                cats.addAll(datas);
                adapter.notifyDataSetChanged();
                loading_layout.showContentView();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                lv.refreshComplete();
                // The loading view is up only on first load or after an error-view retry, so only
                // those failures swap the screen to the error view.
                if (loading_layout.isShowLoadingView()) {
                    loading_layout.showErrorView();
                } else {
                    toastNetworkError();
                }
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView iv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Child views are looked up once per holder and reused on every bind.
            title = (TextView) itemView.findViewById(R.id.tv_title);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.holder_app_catalog_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final AppCatalog cat = cats.get(position);
            holder.title.setText(cat.getTitle());
            DisplayImageHelper.displayImage(cat.getPicUrl(),holder.iv,DisplayImageHelper.appCatGrid());
            // A new listener is set on each bind, capturing this position's category so a recycled
            // view never opens its old category.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActCatApps_.intent(context).catId(cat.getId()).isGame(cat.isGame()).name(cat.getTitle()).start();
                }
            });
            // square icon sized to a quarter of the screen width minus spacing
            int gap = DisplayUtils.dip2px(context, 35);
            int screenWidth = DimenProvider.getInstance().getScreenSize()[0];
            // E.g. on a 1080 px wide screen where gap comes to 105 px, (1080 - 5 * 105) / 4 =
            // 138.75, truncated to 138 px per side.
            int size = (int) ((screenWidth - gap * 5) / 4F);
            holder.iv.getLayoutParams().width = size;
            holder.iv.getLayoutParams().height =size;
            // Setting the modified params back makes the view request a new layout at the new
            // size.
            holder.iv.setLayoutParams(holder.iv.getLayoutParams());
            holder.iv.invalidate();
        }

        @Override
        public int getItemCount() {
            return cats == null ? 0 : cats.size();
        }
    }
}
