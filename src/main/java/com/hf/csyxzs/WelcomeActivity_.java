/*
 * Wires WelcomeActivity into AndroidAnnotations. onCreate registers the activity on its own
 * notifier and creates UserPrefs_ before the base onCreate, then sets act_welcome. The
 * setContentView override fires the notifier, which binds the ad container, the image and the skip
 * button and then calls init. IntentBuilder_ starts the activity from a context with the options
 * set on the builder.
 */
package com.hf.csyxzs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.hf.csyxzs.provider.UserPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the preferences, sets act_welcome, binds its views and then calls init.
 */
public final class WelcomeActivity_
        extends WelcomeActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // prefs is set before super.onCreate, so the base onCreate can already use it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier swap is undone. This still works because the override below fires
        // onViewChangedNotifier_ directly.
        setContentView(R.layout.act_welcome);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefs = new UserPrefs_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged after the layout is in place, so findViewById can reach its views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WelcomeActivity_.IntentBuilder_ intent(Context context) {
        return new WelcomeActivity_.IntentBuilder_(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views are bound before init is called. A missing id leaves its field null.
        vgAD = ((ViewGroup) hasViews.internalFindViewById(R.id.ad_container));
        iv = ((ImageView) hasViews.internalFindViewById(R.id.iv));
        btnSkip = ((Button) hasViews.internalFindViewById(R.id.btn_skip));
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<WelcomeActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // The intent targets WelcomeActivity_, so the wiring above runs when the activity
            // starts.
            super(context, WelcomeActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }
}
