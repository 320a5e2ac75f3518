/*
 * Subclass of ActMyComments that binds its views and provides a way to start it. onCreate
 * registers this activity with its own OnViewChangedNotifier while that notifier is current, runs
 * the parent's onCreate, puts the prior notifier back, then sets the act_my_comments layout. Each
 * setContentView overload notifies the listener, so onViewChanged looks up loading_Layout and lv,
 * wires the back view and calls init(). The static intent methods return an IntentBuilder_ that
 * starts this class from a Context, a platform Fragment or a support Fragment.
 */
package com.hf.csyxzs.ui.activities.comment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActMyComments_
        extends ActMyComments
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance. Only listeners registered while it is the current notifier
     * receive its notifyViewChanged calls, and here that is just this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ current and returns the one it replaced.
        // That way the registration in init_ lands on this activity's notifier, and the restore
        // two lines down leaves the shared static slot as it was.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content is set after super.onCreate, so the parent's onCreate runs before any view
        // field is assigned. onViewChanged fills the fields as a result of this call.
        setContentView(R.layout.act_my_comments);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload ends by notifying, so any later setContentView call looks the fields up
        // again and runs init() again.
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

    public static ActMyComments_.IntentBuilder_ intent(Context context) {
        return new ActMyComments_.IntentBuilder_(context);
    }

    public static ActMyComments_.IntentBuilder_ intent(Fragment fragment) {
        return new ActMyComments_.IntentBuilder_(fragment);
    }

    public static ActMyComments_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActMyComments_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller assigns to must match the view holding that id, or
        // the assignment throws ClassCastException.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null when the layout lacks the id, so these two fields can stay null.
        // Only the back view is null-checked here.
        loading_Layout = ((LoadingLayout) hasViews.internalFindViewById(R.id.loading_Layout));
        lv = ((XRecyclerView) hasViews.internalFindViewById(R.id.lv));
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActMyComments_.this.back();
                }
            });
        }
        // init() runs only after both fields have been looked up.
        init();
    }

    /**
     * Builds an intent aimed at ActMyComments_. It remembers which kind of caller created it, so
     * startForResult can route the result back to that caller.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActMyComments_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActMyComments_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the Context for the intent. The fragment itself is
            // kept so the result is delivered to it rather than to its activity.
            super(fragment.getActivity(), ActMyComments_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActMyComments_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The checks run in a fixed order: support fragment first, then platform fragment,
            // then a Context that is an Activity, then any other Context.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The overload taking options exists from API 16 (JELLY_BEAN), so older
                    // devices start without lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat hands lastOptions on where the platform supports them.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A Context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the activity is only started.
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
    }

}
