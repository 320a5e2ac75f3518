/*
 * Wraps PostCommentActivity so that its launch values, views, button handlers and threading are
 * wired before its own code needs them. On creation it registers itself with its own
 * OnViewChangedNotifier and copies the title, comment type and object id from the launch intent
 * into the parent's fields. It then runs the parent's onCreate and sets the layout, which fires
 * onViewChanged: that binds the title, editor and rating views, routes the OK and back buttons to
 * post() and back(), and calls init(). createCommentAsync moves the parent's work to a worker
 * thread, and showCreateCommentResult moves the outcome back to the UI thread.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.api.ApiPostResponse;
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
 * The activity of PostCommentActivity: reads the title and the commented object from its extras and posts the comment in the background.
 */
public final class PostCommentActivity_
        extends PostCommentActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
     * renaming only one side makes the value silently absent on launch.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String COMMENT_TYPE_EXTRA = "commentType";
    public static final String COMMENT_OBJECT_ID_EXTRA = "commentObjectId";
    /**
     * Per-instance notifier: listeners registered while it is the current static notifier attach
     * here, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that registerOnViewChangedListener in init_
        // attaches to it; the previous notifier is restored right after super.onCreate, so the
        // swap does not outlive this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so title, commentType and commentObjectId already hold the
        // launch values when the parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate returns; this call triggers onViewChanged, so view binding
        // and init() happen only now, after extras are injected.
        setContentView(R.layout.act_app_comment_create);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change re-runs onViewChanged, so a second setContentView rebinds the view
        // fields and calls init() again.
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

    public static PostCommentActivity_.IntentBuilder_ intent(Context context) {
        return new PostCommentActivity_.IntentBuilder_(context);
    }

    public static PostCommentActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PostCommentActivity_.IntentBuilder_(fragment);
    }

    public static PostCommentActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new PostCommentActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a wrong view type shows up as a ClassCastException at the
        // caller's own cast, as in onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; unlike the buttons below, these
        // assignments are not guarded.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.text_nav_title));
        editComment = ((EditText) hasViews.internalFindViewById(R.id.editor_comment));
        ratingBar = ((RatingBar) hasViews.internalFindViewById(R.id.rating_bar));
        View view_button_ok = hasViews.internalFindViewById(R.id.button_ok);
        // With no such button in the layout, no handler is set, and post() is not wired to any
        // click.
        if (view_button_ok != null) {
            view_button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentActivity_.this.post();
                }
            });
        }
        View view_text_nav_left = hasViews.internalFindViewById(R.id.text_nav_left);
        if (view_text_nav_left != null) {
            view_text_nav_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentActivity_.this.back();
                }
            });
        }
        // Called last, so init() sees every view field and click handler already in place.
        init();
    }

    private void injectExtras_() {
        // getExtras() is null when the intent carries no extras; all three fields then keep their
        // current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each key is checked first because getInt on a missing key returns 0. For example, an
            // intent holding only commentType=2 sets that field and leaves title and
            // commentObjectId as they were.
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(COMMENT_TYPE_EXTRA)) {
                this.commentType = extras_.getInt(COMMENT_TYPE_EXTRA);
            }
            if (extras_.containsKey(COMMENT_OBJECT_ID_EXTRA)) {
                this.commentObjectId = extras_.getInt(COMMENT_OBJECT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the replacement intent; any field whose key the new intent lacks
        // keeps its old value.
        injectExtras_();
    }

    @Override
    void createCommentAsync(final Comment comment) {
        // The parent's createCommentAsync runs on a BackgroundExecutor worker thread and must not
        // touch views; UI work belongs in showCreateCommentResult.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PostCommentActivity_.super.createCommentAsync(comment);
                } catch (Throwable e) {
                    // Passes any failure to the default uncaught-exception handler on this worker
                    // thread, so it reaches the same handler an uncaught exception would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showCreateCommentResult(final ApiPostResponse<Integer> response, final RetrofitError e) {
        // Always posted, even when the caller is already on the UI thread, so the parent's method
        // runs on a later pass of the message loop rather than inline.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PostCommentActivity_.super.showCreateCommentResult(response, e);
            }

        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<PostCommentActivity_.IntentBuilder_> {

        /**
         * At most one of these is set, depending on the constructor used; startForResult checks
         * the support fragment first.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PostCommentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, because its activity becomes the builder's
            // context.
            super(fragment.getActivity(), PostCommentActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PostCommentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses a launcher so that the result reaches the caller, trying the support
            // fragment, then the framework fragment, then an Activity context. Any other context
            // can only start the activity, and requestCode is dropped. The support fragment path
            // passes no options.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The options overload of Fragment.startActivityForResult exists from API 16
                    // (Jelly Bean); on older devices the launch goes ahead without lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat applies lastOptions only where the platform supports
                        // them.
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

        public PostCommentActivity_.IntentBuilder_ title(String title) {
            // Each setter returns the builder so calls chain, for example
            // intent(ctx).title(t).commentType(1).commentObjectId(42).
            return super.extra(TITLE_EXTRA, title);
        }

        public PostCommentActivity_.IntentBuilder_ commentType(int commentType) {
            return super.extra(COMMENT_TYPE_EXTRA, commentType);
        }

        public PostCommentActivity_.IntentBuilder_ commentObjectId(int commentObjectId) {
            return super.extra(COMMENT_OBJECT_ID_EXTRA, commentObjectId);
        }
    }

}
