/*
 * Extends ActSearch to show the layout act_search_v2, bind the inherited view fields and send the
 * search, clear, hot-search, back and change clicks to the matching inherited methods before
 * init() runs. onCreate makes this activity's OnViewChangedNotifier the current one just long
 * enough to register itself, restores the previous notifier, and only then sets the layout. Each
 * setContentView overload fires the notifier, which calls onViewChanged. The static intent()
 * methods return an IntentBuilder_ that launches this activity from a Context, a framework
 * Fragment or a support Fragment.
 */
package com.hf.csyxzs.ui.activities.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.MyButton;
import com.hf.csyxzs.ui.widgets.GridViewForScrollView;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActSearch_
        extends ActSearch
        implements HasViews, OnViewChangedListener {

    /**
     * One notifier per instance; the only listener this class registers with it is the activity
     * itself, in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    /**
     * init_ runs while this activity's notifier is the current one; super.onCreate sets api and
     * context before setContentView binds the views and calls init().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current before, kept so it can be put
        // back once registration is done.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must sit between the two swaps: registerOnViewChangedListener adds to whichever notifier
        // is current, so calling it outside this window would register with another notifier and
        // onViewChanged would never run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back, so the current notifier is left as it was before this
        // activity was created.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes last, so views are bound and init() called only after super.onCreate has returned.
        setContentView(R.layout.act_search_v2);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload notifies after the layout is in place, so fields are bound whichever
        // overload is used; a second setContentView call binds all fields again and runs init()
        // again.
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
     * The builder targets ActSearch_, not ActSearch, so the started activity goes through the
     * binding in this class.
     */
    public static ActSearch_.IntentBuilder_ intent(Context context) {
        return new ActSearch_.IntentBuilder_(context);
    }

    public static ActSearch_.IntentBuilder_ intent(Fragment fragment) {
        return new ActSearch_.IntentBuilder_(fragment);
    }

    public static ActSearch_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActSearch_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: assigning the result to the wrong view type fails with a
        // ClassCastException at the caller's assignment, not here.
        return (T) findViewById(id);
    }

    /**
     * Binds the view fields and click handlers, then calls init() with every field assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, since a cast of null succeeds.
        btnNavBack = ((MyButton) hasViews.internalFindViewById(R.id.btn_nav_back));
        navBar = ((LinearLayout) hasViews.internalFindViewById(R.id.nav_bar));
        editSearch = ((EditText) hasViews.internalFindViewById(R.id.edit_search));
        btnClear = ((View) hasViews.internalFindViewById(R.id.btn_clear));
        gvHotSearch = ((GridViewForScrollView) hasViews.internalFindViewById(R.id.gv_hot_search));
        llContent = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_content));
        lvSuggest = ((RecyclerView) hasViews.internalFindViewById(R.id.lv_suggest));
        loadingLayout = ((LoadingLayout) hasViews.internalFindViewById(R.id.loading_layout));
        lv = ((XRecyclerView) hasViews.internalFindViewById(R.id.lv));
        // btn_clear is looked up twice, once for the btnClear field and once to attach clear();
        // btn_search, btn_hot_search and btn_change get a click handler but no field.
        View view_btn_search = hasViews.internalFindViewById(R.id.btn_search);
        View view_btn_clear = hasViews.internalFindViewById(R.id.btn_clear);
        View view_btn_hot_search = hasViews.internalFindViewById(R.id.btn_hot_search);
        View view_btn_nav_back = hasViews.internalFindViewById(R.id.btn_nav_back);
        View view_btn_change = hasViews.internalFindViewById(R.id.btn_change);
        // Handlers are attached only for ids present in the current layout, so a layout without
        // one of these buttons does not fail here.
        if (view_btn_search != null) {
            view_btn_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSearch_.this.search();
                }
            });
        }
        if (view_btn_clear != null) {
            view_btn_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSearch_.this.clear();
                }
            });
        }
        if (view_btn_hot_search != null) {
            view_btn_hot_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSearch_.this.hotSearch();
                }
            });
        }
        if (view_btn_nav_back != null) {
            view_btn_nav_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSearch_.this.back();
                }
            });
        }
        if (view_btn_change != null) {
            view_btn_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSearch_.this.randomKeyword();
                }
            });
        }
        init();
    }

    /**
     * Holds at most one of the two fragment kinds; whichever is set decides in startForResult who
     * starts the activity and receives the result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActSearch_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActSearch_.class);
        }

        /**
         * Expects an attached fragment, because the builder's context is taken from getActivity().
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActSearch_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActSearch_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the first launcher that applies: support fragment, then framework fragment, then
         * an Activity context, then any other context. When a fragment starts it, the result is
         * delivered to that fragment.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The overload taking an options Bundle exists only from API 16 (JELLY_BEAN);
                    // older devices start without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat itself handles passing the options on older versions.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot get a result back, so
                        // requestCode goes unused and a plain start is made.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned so the caller can chain a further call on the same context after the start.
            return new PostActivityStarter(context);
        }

    }

}
