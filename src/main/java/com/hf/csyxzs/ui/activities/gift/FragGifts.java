/*
 * Shows the gift packs of one app as a list with a loading, empty and error state. onInitView runs
 * init, which reads the app from the "app" argument, prepares lv with pull-to-refresh off, an
 * empty gifts list, the adapter and a divider, and shows the loading view. onLazyLoad then asks
 * api for that app's gifts, writes them into the same list the adapter reads, and switches
 * loading_layout to empty, content or error. Tapping a row or its button opens ActGiftDetail_ for
 * that gift.
 */
package com.hf.csyxzs.ui.activities.gift;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppGift;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 礼包列表
 */

public class FragGifts extends LazyFrag {

    @Bind(R.id.lv)
    XRecyclerView lv;
    @Bind(R.id.loading_layout)
    LoadingLayout loading_layout;

    App app;

    private Adapter adapter;

    private List<AppGift> gifts;

    /**
     * onLazyLoad reads app, gifts and adapter, which are set here, so it depends on init having
     * run first; a missing "app" value leaves app null and the later app.getId() call throws.
     */
    void init() {
        app = (App) getArguments().getSerializable("app");

        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        lv.setPullRefreshEnabled(false);
        lv.setLayoutManager(new LinearLayoutManager(context));

        gifts = new ArrayList<>();
        adapter = new Adapter();
        lv.setAdapter(adapter);

        RecyclerView.ItemDecoration decoration = ItemDecorations.vertical(getActivity())
                .type(0, R.drawable.shape_list_divider)
                .create();
        lv.addItemDecoration(decoration);
    }

    public FragGifts() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.include_common_listview;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onLazyLoad() {
        api.getAppGifts(app.getId(), new Callback<List<AppGift>>() {
            @Override
            public void success(List<AppGift> appGifts, Response response) {
                // Clearing before adding makes a repeated load replace the rows instead of
                // appending to them.
                gifts.clear();
                gifts.addAll(appGifts);
                adapter.notifyDataSetChanged();

                // Every gift gets the app set on it, so the gift handed to ActGiftDetail_ from a
                // row carries it.
                for (AppGift gift : gifts) {
                    gift.app = app;
                }

                // An empty result shows the empty view; otherwise the content replaces the loading
                // view that init showed.
                if (gifts.isEmpty()) {
                    loading_layout.showEmptyView();
                } else {
                    loading_layout.showContentView();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Any failure shows the error view, and the gifts list is left as it was.
                loading_layout.showErrorView();
            }
        });
    }


    private class Holder extends RecyclerView.ViewHolder {
        TextView title;
        TextView rest;
        Button btnGet;

        public Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            rest = (TextView) itemView.findViewById(R.id.tv_rest);
            btnGet = (Button) itemView.findViewById(R.id.btn_get);
        }
    }

    class Adapter extends RecyclerView.Adapter<Holder> {


        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.holder_app_gift_row, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // gift is final so both click lambdas capture the gift for this bind; a recycled
            // holder gets new listeners with its new gift.
            final AppGift gift = gifts.get(position);
            holder.title.setText(gift.title);
            // The remaining count follows a fixed label, so a rest of 5 shows the label and then
            // 5.
            holder.rest.setText("剩余数量：" + gift.rest);
            holder.btnGet.setOnClickListener(v -> {
                ActGiftDetail_.intent(context).gift(gift).start();
            });
            holder.itemView.setOnClickListener(v->{
                ActGiftDetail_.intent(context).gift(gift).start();
            });
        }

        @Override
        public int getItemCount() {
            // gifts stays null until init runs, so the check reports 0 rows before then.
            return gifts == null ? 0 : gifts.size();
        }
    }


}
