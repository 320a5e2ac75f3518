/*
 * Shows one app's details, screenshots and download toolbar. The app either arrives as the App
 * extra and is bound at once, or is fetched by appId on a background thread. In the fetch case,
 * showGetAppResult binds the app on the UI thread, or shows a toast on failure or when the id is 0
 * or less. bind fills every view from the app field and does nothing while that field is null. The
 * activity stays registered with EventBus from init until onDestroy and rebinds the bottom toolbar
 * on each AppDownloadEvent.
 */
package com.hf.csyxzs;

import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hf.csyxzs.adapter.AppDetailImagePageAdapter;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.event.AppDownloadEvent;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.ui.AppDetailBottomToolBar;
import com.hf.csyxzs.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.act_app_detail)
public class AppDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    @Extra
    App app;

    /**
     * Used only when no App extra is given; otherwise init overwrites it with that app's id.
     */
    @Extra
    int appId;

    @ViewById(R.id.detail_img)
    ImageView imgView;

    @ViewById(R.id.detail_name)
    TextView nameView;

    @ViewById(R.id.detail_rating_bar)
    RatingBar ratingBar;

    @ViewById(R.id.detail_time)
    TextView timeView;

    @ViewById(R.id.detail_hot)
    TextView hotView;

    @ViewById(R.id.detail_desc)
    TextView descView;

    @ViewById(R.id.detail_company)
    TextView companyView;

    @ViewById(R.id.pager)
    ViewPager pager;

    @ViewById(R.id.indicator)
    CirclePageIndicator circlePageIndicator;

    @ViewById(R.id.scrollview)
    ScrollView scrollView;

    @ViewById(R.id.toolbar_app_detail_bottom)
    AppDetailBottomToolBar bottomToolBar;

    private AppDetailImagePageAdapter adapter;

    private DisplayImageOptions displayImageOptions;

    private ProgressDialog progressDialog;

    @AfterViews
    void init() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载中...");

        // The same placeholder drawable is used for an empty URI, a failed load and while loading.
        displayImageOptions = MyApplication.getDefaultImageOptions()
                .showImageForEmptyUri(R.drawable.bj_app_icon_leibiao)
                .showImageOnFail(R.drawable.bj_app_icon_leibiao)
                .showImageOnLoading(R.drawable.bj_app_icon_leibiao)
                .build();

        // The icon is made square: the height copies the width taken from DimenProvider.
        imgView.getLayoutParams().width = DimenProvider.getInstance().getCatalogIconWidth();
        imgView.getLayoutParams().height = imgView.getLayoutParams().width;

        // api must be set before either branch below, because getAppAsync uses it.
        api = ApiClient.getInstance().getService();
        if (app != null) {
            appId = app.getId();
            bind();
        } else {
            getAppAsync();
        }
        // Registration happens after the first bind or fetch start and is matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Background
    void getAppAsync() {
        try {
            // This local app shadows the field; the field is only assigned on the UI thread in
            // showGetAppResult.
            App app = api.getApp(appId);
            showGetAppResult(app, null);
        } catch (RetrofitError e) {
            showGetAppResult(null, e);
        }
    }

    @UiThread
    void showGetAppResult(App app, RetrofitError error) {
        // The dialog is dismissed on every outcome, success or failure.
        progressDialog.dismiss();
        if (error == null) {
            // A response with id 0 or less counts as "not found" and nothing is bound.
            if (app.getId() <= 0) {
                toastHelper.show("未能获取应用信息，请返回重试！");
            } else {
                this.app = app;
                bind();
            }
        } else {
            toastHelper.show("未能获取应用信息，请返回重试！");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(AppDownloadEvent event) {
        // Rebinds with the current app so the toolbar reflects download changes.
        bottomToolBar.bindApp(app);
    }

    private void bind() {
        if (app != null) {
            ImageLoader.getInstance().displayImage(app.getPicUrl(), imgView, displayImageOptions);
            nameView.setText(app.getName());
            ratingBar.setRating(app.getStar());
            String hot = String.format("热度：%s    大小：%s    版本：%s",
                    StringUtils.formatDownloads(app.getDownloads()), app.getFileSizeStr(), app.getVersionName());
            hotView.setText(hot);
            // When present, the APK update time replaces the creation date shown.
            Date time = app.getCreated();
            if (app.getApkUpdateTime() != null) {
                time = app.getApkUpdateTime();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String company = app.getCompany();
            // Names over 10 characters are cut to 9 plus "...". A 12-character name becomes its
            // first 9 characters and the dots; a name of exactly 10 is kept whole.
            if (company != null && company.length() > 10) {
                company = company.substring(0, 9) + "...";
            }
            companyView.setText(company);
            timeView.setText(simpleDateFormat.format(time));
            // The description is rendered as HTML; a null or empty one shows the placeholder text
            // instead.
            if (app.getDesc() != null && app.getDesc().length() > 0) {
                descView.setText(Html.fromHtml(app.getDesc()));
            } else {
                descView.setText("暂无介绍");
            }


            // A new adapter is built on each bind, so a later bind replaces the screenshots shown.
            adapter = new AppDetailImagePageAdapter(this, app.getImages());

            pager.setClipToPadding(false);

            pager.setPageMargin(20);
            // The pager height comes from the adapter's image height; page margin 20 is in pixels.
            pager.getLayoutParams().height = adapter.getImageHeight();
            pager.setAdapter(adapter);
            circlePageIndicator.setViewPager(pager);
            float density = getResources().getDisplayMetrics().density;
            circlePageIndicator.setStrokeWidth(1);
            // The radius is 3 dp converted to pixels, so at density 2.0 it is 6 px.
            circlePageIndicator.setRadius(3 * density);

            bottomToolBar.bindApp(app);
        }
    }

    @Click(R.id.layout_comments)
    void gotoComments() {
        // Passes the current app; AppCommentsActivity finishes at once if it is null.
        AppCommentsActivity_.intent(this).app(app).start();
    }

    @Click(R.id.btn_back)
    void back() {
        finish();
    }


    @Click(R.id.btn_downloads)
    void gotoDownload() {
        DownloadsActivity_.intent(this).start();
    }

    @Click(R.id.layout_search)
    void search() {
        SearchActivity_.intent(this).start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
