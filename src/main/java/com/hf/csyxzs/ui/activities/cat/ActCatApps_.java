/*
 * Wires ActCatApps to its launch extras and layout. onCreate injects the category id, name and
 * game flag from the intent, runs the parent's setup, then sets act_cat_apps. Each setContentView
 * overload notifies onViewChanged, which binds the tab layout, the pager and the back button
 * before calling init(). setIntent reads the extras again from a replacement intent.
 * IntentBuilder_ writes the same three keys that injectExtras_ reads, so these constants tie the
 * caller and this screen together.
 */
package com.hf.csyxzs.ui.activities.cat;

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
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.flyco.tablayout.CommonTabLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActCatApps_
        extends ActCatApps
        implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by the builder's setters and injectExtras_. Renaming one changes both ends, but
     * intents built elsewhere with the old string would stop being read.
     */
    public static final String CAT_ID_EXTRA = "catId";
    public static final String NAME_EXTRA = "name";
    public static final String IS_GAME_EXTRA = "isGame";

    /**
     * Made current only while onCreate runs, so this activity's registration is kept apart from
     * any other screen's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected here, before super.onCreate and setContentView, so init() already
        // sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever notifier was current before this onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_cat_apps);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration has to happen before setContentView, because that is where the notifier
        // calls back.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the layout is set, so a new layout rebinds tl, pager and
        // tvBack and runs init() again.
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

    public static ActCatApps_.IntentBuilder_ intent(Context context) {
        return new ActCatApps_.IntentBuilder_(context);
    }

    public static ActCatApps_.IntentBuilder_ intent(Fragment fragment) {
        return new ActCatApps_.IntentBuilder_(fragment);
    }

    public static ActCatApps_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActCatApps_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a widget of the wrong type fails at the caller's cast.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tl = ((CommonTabLayout) hasViews.internalFindViewById(R.id.tl));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        // Kept as a field, unlike the back views in other screens. The layout's btn_nav_back must
        // be a TextView or this cast throws.
        tvBack = ((TextView) hasViews.internalFindViewById(R.id.btn_nav_back));
        // The back button is optional; with no such view no listener is attached.
        if (tvBack != null) {
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActCatApps_.this.back();
                }
            });
        }
        init();
    }

    private void injectExtras_() {
        // getExtras() is null when the intent carries no extras, and then catId, name and isGame
        // keep their current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each key is checked on its own, so a missing key leaves its field unchanged instead
            // of setting it to 0, null or false. For example, an intent with only catId 5 sets
            // catId to 5 and leaves name and isGame as they were.
            if (extras_.containsKey(CAT_ID_EXTRA)) {
                this.catId = extras_.getInt(CAT_ID_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                this.name = extras_.getString(NAME_EXTRA);
            }
            if (extras_.containsKey(IS_GAME_EXTRA)) {
                this.isGame = extras_.getBoolean(IS_GAME_EXTRA);
            }
        }
    }

    /**
     * A new intent given to this activity is read again, so its extras replace the old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActCatApps_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActCatApps_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActCatApps_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActCatApps_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence, and lastOptions is not used on this path.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The overload with options exists only from Jelly Bean on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // An Activity can receive the result; ActivityCompat passes the options in a
                    // way that suits the platform version.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A plain context cannot receive a result, so requestCode is not used and
                        // the activity is just started.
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
         * Each setter returns the builder, so calls chain, e.g.
         * intent(ctx).catId(5).name(n).isGame(true), before the activity is started.
         */
        public ActCatApps_.IntentBuilder_ catId(int catId) {
            return super.extra(CAT_ID_EXTRA, catId);
        }

        public ActCatApps_.IntentBuilder_ name(String name) {
            return super.extra(NAME_EXTRA, name);
        }

        public ActCatApps_.IntentBuilder_ isGame(boolean isGame) {
            return super.extra(IS_GAME_EXTRA, isGame);
        }

    }

}
