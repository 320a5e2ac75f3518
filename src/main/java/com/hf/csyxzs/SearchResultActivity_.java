/*
 * Wraps SearchResultActivity so that the search keyword, result list and buttons are ready before
 * its init() runs. init_ registers the activity with its own notifier, copies the keyword extra
 * into the parent's field and creates the adapter. After the parent's onCreate, act_search_result
 * is set, which fires onViewChanged to bind prlv and editSearch, route the back and search
 * buttons, and call init(). searchAsync runs the parent's search on a worker thread, and
 * showSearchResult posts the outcome to the UI thread.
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
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppRankListAdapter_;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.App;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * The activity of SearchResultActivity: reads its keyword extra and pages the results in the background, 200 ms after each ask.
 */
public final class SearchResultActivity_
        extends SearchResultActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Key written by IntentBuilder_.keyword and read by injectExtras_; both sides must use the
     * same constant.
     */
    public static final String KEYWORD_EXTRA = "keyword";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so keyword and adapter are already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; this fires onViewChanged, so binding and init() come last.
        setContentView(R.layout.act_search_result);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // A new adapter is obtained with this activity as its context on each onCreate, before any
        // view exists.
        adapter = AppRankListAdapter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change re-runs onViewChanged, rebinding prlv and editSearch and calling
        // init() again.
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

    public static SearchResultActivity_.IntentBuilder_ intent(Context context) {
        return new SearchResultActivity_.IntentBuilder_(context);
    }

    public static SearchResultActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchResultActivity_.IntentBuilder_(fragment);
    }

    public static SearchResultActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new SearchResultActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // prlv and editSearch stay null if their ids are missing from the layout; they are not
        // guarded.
        prlv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prlv));
        editSearch = ((EditText) hasViews.internalFindViewById(R.id.edit_search));
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        if (view_btn_back != null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchResultActivity_.this.back();
                }
            });
        }
        View view_btn_search = hasViews.internalFindViewById(R.id.btn_search);
        if (view_btn_search != null) {
            view_btn_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchResultActivity_.this.search();
                }
            });
        }
        // Called after all bindings, so init() can use prlv, editSearch, keyword and adapter
        // together.
        init();
    }

    private void injectExtras_() {
        // With no extras at all, keyword keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A missing key leaves keyword untouched, while a key mapped to null sets keyword to
            // null.
            if (extras_.containsKey(KEYWORD_EXTRA)) {
                this.keyword = extras_.getString(KEYWORD_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the keyword from the replacement intent; if the new intent lacks the key, the
        // old keyword stays.
        injectExtras_();
    }

    @Override
    void searchAsync() {
        // 200L is the task delay in milliseconds. The caller returns at once, and the parent's
        // searchAsync runs later on a worker thread, where it must not touch views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 200L, "") {

            @Override
            public void execute() {
                try {
                    SearchResultActivity_.super.searchAsync();
                } catch (Throwable e) {
                    // Any failure goes to the default uncaught-exception handler of this worker
                    // thread, as an uncaught exception would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showSearchResult(final ApiPageResponse<App> response, final RetrofitError error) {
        // Always posted, even from the UI thread, so the parent's showSearchResult never runs
        // inline with its caller.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchResultActivity_.super.showSearchResult(response, error);
            }

        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<SearchResultActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchResultActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchResultActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchResultActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // Prefers the support fragment, then the framework fragment, then an Activity
                // context; a plain context starts the activity without a result.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The options overload exists from API 16 (Jelly Bean), hence the version
                        // check.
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

        public SearchResultActivity_.IntentBuilder_ keyword(String keyword) {
            // For example, intent(ctx).keyword("abc") stores "abc" under KEYWORD_EXTRA, which
            // injectExtras_ copies into keyword on launch.
            return super.extra(KEYWORD_EXTRA, keyword);
        }
    }

}
