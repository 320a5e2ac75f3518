/*
 * Wraps SpecialDetailActivity so that a special's id or object, its app list and its buttons are
 * ready before init() runs. init_ registers the activity with its own notifier, copies specialId
 * and special from the launch extras and creates the adapter. After the parent's onCreate,
 * act_special_detail is set, firing onViewChanged, which binds prlv, routes the back and download
 * buttons, and calls init(). findNeedUpdateApp and getAppsAsync move the parent's work to a worker
 * thread; notifyDataSetChanged runs on the UI thread directly or by posting, while
 * showGetAppsResult always posts.
 */
package com.hf.csyxzs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppRankListAdapter_;
import com.hf.csyxzs.api.SpecialAppsResponse;
import com.hf.csyxzs.bean.AppSpecial;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * The activity of SpecialDetailActivity: reads its special extras and loads the special's apps in the background.
 */
public final class SpecialDetailActivity_
        extends SpecialDetailActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Either extra may be absent; its field then keeps its current value, so callers can pass only
     * the id, only the object, or both.
     */
    public static final String SPECIAL_ID_EXTRA = "specialId";
    public static final String SPECIAL_EXTRA = "special";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so specialId, special and adapter are set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; it fires onViewChanged, so binding and init() happen last.
        setContentView(R.layout.act_special_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // The adapter is created once per onCreate with this activity as context, before any view
        // is bound.
        adapter = AppRankListAdapter_.getInstance_(this);
    }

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

    public static SpecialDetailActivity_.IntentBuilder_ intent(Context context) {
        return new SpecialDetailActivity_.IntentBuilder_(context);
    }

    public static SpecialDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SpecialDetailActivity_.IntentBuilder_(fragment);
    }

    public static SpecialDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new SpecialDetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Looks up views in the activity's window; before content is set, the result is null.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // prlv stays null if the layout lacks the id; only the buttons below are guarded.
        prlv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prlv));
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        if (view_btn_back != null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpecialDetailActivity_.this.back();
                }
            });
        }
        View view_btn_download = hasViews.internalFindViewById(R.id.btn_download);
        if (view_btn_download != null) {
            view_btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpecialDetailActivity_.this.gotoDownload();
                }
            });
        }
        // Runs last, so init() sees prlv, both button handlers and the injected extras.
        init();
    }

    private void injectExtras_() {
        // No extras at all leaves both fields unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(SPECIAL_ID_EXTRA)) {
                // The containsKey guard matters because getInt on a missing key returns 0 and
                // would overwrite specialId; a key holding a non-int also yields 0, with Bundle
                // logging a warning.
                this.specialId = extras_.getInt(SPECIAL_ID_EXTRA);
            }
            if (extras_.containsKey(SPECIAL_EXTRA)) {
                // The stored value must be an AppSpecial or null; any other Serializable makes
                // this cast throw ClassCastException during onCreate.
                this.special = (AppSpecial) extras_.getSerializable(SPECIAL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads both extras from the replacement intent; keys the new intent lacks leave their
        // fields as they were.
        injectExtras_();
    }

    @Override
    void findNeedUpdateApp() {
        // The parent's findNeedUpdateApp runs on a worker thread with no delay and must not touch
        // views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SpecialDetailActivity_.super.findNeedUpdateApp();
                } catch (Throwable e) {
                    // Failures are handed to the default uncaught-exception handler, as an
                    // uncaught exception on this thread would be.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getAppsAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SpecialDetailActivity_.super.getAppsAsync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void notifyDataSetChanged() {
        // Compares against the main looper's thread: on the main thread the parent runs at once,
        // and otherwise the call is posted to the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            SpecialDetailActivity_.super.notifyDataSetChanged();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SpecialDetailActivity_.super.notifyDataSetChanged();
            }

        }, 0L);
    }

    @Override
    void showGetAppsResult(final SpecialAppsResponse response, final RetrofitError error) {
        // Always posted, unlike notifyDataSetChanged, so even a main-thread caller sees the
        // parent's method run later.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SpecialDetailActivity_.super.showGetAppsResult(response, error);
            }

        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<SpecialDetailActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SpecialDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SpecialDetailActivity_.class);
            // The fragment must be attached, because its activity becomes the builder's context.
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SpecialDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // Tries the support fragment first, then the framework fragment, then an Activity
                // context, so the result reaches the object that built the intent.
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
                        // ActivityCompat passes lastOptions only where the platform supports them.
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

        public SpecialDetailActivity_.IntentBuilder_ specialId(int specialId) {
            return super.extra(SPECIAL_ID_EXTRA, specialId);
        }

        public SpecialDetailActivity_.IntentBuilder_ special(AppSpecial special) {
            // AppSpecial goes in through the Serializable overload; for example,
            // intent(ctx).specialId(7).special(s) sets both keys that injectExtras_ reads.
            return super.extra(SPECIAL_EXTRA, special);
        }
    }

}
