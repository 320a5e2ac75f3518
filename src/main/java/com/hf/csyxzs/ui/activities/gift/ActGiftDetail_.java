/*
 * Subclass of ActGiftDetail that reads the "gift" extra and binds the detail screen's views.
 * During onCreate, init_ registers this activity on its own notifier and copies the AppGift extra
 * into gift before the parent's onCreate runs. setContentView then binds the button, image and
 * text fields, wires back, share and receive, and calls initViews(). IntentBuilder_ starts
 * ActGiftDetail_, and its gift(AppGift) method puts the gift under the same key that injectExtras_
 * reads.
 */
package com.hf.csyxzs.ui.activities.gift;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppGift;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActGiftDetail_
        extends ActGiftDetail
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that receives this activity as its listener while it is current in
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Key shared by the builder's gift() and injectExtras_, so a gift stored by one is found by
     * the other.
     */
    public static final String GIFT_EXTRA = "gift";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so gift is already set when the parent's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, once registration is done.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last; the notification it triggers binds the fields and calls
        // initViews().
        setContentView(R.layout.act_gift_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read here, during onCreate, and again in setIntent.
        injectExtras_();
    }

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
        // All three overloads notify, so any content change rebinds the fields and runs
        // initViews() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActGiftDetail_.IntentBuilder_ intent(Context context) {
        return new ActGiftDetail_.IntentBuilder_(context);
    }

    public static ActGiftDetail_.IntentBuilder_ intent(Fragment fragment) {
        return new ActGiftDetail_.IntentBuilder_(fragment);
    }

    public static ActGiftDetail_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActGiftDetail_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the field's declared type must match the view with that id, or
        // ClassCastException follows.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // btnReceive is both a stored field and a click target; like the other fields it stays
        // null if the layout lacks the id.
        btnReceive = ((Button) hasViews.internalFindViewById(R.id.btn_receive));
        iv = ((ImageView) hasViews.internalFindViewById(R.id.iv));
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        tvUsage = ((TextView) hasViews.internalFindViewById(R.id.tv_usage));
        tvDetail = ((TextView) hasViews.internalFindViewById(R.id.tv_detail));
        tvExpire = ((TextView) hasViews.internalFindViewById(R.id.tv_expire));
        tvRest = ((TextView) hasViews.internalFindViewById(R.id.tv_rest));
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        View view_btn_share = hasViews.internalFindViewById(R.id.btn_share);
        if (view_btn_back != null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActGiftDetail_.this.back();
                }
            });
        }
        // Share is wired only when the view exists.
        if (view_btn_share != null) {
            view_btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActGiftDetail_.this.share();
                }
            });
        }
        // The receive listener hangs on the field, so it is attached only when the lookup above
        // found the button.
        if (btnReceive != null) {
            btnReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActGiftDetail_.this.receive();
                }
            });
        }
        // initViews() runs with every field already looked up, so it can fill them from gift.
        initViews();
    }

    private void injectExtras_() {
        // A null bundle or a missing key leaves gift as it was, null on a first launch.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(GIFT_EXTRA)) {
                // The stored value must be an AppGift; any other Serializable under "gift" makes
                // this cast throw ClassCastException.
                this.gift = (AppGift) extras_.getSerializable(GIFT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent updates gift as well, but the views are not refreshed here; only a
        // later setContentView reruns initViews().
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builder for an intent aimed at ActGiftDetail_; the fragment it was built from decides where
     * the result goes.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActGiftDetail_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActGiftDetail_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity gives the Context; the fragment is kept so it receives the
            // result.
            super(fragment.getActivity(), ActGiftDetail_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActGiftDetail_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence and starts without options.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The platform fragment passes lastOptions only on API 16 (JELLY_BEAN) and up.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // An Activity context receives the result through ActivityCompat, with
                        // lastOptions forwarded.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A Context that is not an Activity only starts the activity; no result
                        // can come back to it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned on every path, built on the builder's context.
            return new PostActivityStarter(context);
        }

        public ActGiftDetail_.IntentBuilder_ gift(AppGift gift) {
            // Stores the gift under GIFT_EXTRA, the same key injectExtras_ reads on arrival.
            return super.extra(GIFT_EXTRA, gift);
        }
    }

}
