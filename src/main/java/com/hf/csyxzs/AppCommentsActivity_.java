/*
 * Wires AppCommentsActivity up before its own logic runs. onCreate first injects the App extra and
 * a CommentAdapter_ instance, then runs the superclass onCreate, then sets the act_app_comments
 * layout. Setting the layout fires onViewChanged, which binds every view field, attaches the two
 * click handlers and only then calls init(). getComments is moved onto a background thread, and
 * its result handler showGetCommentsResult is moved back onto the main thread, so the superclass
 * can fetch and render without blocking the UI. IntentBuilder_ starts the screen with the App
 * extra set.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.CommentAdapter_;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.Comment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * The activity of AppCommentsActivity: reads its App extra, binds the rating summary and the comment list, loads comments in the background.
 */
public final class AppCommentsActivity_
        extends AppCommentsActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle key for the App: IntentBuilder_.app writes it and injectExtras_ reads it, so the two
     * ends always agree.
     */
    public static final String APP_EXTRA = "app";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registerOnViewChangedListener call in init_ attaches to whichever notifier is
        // current. So this instance's notifier is installed first and the previous one is put back
        // afterwards, which keeps registrations of different screens apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass already sees app and adapter filled in.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last is what fires onViewChanged. That puts init() after the
        // superclass onCreate and after every view field is bound.
        setContentView(R.layout.act_app_comments);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        adapter = CommentAdapter_.getInstance_(this);
    }

    /**
     * Every setContentView overload notifies, so views get bound whichever one is used. A second
     * call rebinds all fields and runs init() again.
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

    public static AppCommentsActivity_.IntentBuilder_ intent(Context context) {
        return new AppCommentsActivity_.IntentBuilder_(context);
    }

    public static AppCommentsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AppCommentsActivity_.IntentBuilder_(fragment);
    }

    public static AppCommentsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AppCommentsActivity_.IntentBuilder_(fragment);
    }

    /**
     * The cast is unchecked, so a wrong view type only fails, with ClassCastException, at the
     * caller's own cast as in onViewChanged. An id not in the layout gives null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * A field whose id is absent from the layout ends up null, and each button gets its handler
     * only if found. init() comes last so the superclass works with bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.text_nav_title));
        commentCountView = ((TextView) hasViews.internalFindViewById(R.id.text_comment_count));
        ratingView = ((TextView) hasViews.internalFindViewById(R.id.text_rating));
        pb1 = ((ProgressBar) hasViews.internalFindViewById(R.id.rating_progressbar_1));
        pb2 = ((ProgressBar) hasViews.internalFindViewById(R.id.rating_progressbar_2));
        pb3 = ((ProgressBar) hasViews.internalFindViewById(R.id.rating_progressbar_3));
        pb4 = ((ProgressBar) hasViews.internalFindViewById(R.id.rating_progressbar_4));
        pb5 = ((ProgressBar) hasViews.internalFindViewById(R.id.rating_progressbar_5));
        rp1 = ((TextView) hasViews.internalFindViewById(R.id.rating_percent_1));
        rp2 = ((TextView) hasViews.internalFindViewById(R.id.rating_percent_2));
        rp3 = ((TextView) hasViews.internalFindViewById(R.id.rating_percent_3));
        rp4 = ((TextView) hasViews.internalFindViewById(R.id.rating_percent_4));
        rp5 = ((TextView) hasViews.internalFindViewById(R.id.rating_percent_5));
        prlv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prlv));
        View view_btn_post_comment = hasViews.internalFindViewById(R.id.btn_post_comment);
        if (view_btn_post_comment != null) {
            view_btn_post_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCommentsActivity_.this.gotoPostComment();
                }
            });
        }
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        if (view_btn_back != null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCommentsActivity_.this.back();
                }
            });
        }
        init();
    }

    /**
     * Leaves app unchanged when there are no extras or no app key. So a later setIntent without
     * the key keeps the earlier App rather than clearing it. A value under the key that is not an
     * App throws ClassCastException at the cast.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(APP_EXTRA)) {
                this.app = (App) extras_.getSerializable(APP_EXTRA);
            }
        }
    }

    /**
     * Only re-reads the extras; views are not rebound and comments are not reloaded.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void getComments() {
        // The Task arguments are an empty id, zero delay and an empty serial key.
        // super.getComments therefore runs on a background thread as soon as the executor takes
        // it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AppCommentsActivity_.super.getComments();
                } catch (Throwable e) {
                    // Anything thrown is passed to the default uncaught-exception handler instead
                    // of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showGetCommentsResult(final int requestedPage, final ApiPageResponse<Comment> apiPageResponse, final RetrofitError error) {
        // The parameters are final so the Runnable can capture them. The superclass handler then
        // runs on the main thread, where the list and rating views may be touched.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AppCommentsActivity_.super.showGetCommentsResult(requestedPage, apiPageResponse, error);
            }

        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<AppCommentsActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppCommentsActivity_.class);
        }

        /**
         * Uses the fragment's host activity as context, so the fragment must be attached when the
         * builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AppCommentsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AppCommentsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Takes the first case that applies: support fragment, then platform fragment, then
         * Activity context, then any Context. For example,
         * intent(getApplicationContext()).startForResult(5) reaches context.startActivity, so
         * request code 5 is dropped and no result comes back. The support-fragment branch passes
         * no options Bundle.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The overload that takes an options Bundle exists from API 16 on; older
                    // devices start without lastOptions.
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
         * Puts the App in as a Serializable extra, which injectExtras_ casts back.
         */
        public AppCommentsActivity_.IntentBuilder_ app(App app) {
            return super.extra(APP_EXTRA, app);
        }
    }

}
