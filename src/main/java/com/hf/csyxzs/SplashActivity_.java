/*
 * Wires SplashActivity and its nested SplashFragment into the AndroidAnnotations view-binding
 * flow. The activity registers itself on its own notifier during onCreate, then sets act_splash;
 * the setContentView override fires the notifier, which binds pager and indicator and calls
 * initViews. The fragment reads resId and isLast from its arguments and creates UserPrefs_ before
 * the base onCreate, then inflates frag_splash. After onViewCreated it binds frame and btnStart,
 * hooks the button to start and calls initViews. The fragment builder packs resId and isLast into
 * the argument bundle that the fragment reads back in onCreate.
 */
package com.hf.csyxzs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.hf.csyxzs.provider.UserPrefs_;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets act_splash, binds the pager and indicator and then calls initViews.
 */
public final class SplashActivity_
        extends SplashActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only around super.onCreate. Registration happens
        // while it is current, so the listener sits on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the old notifier is restored. This still works because the setContentView
        // override fires onViewChangedNotifier_ directly rather than the current notifier.
        setContentView(R.layout.act_splash);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs onViewChanged after the layout is in place, so findViewById can reach the pager and
        // indicator.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are bound before initViews is called. Either one is null if act_splash has no
        // view with that id.
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        indicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        initViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // The intent targets SplashActivity_, so the wiring above runs when the activity
            // starts.
            super(context, SplashActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }

    /**
     * Subclass that reads the arguments resId and isLast, injects the preferences, inflates
     * frag_splash, binds its views and click, and then calls initViews.
     */
    public static final class SplashFragment_
            extends SplashActivity.SplashFragment
            implements HasViews, OnViewChangedListener {

        /**
         * Receives the listener registered in this fragment's onCreate and is fired from
         * onViewCreated.
         */
        private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
        private View contentView_;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
            OnViewChangedNotifier.registerOnViewChangedListener(this);
            // Preferences and arguments are set before super.onCreate, so the base onCreate
            // already sees prefs, resId and isLast.
            prefs = new UserPrefs_(getActivity());
            Bundle args_ = getArguments();
            // Without arguments, resId and isLast keep their prior values. With arguments but a
            // missing key, Bundle.getInt gives 0 and getBoolean gives false.
            if (args_ != null) {
                resId = args_.getInt("resId");
                isLast = args_.getBoolean("isLast");
            }
            super.onCreate(savedInstanceState);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Always inflates frag_splash without asking the base class for a view. attachToRoot
            // is false because the fragment manager adds the view to the container itself.
            contentView_ = inflater.inflate(R.layout.frag_splash, container, false);
            return contentView_;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Fires onViewChanged once the view from onCreateView is in place.
            onViewChangedNotifier_.notifyViewChanged(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends View> T internalFindViewById(int id) {
            // Returns null before onCreateView has run, so any binding done that early leaves its
            // fields null.
            return contentView_ == null ? null : (T) contentView_.findViewById(id);
        }

        @Override
        public void onViewChanged(HasViews hasViews) {
            frame = ((FrameLayout) hasViews.internalFindViewById(R.id.frame));
            btnStart = ((Button) hasViews.internalFindViewById(R.id.btn_start));
            // The click listener is attached only if btn_start exists in the layout. Tapping the
            // button calls start on this fragment.
            if (btnStart != null) {
                btnStart.setOnClickListener(view -> SplashFragment_.this.start());
            }
            // initViews runs after frame and btnStart are bound, even when either of them is null.
            initViews();
        }

        public static SplashFragment_.FragmentBuilder_ builder() {
            return new SplashFragment_.FragmentBuilder_();
        }

        public static class FragmentBuilder_ extends FragmentBuilder<SplashFragment_.FragmentBuilder_, SplashActivity.SplashFragment> {

            @Override
            public SplashActivity.SplashFragment build() {
                SplashFragment_ fragment_ = new SplashFragment_();
                // args holds whatever the resId and isLast calls put in. An absent key is read
                // back as 0 or false.
                fragment_.setArguments(args);
                return fragment_;
            }

            public SplashFragment_.FragmentBuilder_ resId(int resId) {
                // The key must match the one read in onCreate. For example, resId(5) stores 5
                // under resId, and the fragment reads that value back.
                args.putInt("resId", resId);
                return this;
            }

            public SplashFragment_.FragmentBuilder_ isLast(boolean isLast) {
                args.putBoolean("isLast", isLast);
                return this;
            }
        }
    }
}
