/*
 * Wires CatalogAppsActivity up. onCreate injects the catalog extra and an AppRankListAdapter_,
 * runs the superclass onCreate, then sets act_catalog_apps. Setting that layout fires
 * onViewChanged, which binds the title and list, hooks the back and download buttons, and calls
 * init(). searchAsync runs the superclass search on a background thread after a short delay.
 * showSearchResult returns the page or RetrofitError to the main thread. IntentBuilder_ starts the
 * screen with an AppCatalog extra.
 */
package com.hf.csyxzs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppRankListAdapter_;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppCatalog;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * The activity of CatalogAppsActivity: reads its catalog extra and pages the catalog's apps in the background, 200 ms after each ask.
 */
public final class CatalogAppsActivity_
        extends CatalogAppsActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Shared by IntentBuilder_.catalog and injectExtras_, so the key that is written and the key
     * that is read cannot drift apart.
     */
    public static final String CATALOG_EXTRA = "catalog";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ is static and attaches to the current notifier,
        // hence the swap in and back out around it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Last step: the layout exists only from here on, and that is when onViewChanged binds
        // views and calls init().
        setContentView(R.layout.act_catalog_apps);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Built before super.onCreate so the superclass can use the adapter straight away.
        adapter = AppRankListAdapter_.getInstance_(this);
    }

    /**
     * All three overloads fire the notifier; repeating any of them binds the fields again and
     * calls init() again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CatalogAppsActivity_.IntentBuilder_ intent(Context context) {
        return new CatalogAppsActivity_.IntentBuilder_(context);
    }

    public static CatalogAppsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CatalogAppsActivity_.IntentBuilder_(fragment);
    }

    public static CatalogAppsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new CatalogAppsActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * prlv must be a PullToRefreshListView in act_catalog_apps, or the cast throws; an absent id
     * leaves the field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        navTitleView = ((TextView) hasViews.internalFindViewById(R.id.tv_nav_title));
        prlv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prlv));
        View view_btn_nav_left = hasViews.internalFindViewById(R.id.btn_nav_left);
        if (view_btn_nav_left != null) {
            view_btn_nav_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CatalogAppsActivity_.this.back();
                }
            });
        }
        // Download and back handlers are attached only when those views exist in the layout.
        View view_iV_download = hasViews.internalFindViewById(R.id.iV_download);
        if (view_iV_download != null) {
            view_iV_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CatalogAppsActivity_.this.gotoDownload();
                }
            });
        }
        init();
    }

    /**
     * Without extras or without the catalog key, catalog keeps its earlier value; a non-AppCatalog
     * value fails the cast.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(CATALOG_EXTRA)) {
                this.catalog = (AppCatalog) extras_.getSerializable(CATALOG_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Updates catalog from the new intent only; the list is not searched again here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void searchAsync() {
        // The Task arguments are an empty id, a 200 ms delay and an empty serial key. A call made
        // at time 0 runs super.searchAsync on a background thread no earlier than 200 ms later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 200L, "") {

            @Override
            public void execute() {
                try {
                    CatalogAppsActivity_.super.searchAsync();
                } catch (Throwable e) {
                    // Errors go to the default uncaught-exception handler, not back to the caller,
                    // which has already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showSearchResult(final ApiPageResponse<App> resp, final RetrofitError error) {
        // Queued on the main thread with no extra delay, so the superclass can update the list and
        // title there.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CatalogAppsActivity_.super.showSearchResult(resp, error);
            }

        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CatalogAppsActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CatalogAppsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CatalogAppsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CatalogAppsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Example: built from a platform Fragment on a device below API 16, startForResult(7)
         * calls fragment_.startActivityForResult(intent, 7) and drops lastOptions. From an
         * Activity, ActivityCompat passes both the code and the options.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Puts the AppCatalog in as a Serializable extra, which injectExtras_ casts back.
         */
        public CatalogAppsActivity_.IntentBuilder_ catalog(AppCatalog catalog) {
            return super.extra(CATALOG_EXTRA, catalog);
        }
    }

}
