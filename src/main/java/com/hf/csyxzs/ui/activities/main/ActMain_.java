/*
 * Extends ActMain to give it preferences, a layout, view bindings, click routing and a static
 * intent builder. In onCreate, this activity's own notifier is made current while init_ registers
 * the activity as a listener and creates the preferences. The parent's onCreate then runs, the
 * earlier notifier is restored, and act_tab_main is set as the layout. That setContentView call
 * fires the notifier, whose onViewChanged callback looks up the views, wires the clicks to the
 * parent's handlers and then calls initViews.
 */
package com.hf.csyxzs.ui.activities.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hanks.htextview.HTextView;
import com.hf.csyxzs.R;
import com.hf.csyxzs.provider.UserPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the preferences, sets act_tab_main, binds its views and clicks and then
 * calls initViews.
 */
public final class ActMain_
        extends ActMain
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listener registered in init_ and is notified each time a layout id is passed to
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this notifier as the static current one and returns the prior
        // one, so the registration in init_ goes into onViewChangedNotifier_ and not into another
        // screen's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefs already exists while the parent's onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the prior notifier back right after super.onCreate keeps later registrations by
        // other components out of this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so onViewChanged and initViews only run once the
        // parent's setup has returned.
        setContentView(R.layout.act_tab_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A new preferences wrapper that uses this activity as its Context.
        prefs = new UserPrefs_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView matters because the lookups in onViewChanged need
        // the views to be inflated first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder aimed at ActMain_ for the given context; a launch happens only when the
     * builder is told to start.
     */
    public static ActMain_.IntentBuilder_ intent(Context context) {
        return new ActMain_.IntentBuilder_(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // findViewById returns null for an id that is not in the layout. The unchecked cast means
        // a wrong view type shows up as a ClassCastException at the explicit cast in
        // onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned even when a lookup returns null; only the click targets below are
        // checked for null.
        rg = ((RadioGroup) hasViews.internalFindViewById(R.id.main_radio));
        tabRecommend = ((RadioButton) hasViews.internalFindViewById(R.id.tab_recommend));
        tabRank = ((RadioButton) hasViews.internalFindViewById(R.id.tab_rank));
        tabGame = ((RadioButton) hasViews.internalFindViewById(R.id.tab_game));
        tabApp = ((RadioButton) hasViews.internalFindViewById(R.id.tab_app));
        tabManager = ((RadioButton) hasViews.internalFindViewById(R.id.tab_manager));
        tvUpdateContent = ((TextView) hasViews.internalFindViewById(R.id.tv_update_content));
        flUpdateTip = ((ViewGroup) hasViews.internalFindViewById(R.id.fl_update_tip));
        tvSearch = ((HTextView) hasViews.internalFindViewById(R.id.tv_search));
        navBar = ((ViewGroup) hasViews.internalFindViewById(R.id.nav_bar));
        iv = ((ImageView) hasViews.internalFindViewById(R.id.nav_iv));
        View view_btn_update_close = hasViews.internalFindViewById(R.id.btn_update_close);
        View view_btn_update_confirm = hasViews.internalFindViewById(R.id.btn_update_confirm);
        View view_nav_qrcode = hasViews.internalFindViewById(R.id.nav_qrcode);
        View view_nav_search_bar = hasViews.internalFindViewById(R.id.nav_search_bar);
        View view_nav_download = hasViews.internalFindViewById(R.id.nav_download);
        // Each click target forwards to a handler in the parent. A view that is absent from the
        // layout just gets no listener.
        if (view_btn_update_close != null) {
            view_btn_update_close.setOnClickListener(view -> ActMain_.this.closeUpdateTip());
        }
        if (view_btn_update_confirm != null) {
            view_btn_update_confirm.setOnClickListener(view -> ActMain_.this.startToDownloadUpdateFile());
        }
        if (iv != null) {
            iv.setOnClickListener(view -> ActMain_.this.navIv());
        }
        if (view_nav_qrcode != null) {
            view_nav_qrcode.setOnClickListener(view -> ActMain_.this.qrcode());
        }
        if (view_nav_search_bar != null) {
            view_nav_search_bar.setOnClickListener(view -> ActMain_.this.search());
        }
        if (view_nav_download != null) {
            view_nav_download.setOnClickListener(view -> ActMain_.this.download());
        }
        // Called last, so initViews sees every field above already assigned.
        initViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ActMain_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ActMain_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // requestCode plays no part here; the intent goes through context.startActivity with
            // whatever options were set on the builder.
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }
}
