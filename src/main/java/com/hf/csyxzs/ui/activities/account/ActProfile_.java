/*
 * Extends ActProfile so that inflating act_account_profile assigns its view fields, attaches click
 * handlers that call logout, avatar, gender, sign, nick, phone and back, and then runs init().
 * onCreate makes this activity's OnViewChangedNotifier the current one while init_ registers the
 * activity as its listener. Each setContentView overload then fires that notifier, which calls
 * onViewChanged. The nested IntentBuilder_ builds an Intent that targets this subclass and starts
 * it from a Context, a framework Fragment or a support Fragment.
 */
package com.hf.csyxzs.ui.activities.account;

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
import com.hf.csyxzs.ui.widgets.RoundedImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActProfile_
        extends ActProfile
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered in init_. The setContentView overloads notify it directly, so
     * the binding runs on every content change, not only the first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    /**
     * init_ runs while this activity's notifier is the current one; super.onCreate sets api and
     * context before setContentView binds the views and calls init().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back below.
        // registerOnViewChangedListener in init_ is static and adds to whichever notifier is
        // current at that moment.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Has to run between the two replaceNotifier calls. Registered after the restore, this
        // listener would land on the previous notifier, and setContentView would not reach
        // onViewChanged.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_account_profile);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Calling any overload a second time looks up every field again, attaches new click
        // handlers and calls init() again.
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

    public static ActProfile_.IntentBuilder_ intent(Context context) {
        return new ActProfile_.IntentBuilder_(context);
    }

    public static ActProfile_.IntentBuilder_ intent(Fragment fragment) {
        return new ActProfile_.IntentBuilder_(fragment);
    }

    public static ActProfile_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActProfile_.IntentBuilder_(fragment);
    }

    /**
     * The cast is unchecked, so a view whose class differs from the field type throws
     * ClassCastException at the cast in onViewChanged, not here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Binds the view fields and click handlers, then calls init() with every field assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout gives null, and casting null does not throw, so the field
        // is simply left null.
        btnNavBack = ((TextView) hasViews.internalFindViewById(R.id.btn_nav_back));
        iv = ((RoundedImageView) hasViews.internalFindViewById(R.id.iv));
        tvNick = ((TextView) hasViews.internalFindViewById(R.id.tv_nick));
        tvPhone = ((TextView) hasViews.internalFindViewById(R.id.tv_phone));
        tvGender = ((TextView) hasViews.internalFindViewById(R.id.tv_gender));
        tvSign = ((TextView) hasViews.internalFindViewById(R.id.tv_sign));
        // The clickable views are looked up apart from the fields, so btn_nav_back is found twice:
        // once for btnNavBack and once for its listener.
        View view_btn_logout = hasViews.internalFindViewById(R.id.btn_logout);
        View view_rl_avatar = hasViews.internalFindViewById(R.id.rl_avatar);
        View view_rl_gender = hasViews.internalFindViewById(R.id.rl_gender);
        View view_rl_sign = hasViews.internalFindViewById(R.id.rl_sign);
        View view_rl_nick = hasViews.internalFindViewById(R.id.rl_nick);
        View view_rl_phone = hasViews.internalFindViewById(R.id.rl_phone);
        View view_btn_nav_back = hasViews.internalFindViewById(R.id.btn_nav_back);
        // Each listener is attached only when its id exists in the layout. A layout without one of
        // these ids skips that handler instead of throwing.
        if (view_btn_logout != null) {
            view_btn_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActProfile_.this.logout();
                }
            });
        }
        if (view_rl_avatar != null) {
            view_rl_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActProfile_.this.avatar();
                }
            });
        }
        if (view_rl_gender != null) {
            view_rl_gender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActProfile_.this.gender();
                }
            });
        }
        if (view_rl_sign != null) {
            view_rl_sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActProfile_.this.sign();
                }
            });
        }
        if (view_rl_nick != null) {
            view_rl_nick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActProfile_.this.nick();
                }
            });
        }
        if (view_rl_phone != null) {
            view_rl_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActProfile_.this.phone();
                }
            });
        }
        if (view_btn_nav_back != null) {
            view_btn_nav_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActProfile_.this.back();
                }
            });
        }
        init();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActProfile_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActProfile_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActProfile_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActProfile_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in this order: support fragment, framework fragment,
            // Activity context, then any other Context. Example: a builder made from a
            // non-Activity Context ends in plain startActivity, so requestCode is dropped and no
            // result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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
