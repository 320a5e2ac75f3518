/*
 * Extends ActSpecialApps so it opens with the act_special_apps layout, receives an AppSpecial
 * passed under the "special" extra, binds its collapsing-toolbar views, and routes the download
 * and back buttons. injectExtras_ reads the extras once from init_ and again whenever setIntent
 * supplies a new intent. The layout set at the end of onCreate fires onViewChanged, which binds
 * the views, wires the two clicks and calls init. The nested builder writes the same extra key
 * through special(), and the way it was created decides which launch API startForResult uses.
 */
package com.hf.csyxzs.ui.activities.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppSpecial;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActSpecialApps_
        extends ActSpecialApps
        implements HasViews, OnViewChangedListener {

    /**
     * The only key used by both the builder's special() and injectExtras_, so the sender and the
     * reader agree on where the AppSpecial travels.
     */
    public static final String SPECIAL_EXTRA = "special";

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier current and hands back the previous one,
        // which is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected here, before super.onCreate and setContentView, so init() already
        // sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so binding and init happen after both the extras and the
        // parent's onCreate.
        setContentView(R.layout.act_special_apps);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The View-based overloads notify as well, so replacing the content binds the views again
        // and calls init again.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActSpecialApps_.IntentBuilder_ intent(Context context) {
        return new ActSpecialApps_.IntentBuilder_(context);
    }

    public static ActSpecialApps_.IntentBuilder_ intent(Fragment fragment) {
        return new ActSpecialApps_.IntentBuilder_(fragment);
    }

    public static ActSpecialApps_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActSpecialApps_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast; a wrong view type fails at the explicit cast in onViewChanged, and an
        // id missing from the layout gives null.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are assigned even when a lookup returns null; only btnDownload and ivBack
        // are checked before listeners are set.
        lv = ((XRecyclerView) hasViews.internalFindViewById(R.id.lv));
        appbar = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        collapsing_toolbar = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsing_toolbar));
        iv = ((ImageView) hasViews.internalFindViewById(R.id.iv));
        navBar = ((ViewGroup) hasViews.internalFindViewById(R.id.nav_bar));
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.top_title));
        ivBack = ((ImageView) hasViews.internalFindViewById(R.id.top_ic_back));
        btnDownload = ((ImageView) hasViews.internalFindViewById(R.id.btn_download));
        // btnDownload and ivBack are fields bound just above; each one is checked for null before
        // its click is forwarded to the parent.
        if (btnDownload != null) {
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSpecialApps_.this.download();
                }
            });
        }
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSpecialApps_.this.back();
                }
            });
        }
        // Called last, so init sees special already injected and every field above assigned.
        init();
    }

    private void injectExtras_() {
        // getIntent() returns the launching intent, or the intent most recently passed to
        // setIntent.
        Bundle extras_ = getIntent().getExtras();
        // If there are no extras, or the key is absent, special keeps whatever value it already
        // had.
        if (extras_ != null) {
            if (extras_.containsKey(SPECIAL_EXTRA)) {
                // A value of another type stored under this key fails this cast with a
                // ClassCastException.
                this.special = ((AppSpecial) extras_.getSerializable(SPECIAL_EXTRA));
            }
        }
    }

    /**
     * A new intent given to this activity is read again, so its extras replace the old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // super.setIntent has to come first, because injectExtras_ reads getIntent(), which
        // returns newIntent only after this call.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActSpecialApps_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActSpecialApps_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() supplies the context, so the fragment must be attached; it is stored
            // so the launch goes through it.
            super(fragment.getActivity(), ActSpecialApps_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActSpecialApps_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is checked first, then the platform fragment, then an Activity
            // context, then any other context; the first branch leaves lastOptions out.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // Passing options to a Fragment needs API 16 (Jelly Bean); older versions
                    // launch without them.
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
                        // A non-Activity context cannot receive a result, so requestCode is not
                        // used here.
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
         * Stores the AppSpecial under SPECIAL_EXTRA and returns this builder for chaining. For
         * example, intent(ctx).special(s).start() puts s into the intent, and injectExtras_ reads
         * it back before init runs.
         */
        public ActSpecialApps_.IntentBuilder_ special(AppSpecial special) {
            return super.extra(SPECIAL_EXTRA, special);
        }

    }

}
