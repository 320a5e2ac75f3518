/*
 * Extends ActSystemSetting to create the user-preferences object, show the layout
 * act_system_setting, bind its five switches and the version text into inherited fields, and route
 * clicks on the check-update view and the back button to checkUpdate() and back(). onCreate
 * registers this activity with its own notifier while that notifier is current, restores the
 * previous one, then sets the layout; each setContentView overload fires the notifier, whose
 * onViewChanged binds everything and calls init(). The static intent() methods build an intent for
 * ActSystemSetting_ from a Context, a framework Fragment or a support Fragment.
 */
package com.hf.csyxzs.ui.activities.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.provider.UserPrefs_;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActSystemSetting_
        extends ActSystemSetting
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier private to this instance; this class registers only the activity itself with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    /**
     * init_ runs while this activity's notifier is the current one; super.onCreate sets api and
     * context before setContentView binds the views and calls init().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier returned here is the one that was current before and is restored below.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Has to run while this activity's notifier is current, because registration goes to
        // whichever notifier is current at that moment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier once registration is done.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so binding and init() follow the parent's setup.
        setContentView(R.layout.act_system_setting);
    }

    private void init_(Bundle savedInstanceState) {
        // prefs is created before super.onCreate, so ActSystemSetting's onCreate and init() can
        // already use it.
        prefs = new UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies once the layout is set; a repeated call binds all fields again
        // and runs init() again.
        super.setContentView(layoutResID);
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

    /**
     * Targets ActSystemSetting_, so the started activity is the one that creates prefs and binds
     * views.
     */
    public static ActSystemSetting_.IntentBuilder_ intent(Context context) {
        return new ActSystemSetting_.IntentBuilder_(context);
    }

    public static ActSystemSetting_.IntentBuilder_ intent(Fragment fragment) {
        return new ActSystemSetting_.IntentBuilder_(fragment);
    }

    public static ActSystemSetting_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActSystemSetting_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched view type fails with a ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    /**
     * Binds the view fields and click handlers, then calls init() with every field assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, since casting null succeeds.
        sbAutoDeleteFile = ((SwitchButton) hasViews.internalFindViewById(R.id.sb_auto_delete_file));
        sbZeroUpdate = ((SwitchButton) hasViews.internalFindViewById(R.id.sb_zero_update));
        sbAutoTipUpdate = ((SwitchButton) hasViews.internalFindViewById(R.id.sb_auto_tip_update));
        sbMultiTask = ((SwitchButton) hasViews.internalFindViewById(R.id.sb_multi_task));
        sbImg = ((SwitchButton) hasViews.internalFindViewById(R.id.sb_img));
        tvCurrentVersionName = ((TextView) hasViews.internalFindViewById(R.id.tv_current_version_name));
        // ll_check_update and btn_nav_back get click handlers but no fields.
        View view_ll_check_update = hasViews.internalFindViewById(R.id.ll_check_update);
        View view_btn_nav_back = hasViews.internalFindViewById(R.id.btn_nav_back);
        // Each handler is attached only if its view exists in the layout.
        if (view_ll_check_update != null) {
            view_ll_check_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSystemSetting_.this.checkUpdate();
                }
            });
        }
        if (view_btn_nav_back != null) {
            view_btn_nav_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSystemSetting_.this.back();
                }
            });
        }
        init();
    }

    /**
     * At most one fragment field is set; startForResult uses it to decide who starts the activity
     * and gets the result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActSystemSetting_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActSystemSetting_.class);
        }

        /**
         * Needs an attached fragment, because the context is taken from getActivity().
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActSystemSetting_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActSystemSetting_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries, in order, a support fragment, a framework fragment, an Activity context and any
         * other context; a fragment launch sends the result to that fragment.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The overload with an options Bundle exists from API 16 (JELLY_BEAN) onward.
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
                        // With a context that is not an Activity no result can come back, so
                        // requestCode is not used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Allows chaining a further call on the same context after the start.
            return new PostActivityStarter(context);
        }

    }

}
