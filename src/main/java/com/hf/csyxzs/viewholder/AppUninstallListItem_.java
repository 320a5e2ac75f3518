/*
 * Concrete AppUninstallListItem that inflates holder_app_list_uninstall_item, binds the three view
 * fields and wires the uninstall button. Create it with build(context): construction registers the
 * instance with its own notifier, onFinishInflate inflates once and notifies, and onViewChanged
 * looks up the views and attaches the click listener. bind must follow build, as the fields stay
 * null until then.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppUninstallListItem_ extends AppUninstallListItem implements HasViews, OnViewChangedListener {

    /**
     * Set on first inflation, so later onFinishInflate calls go straight to the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppUninstallListItem_(Context context) {
        super(context);
        init_();
    }

    public static AppUninstallListItem build(Context context) {
        AppUninstallListItem_ instance = new AppUninstallListItem_(context);
        // Triggers inflation and binding, which a view created with new would otherwise never get.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.holder_app_list_uninstall_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the current static notifier, so this instance's notifier is swapped
        // in for the call and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Casts the result to whatever type the caller assigns it to, unchecked.
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        imgView = (ImageView) hasViews.internalFindViewById(R.id.list_img);
        titleView = (TextView) hasViews.internalFindViewById(R.id.list_title);
        descView = (TextView) hasViews.internalFindViewById(R.id.list_desc);
        {
            View view = hasViews.internalFindViewById(R.id.btn_uninstall);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppUninstallListItem_.this.uninstall();
                    }

                });
            }
        }
    }

}
