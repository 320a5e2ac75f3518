/*
 * Wires ActCommentCreate to its app id extra and its layout. onCreate reads appId from the intent,
 * runs the parent's setup and sets act_app_comment_create_v2. Every setContentView overload
 * notifies onViewChanged. That binds the send button, the rating bar, the text field and the grid,
 * sends the send button to publish() and the back button to back(), and then calls init().
 * IntentBuilder_ writes appId under the same key that injectExtras_ reads.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import com.hf.csyxzs.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActCommentCreate_
        extends ActCommentCreate
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * The key written by the builder's appId setter and read by injectExtras_.
     */
    public static final String APP_ID_EXTRA = "appId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // injectExtras_ runs inside this call, before super.onCreate, so appId is already set when
        // the parent's setup and init() run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores whatever notifier was current before this activity's setup.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The view binding and init() happen inside this call, after the parent's onCreate has
        // finished.
        setContentView(R.layout.act_app_comment_create_v2);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set lets the lookups find the new views. A later layout
        // swap rebinds everything and runs init() again.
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

    public static ActCommentCreate_.IntentBuilder_ intent(Context context) {
        return new ActCommentCreate_.IntentBuilder_(context);
    }

    public static ActCommentCreate_.IntentBuilder_ intent(Fragment fragment) {
        return new ActCommentCreate_.IntentBuilder_(fragment);
    }

    public static ActCommentCreate_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActCommentCreate_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched widget type fails at the caller's cast.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws if the layout holds another widget type under that id. An id missing
        // from the layout leaves its field null.
        btnSend = ((Button) hasViews.internalFindViewById(R.id.btn_send));
        rb = ((RatingBar) hasViews.internalFindViewById(R.id.rb));
        editContent = ((EditText) hasViews.internalFindViewById(R.id.edit_content));
        gv = ((GridView) hasViews.internalFindViewById(R.id.grid));
        // The back view is only needed for its listener, so it stays local.
        View view_btn_view_back = hasViews.internalFindViewById(R.id.btn_view_back);
        // Listeners attach only to views that exist. Without a send button, btnSend stays null and
        // publish() cannot be reached from a click.
        if (btnSend != null) {
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActCommentCreate_.this.publish();
                }
            });
        }
        if (view_btn_view_back != null) {
            view_btn_view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActCommentCreate_.this.back();
                }
            });
        }
        // Runs last, so init() sees every field and listener set above.
        init();
    }

    private void injectExtras_() {
        // With no extras on the intent, appId keeps its existing value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(APP_ID_EXTRA)) {
                // Only a present key overwrites appId. Bundle.getInt yields 0 if the value stored
                // under this key is not an int.
                this.appId = extras_.getInt(APP_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent is read again, so a new appId replaces the old one. A replacement
        // intent without the key leaves appId as it was.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActCommentCreate_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActCommentCreate_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActCommentCreate_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActCommentCreate_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment launches first, and lastOptions is not passed on this path.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // Options need the overload added in Jelly Bean.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // An Activity receives the result; ActivityCompat passes the options in a way
                    // that suits each platform version.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A plain context cannot return a result, so requestCode goes unused here.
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
         * Stores appId under APP_ID_EXTRA and returns the builder for chaining.
         */
        public ActCommentCreate_.IntentBuilder_ appId(int appId) {
            return super.extra(APP_ID_EXTRA, appId);
        }
    }

}
