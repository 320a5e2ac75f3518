/*
 * Activity that shows the act_downloads layout and binds its pager, tab indicator and back button.
 * onCreate registers the activity on its own notifier and then calls setContentView. Each
 * setContentView overload fires that notifier, so onViewChanged looks the views up and calls
 * init(). The static intent() factories return a builder that starts this activity from a context,
 * a platform fragment or a support fragment, and startForResult picks the matching start call.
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

import com.hf.csyxzs.ui.DownloadsPagerIndicator;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The activity of DownloadsActivity: binds the pager and its four-tab indicator.
 */
public final class DownloadsActivity_
        extends DownloadsActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one is swapped in
        // first and the previous one is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored. That does not matter, because the
        // overrides below notify this activity's own notifier directly.
        setContentView(R.layout.act_downloads);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies once the content is in place, so any later setContentView call
        // rebinds the fields to the new layout.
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

    public static DownloadsActivity_.IntentBuilder_ intent(Context context) {
        return new DownloadsActivity_.IntentBuilder_(context);
    }

    public static DownloadsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DownloadsActivity_.IntentBuilder_(fragment);
    }

    public static DownloadsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new DownloadsActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity's window, so the result is null when the id is absent from the
        // current content.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        pagerIndicator = ((DownloadsPagerIndicator) hasViews.internalFindViewById(R.id.page_indicators));
        // The back button is optional; if the layout has no btn_nav_left, no handler is attached.
        View view_btn_nav_left = hasViews.internalFindViewById(R.id.btn_nav_left);
        if (view_btn_nav_left != null) {
            view_btn_nav_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadsActivity_.this.back();
                }
            });
        }
        init();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<DownloadsActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DownloadsActivity_.class);
        }

        /**
         * The fragment's activity becomes the intent's context, and the fragment is kept so a
         * result goes back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DownloadsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DownloadsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then an Activity
            // context. A context that is not an Activity cannot receive a result, so it falls back
            // to startActivity and requestCode is not used.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The fragment overload taking an options Bundle exists from API 16 (Jelly
                    // Bean). Older versions start without lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat applies lastOptions only where the running platform
                        // supports them.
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
    }

}
