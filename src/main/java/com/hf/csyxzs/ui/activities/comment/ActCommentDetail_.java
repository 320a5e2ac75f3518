/*
 * Wires ActCommentDetail to its comment extra and the act_comment_detail layout. onCreate reads
 * the Comment from the intent, runs the parent's setup, then sets the layout. Each setContentView
 * overload notifies onViewChanged, which binds the list, the keyboard panel, the text field and
 * the emotion button and layout. It then routes clicks on send to send() and on the back area to
 * back(), and calls init() last. The builder stores a Comment under the same key that
 * injectExtras_ reads back.
 */
package com.hf.csyxzs.ui.activities.comment;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.Comment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActCommentDetail_
        extends ActCommentDetail
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * The key written by the builder's comment setter and read by injectExtras_.
     */
    public static final String COMMENT_EXTRA = "comment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The comment is injected here, before super.onCreate and the layout, so it is available
        // to the parent's setup and to init().
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before this activity's setup.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_comment_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notify comes after the new layout is in place, so the lookups hit the current views
        // and init() runs again for each new layout.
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

    public static ActCommentDetail_.IntentBuilder_ intent(Context context) {
        return new ActCommentDetail_.IntentBuilder_(context);
    }

    public static ActCommentDetail_.IntentBuilder_ intent(Fragment fragment) {
        return new ActCommentDetail_.IntentBuilder_(fragment);
    }

    public static ActCommentDetail_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActCommentDetail_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong widget type fails where the caller casts.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lv = ((XRecyclerView) hasViews.internalFindViewById(R.id.lv));
        // llKeyboard is typed as ViewGroup, so any container under ll_keyboard works. The other
        // casts need exactly the named widget types.
        llKeyboard = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_keyboard));
        editText = ((EditText) hasViews.internalFindViewById(R.id.edit_text));
        emotionButton = ((ImageView) hasViews.internalFindViewById(R.id.emotion_button));
        emotionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.emotion_layout));
        // Both views are used only for their click listeners, so they stay local. Either may be
        // absent, and then it gets no listener.
        View view_send = hasViews.internalFindViewById(R.id.send);
        View view_ll_back = hasViews.internalFindViewById(R.id.ll_back);
        if (view_send != null) {
            view_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActCommentDetail_.this.send();
                }
            });
        }
        if (view_ll_back != null) {
            view_ll_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActCommentDetail_.this.back();
                }
            });
        }
        // Runs after all fields and listeners are set.
        init();
    }

    private void injectExtras_() {
        // Without extras, comment keeps its current value, which is null on a fresh activity.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(COMMENT_EXTRA)) {
                // Read with getSerializable and cast. A value of another class under this key
                // throws ClassCastException during onCreate.
                this.comment = (Comment) extras_.getSerializable(COMMENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent is read again, so a new comment replaces the old one. Without the
        // key, the old comment stays.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActCommentDetail_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActCommentDetail_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActCommentDetail_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActCommentDetail_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment launches first, without lastOptions.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The options overload exists only from Jelly Bean on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // An Activity can take the result; ActivityCompat passes the options in a way
                    // that suits each platform version.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context cannot return a result, so requestCode is not
                        // used and the activity is just started.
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
         * Stores the comment under COMMENT_EXTRA and returns the builder, so more setters can be
         * chained before the start.
         */
        public ActCommentDetail_.IntentBuilder_ comment(Comment comment) {
            return super.extra(COMMENT_EXTRA, comment);
        }
    }

}
