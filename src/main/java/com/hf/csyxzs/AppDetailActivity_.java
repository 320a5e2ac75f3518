/*
 * Wires AppDetailActivity up before its own logic runs: two extras, eleven detail views and four
 * click targets. onCreate injects the extras, runs the superclass onCreate, and then sets
 * act_app_detail. Setting that layout triggers onViewChanged, which binds the views, attaches the
 * handlers and ends with init(). getAppAsync runs the superclass fetch on a background thread.
 * showGetAppResult carries the fetched App or the RetrofitError back to the main thread.
 * IntentBuilder_ can set the whole App, its id, or both.
 */
package com.hf.csyxzs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.ui.AppDetailBottomToolBar;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * The activity of AppDetailActivity: reads its App or appId extra, binds the detail views and fetches the app in the background when only its id is given.
 */
public final class AppDetailActivity_
        extends AppDetailActivity
        implements HasViews, OnViewChangedListener {

    /**
     * The two keys are independent: a caller may send the whole App, only its int id, or both, and
     * injectExtras_ checks each one separately.
     */
    public static final String APP_EXTRA = "app";
    public static final String APP_ID_EXTRA = "appId";
    /**
     * Belongs to this instance; the setContentView overrides fire it, and it calls back
     * onViewChanged once the layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one while init_ registers the listener, then
        // restores the previous one so another screen's notifier is not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate, so extras are already injected when init() runs from
        // onViewChanged.
        setContentView(R.layout.act_app_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * All three overloads notify, so changing the layout by any of them rebinds the fields and
     * runs init() again.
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

    /**
     * From an Activity or other Context, a platform Fragment or a support Fragment, chain app(...)
     * and/or appId(...) and then start through the builder.
     */
    public static AppDetailActivity_.IntentBuilder_ intent(Context context) {
        return new AppDetailActivity_.IntentBuilder_(context);
    }

    public static AppDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AppDetailActivity_.IntentBuilder_(fragment);
    }

    public static AppDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AppDetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: onViewChanged's explicit casts are where a layout view of the
        // wrong type would throw. An unknown id gives null.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view type used in act_app_detail; bottomToolBar, for instance,
        // must be an AppDetailBottomToolBar there.
        imgView = ((ImageView) hasViews.internalFindViewById(R.id.detail_img));
        nameView = ((TextView) hasViews.internalFindViewById(R.id.detail_name));
        ratingBar = ((RatingBar) hasViews.internalFindViewById(R.id.detail_rating_bar));
        timeView = ((TextView) hasViews.internalFindViewById(R.id.detail_time));
        hotView = ((TextView) hasViews.internalFindViewById(R.id.detail_hot));
        descView = ((TextView) hasViews.internalFindViewById(R.id.detail_desc));
        companyView = ((TextView) hasViews.internalFindViewById(R.id.detail_company));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        circlePageIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollview));
        bottomToolBar = ((AppDetailBottomToolBar) hasViews.internalFindViewById(R.id.toolbar_app_detail_bottom));
        // Each of the four click targets is wired only if the layout contains it; a missing one is
        // skipped without error.
        View view_layout_comments = hasViews.internalFindViewById(R.id.layout_comments);
        if (view_layout_comments != null) {
            view_layout_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDetailActivity_.this.gotoComments();
                }
            });
        }
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        if (view_btn_back != null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDetailActivity_.this.back();
                }
            });
        }
        View view_btn_downloads = hasViews.internalFindViewById(R.id.btn_downloads);
        if (view_btn_downloads != null) {
            view_btn_downloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDetailActivity_.this.gotoDownload();
                }
            });
        }
        View view_layout_search = hasViews.internalFindViewById(R.id.layout_search);
        if (view_layout_search != null) {
            view_layout_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDetailActivity_.this.search();
                }
            });
        }
        // Runs after all eleven fields are set, so init() never sees an unbound field unless the
        // layout lacks that id.
        init();
    }

    /**
     * The two keys are read independently, and an absent key leaves its field at its earlier
     * value. Sending only appId keeps app as it was, and sending only app leaves appId as it was.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(APP_EXTRA)) {
                this.app = (App) extras_.getSerializable(APP_EXTRA);
            }
            if (extras_.containsKey(APP_ID_EXTRA)) {
                // Bundle.getInt returns 0 when the key holds something other than an int.
                this.appId = extras_.getInt(APP_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects both extras from the new intent without rebinding views or starting a new
        // fetch.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void getAppAsync() {
        // Empty id, zero delay and an empty serial key: the superclass fetch starts on a
        // background thread at once and is not chained to other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AppDetailActivity_.super.getAppAsync();
                } catch (Throwable e) {
                    // A failure in the fetch is forwarded to the default uncaught-exception
                    // handler rather than ending silently on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showGetAppResult(final App app, final RetrofitError error) {
        // The app parameter shadows the field here; the value passed in is what reaches the
        // superclass handler, which runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AppDetailActivity_.super.showGetAppResult(app, error);
            }

        }, 0L);
    }

    /**
     * Remembers which kind of caller created it, so startForResult can return the result to that
     * same caller.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<AppDetailActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppDetailActivity_.class);
        }

        /**
         * fragment.getActivity() is the context, so the fragment has to be attached to an activity
         * at this point.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AppDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AppDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Example: from a support Fragment, startForResult(3) goes to that fragment's
            // startActivityForResult, so its onActivityResult receives code 3. lastOptions are not
            // passed on this path.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // API 16 added the options-Bundle overloads; below that the options are left
                    // out.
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
                        // With a non-Activity context no result can come back, so requestCode is
                        // ignored here.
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

        public AppDetailActivity_.IntentBuilder_ app(App app) {
            return super.extra(APP_EXTRA, app);
        }

        /**
         * Stored as an int, matching the getInt read in injectExtras_.
         */
        public AppDetailActivity_.IntentBuilder_ appId(int appId) {
            return super.extra(APP_ID_EXTRA, appId);
        }
    }

}
