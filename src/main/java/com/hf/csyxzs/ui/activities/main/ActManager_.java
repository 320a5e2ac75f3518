/*
 * Subclass of ActManager whose intent builders target ActManager_.class. It sets the
 * act_tab_manager layout, finds each annotated view, attaches click listeners that call the
 * matching ActManager handlers, and then calls init. In onCreate it briefly installs its own
 * OnViewChangedNotifier so that init_ can register this activity as a listener on it. Each
 * setContentView override then notifies that notifier, which calls onViewChanged to do the
 * binding. The static intent methods return an IntentBuilder_ that starts this class from a
 * Context, a platform Fragment or a support Fragment.
 */
package com.hf.csyxzs.ui.activities.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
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

public final class ActManager_
        extends ActManager
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate and fires them each time content is set. It
     * is final and belongs to one instance, so each activity binds only its own views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The static registerOnViewChangedListener in init_ adds to whichever
        // notifier is current, so this instance's notifier must be installed first. The previous
        // notifier is restored after super.onCreate, leaving the static current notifier as it was
        // found.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still fires onViewChanged, because the
        // override below notifies this instance's own notifier directly.
        setContentView(R.layout.act_tab_manager);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three overloads notify only after the content is in place, so any later setContentView
     * call binds the fields again and runs init again.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    public static ActManager_.IntentBuilder_ intent(Context context) {
        return new ActManager_.IntentBuilder_(context);
    }

    public static ActManager_.IntentBuilder_ intent(Fragment fragment) {
        return new ActManager_.IntentBuilder_(fragment);
    }

    public static ActManager_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActManager_.IntentBuilder_(fragment);
    }

    /**
     * Unchecked cast: the type the caller expects is trusted, and a mismatch surfaces as a
     * ClassCastException at the assignment in onViewChanged.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are filled before any listener is attached and before init runs, since init's
        // bindView writes to iv, tvNick and tvSign.
        appbar = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        coordinator = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.main_content));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scrollview));
        iv = ((RoundedImageView) hasViews.internalFindViewById(R.id.iv));
        tvNick = ((TextView) hasViews.internalFindViewById(R.id.tv_nick));
        tvSign = ((TextView) hasViews.internalFindViewById(R.id.tv_sign));
        View view_btn_nav_back = hasViews.internalFindViewById(R.id.btn_nav_back);
        View view_btn_edit = hasViews.internalFindViewById(R.id.btn_edit);
        View view_ll_favs = hasViews.internalFindViewById(R.id.ll_favs);
        View view_ll_comments = hasViews.internalFindViewById(R.id.ll_comments);
        View view_ll_crack = hasViews.internalFindViewById(R.id.ll_crack);
        View view_ll_update = hasViews.internalFindViewById(R.id.ll_update);
        View view_ll_feedback = hasViews.internalFindViewById(R.id.ll_feedback);
        View view_ll_about = hasViews.internalFindViewById(R.id.ll_about);
        View view_ll_gifts = hasViews.internalFindViewById(R.id.ll_gifts);
        View view_ll_uninstall = hasViews.internalFindViewById(R.id.ll_uninstall);
        View view_ll_setting = hasViews.internalFindViewById(R.id.ll_setting);
        // Each listener is attached only when its id exists in the layout. A missing view leaves
        // that handler unreachable without throwing.
        if (view_btn_nav_back != null) {
            view_btn_nav_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.back();
                }
            });
        }
        // iv is both a bound field and a click target, and it shares avatarClick with the edit
        // button.
        if (iv != null) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.avatarClick();
                }
            });
        }
        if (view_btn_edit != null) {
            view_btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.avatarClick();
                }
            });
        }
        if (view_ll_favs != null) {
            view_ll_favs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.fav();
                }
            });
        }
        if (view_ll_comments != null) {
            view_ll_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.comments();
                }
            });
        }
        if (view_ll_crack != null) {
            view_ll_crack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.cracks();
                }
            });
        }
        if (view_ll_update != null) {
            view_ll_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.updates();
                }
            });
        }
        if (view_ll_feedback != null) {
            view_ll_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.feedback();
                }
            });
        }
        if (view_ll_about != null) {
            view_ll_about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.about();
                }
            });
        }
        if (view_ll_gifts != null) {
            view_ll_gifts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.gifts();
                }
            });
        }
        if (view_ll_uninstall != null) {
            view_ll_uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.uninstall();
                }
            });
        }
        if (view_ll_setting != null) {
            view_ll_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActManager_.this.setting();
                }
            });
        }
        // init is the @AfterViews method and is called last, after every field and listener has
        // been set.
        init();
    }

    /**
     * Builds the Intent for ActManager_. Remembering the fragment lets startForResult deliver the
     * result to that fragment rather than to its activity.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActManager_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActManager_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), ActManager_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActManager_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Routing order: support fragment, then platform fragment, then an Activity context,
            // then any other Context. Each fragment field is set only by its own constructor, so
            // at most one of them is non-null.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The overload that takes options needs JELLY_BEAN (API 16); older versions
                    // start without lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A Context that is not an Activity cannot receive a result, so this falls
                    // back to a plain start and requestCode is ignored.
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
