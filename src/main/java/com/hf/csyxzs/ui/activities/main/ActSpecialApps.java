/*
 * Shows one app special: its picture in a collapsing app bar, its description as a list header,
 * and its apps as download rows. The special arrives as an intent extra, and its bundled apps fill
 * the list at once. When there are four or more, a request for the special's app list replaces
 * them. The adapter and the FileDownloader status listener share two maps keyed by app file URL,
 * one of weakly held row holders and one of last known statuses, so a status change updates the
 * matching visible row and survives rebinding. App bar offset changes, listened to only between
 * onResume and onPause, switch the custom nav bar between a white style over the image and a dark
 * collapsed style.
 */
package com.hf.csyxzs.ui.activities.main;

import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppSpecial;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.ui.activities.app.ActAppDownloadManager_;
import com.hf.csyxzs.ui.viewholders.CommonAppViewHolder;
import com.hf.csyxzs.utils.DisplayUtils;
import com.hf.csyxzs.utils.DownloadHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.act_special_apps)
public class ActSpecialApps extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * init reads this special's title, description, picture URL, apps and id without a null check.
     */
    @Extra
    AppSpecial special;

    @ViewById
    XRecyclerView lv;

    @ViewById
    AppBarLayout appbar;
    @ViewById
    Toolbar toolbar;
    @ViewById
    CollapsingToolbarLayout collapsing_toolbar;
    @ViewById
    ImageView iv;
    @ViewById(R.id.nav_bar)
    ViewGroup navBar;
    @ViewById(R.id.top_title)
    TextView tvTitle;
    @ViewById(R.id.top_ic_back)
    ImageView ivBack;
    @ViewById(R.id.btn_download)
    ImageView btnDownload;

    private Adapter adapter;
    private HashMap<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    /**
     * Created in init; getItemCount returns 0 while it is still null.
     */
    private List<App> apps;

    @Click(R.id.btn_download)
    void download(){
        ActAppDownloadManager_.intent(context).start();
    }

    @AfterViews
    void init() {
        tvTitle.setText(special.getTitle());
        // The toolbar only serves as the support action bar and stays invisible; the visible top
        // bar is navBar.
        toolbar.setVisibility(View.INVISIBLE);
        setSupportActionBar(toolbar);
        collapsing_toolbar.setContentScrim(null);
        collapsing_toolbar.setScrimsShown(false);
        collapsing_toolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        collapsing_toolbar.setTitleEnabled(false);
        collapsing_toolbar.setExpandedTitleGravity(Gravity.TOP);
        // This scrim is cleared again by setContentScrim(null) on every offset change, so navBar's
        // own background gives the collapsed look.
        collapsing_toolbar.setContentScrimResource(R.drawable.top_bj);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Description header built in code; a single 10 dp value, converted to pixels, is used for
        // all four margins.
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setText(special.getDesc());
        tv.setTextColor(0xFF616060);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DisplayUtils.dip2px(context, 10);
        lp.rightMargin = lp.leftMargin;
        lp.topMargin = lp.leftMargin;
        lp.bottomMargin = lp.leftMargin;
        tv.setLayoutParams(lp);

        apps = new ArrayList<>();
        apps.addAll(special.getApps());

        adapter = new Adapter();
        // Pull refresh is off, as the list changes only through the request below.
        lv.addHeaderView(tv);
        lv.setPullRefreshEnabled(false);
        lv.setLayoutManager(new LinearLayoutManager(context));
        lv.setAdapter(adapter);

        ImageLoader.getInstance().displayImage(special.getPicUrl(), iv);

        // With fewer than four bundled apps no request is made, and the bundled list stays as
        // shown.
        if (apps.size() >= 4)
            api.getSpecialV2Apps(special.getId(), new Callback<List<App>>() {
                @Override
                public void success(List<App> list, Response response) {
                    // Both maps are cleared along with the list, since the new rows may carry
                    // other URLs; holders register again as rows rebind, and statuses refill only
                    // from later status changes.
                    holders.clear();
                    downloadStatus.clear();
                    apps.clear();
                    apps.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void failure(RetrofitError error) {
                    toastNetworkError();
                }
            });

        // Registered after the adapter exists; unregistered in onDestroy.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
    }

    @Override
    protected void onDestroy() {
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        super.onDestroy();
    }

    @Click(R.id.top_ic_back)
    void back() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so offset callbacks run only while the activity is
        // resumed.
        appbar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appbar.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // percentage is how far the bar has collapsed: 0 when fully expanded, 1 when fully
        // collapsed.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / maxScroll;
        collapsing_toolbar.setContentScrim(null);
        // Example with a scroll range of 400: an offset of -360 gives 0.9, which reaches 0.8, so
        // navBar is drawn at alpha 0.9 with the line background, a gray title and dark icons;
        // offsets of -200 and -40 give 0.5 and 0.1, both in the white style.
        if (percentage >= 0.8) {
            ViewHelper.setAlpha(navBar, percentage);
            navBar.setBackgroundResource(R.drawable.tab_bj_line);
            ivBack.setImageResource(R.drawable.top_ic_out_small);
            tvTitle.setTextColor(getResources().getColor(R.color.gray));
            btnDownload.setImageResource(R.drawable.top_ic_download);
        } else {
            navBar.setBackgroundResource(R.drawable.transparent);
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            ivBack.setImageResource(R.drawable.top_ic_out_white_small);
            btnDownload.setImageResource(R.drawable.top_ic_download_white);
            // Up to 0.2 the alpha stays at 1; above that navBar's alpha equals percentage, so at
            // 0.5 it is drawn at 0.5.
            if (percentage <= 0.2f) {
                ViewHelper.setAlpha(navBar, 1);
            } else {
                ViewHelper.setAlpha(navBar, percentage);
            }
        }
    }

    private class Adapter extends RecyclerView.Adapter<CommonAppViewHolder> {

        @Override
        public CommonAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonAppViewHolder.create(context);
        }

        @Override
        public void onBindViewHolder(CommonAppViewHolder holder, int position) {
            App app = apps.get(position);
            DownloadHelper.forgetHolder(holders, holder);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            // Every row gets true as the third argument, the last one included.
            holder.bindApp(app, info, true);
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }
    }

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // Statuses without info are ignored; the others are stored even when no row for the
            // URL is bound, so a later bind shows them.
            if (info.info != null) {
                downloadStatus.put(info.info.getUrl(), info);
                // Status changes can arrive before init has created the adapter.
                if (adapter != null) {
                    WeakReference<CommonAppViewHolder> holder = holders.get(info.info.getUrl());
                    if (holder != null && holder.get() != null) {
                        holder.get().changeDownloadStatus(info);
                    }
                }
            }
        }
    };
}
