/*
 * Extends ActAppDetail. It reads appId, app and fromAd from the launching Intent into fields and
 * inflates act_app_v2_detail. It then binds the header, pager, tab and comment-input views, wires
 * share, send, like, download and back, and calls init(). Extras are injected in init_ before
 * super.onCreate, and again whenever setIntent replaces the Intent. The nested IntentBuilder_
 * writes the same three extras under the keys declared here and launches this subclass from a
 * Context or either kind of Fragment.
 */
package com.hf.csyxzs.ui.activities.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.ui.widgets.DetailDownloadButton;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActAppDetail_
        extends ActAppDetail
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * These keys are shared by injectExtras_ and the builder's appId, app and fromAd methods. An
     * Intent built by hand must use these exact strings, or the fields are not filled.
     */
    public static final String APP_ID_EXTRA = "appId";
    public static final String APP_EXTRA = "app";
    public static final String FROM_AD_EXTRA = "fromAd";

    /**
     * Order matters here. Extras are read in init_ before super.onCreate runs, so the base class's
     * onCreate can already see appId, app and fromAd. Views are bound and init() is called only at
     * the final setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_app_v2_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActAppDetail_.IntentBuilder_ intent(Context context) {
        return new ActAppDetail_.IntentBuilder_(context);
    }

    public static ActAppDetail_.IntentBuilder_ intent(Fragment fragment) {
        return new ActAppDetail_.IntentBuilder_(fragment);
    }

    public static ActAppDetail_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ActAppDetail_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iv = ((ImageView) hasViews.internalFindViewById(R.id.iv));
        ivBack = ((ImageView) hasViews.internalFindViewById(R.id.top_ic_back));
        tv_title = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        tv_desc = ((TextView) hasViews.internalFindViewById(R.id.tv_desc));
        tv_notice = ((TextView) hasViews.internalFindViewById(R.id.tv_notice));
        // DetailDownloadButton and AnimDownloadProgressButton are custom widget types. If the
        // layout declares another class under these ids, the cast throws ClassCastException while
        // binding.
        btn_progress_download = ((DetailDownloadButton) hasViews.internalFindViewById(R.id.btn_progress_download));
        btn_post_comment = ((AnimDownloadProgressButton) hasViews.internalFindViewById(R.id.btn_post_comment));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        tv_sub_title = ((TextView) hasViews.internalFindViewById(R.id.tv_sub_title));
        btnDownload = ((ImageView) hasViews.internalFindViewById(R.id.btn_download));
        btnShare = ((Button) hasViews.internalFindViewById(R.id.btn_share));
        btnLike = ((Button) hasViews.internalFindViewById(R.id.btn_like));
        tvNavTitle = ((TextView) hasViews.internalFindViewById(R.id.nav_title));
        collapsing_toolbar = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsing_toolbar));
        appbar = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        topContent = ((ViewGroup) hasViews.internalFindViewById(R.id.topContent));
        navBar = ((ViewGroup) hasViews.internalFindViewById(R.id.nav_bar));
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.top_title));
        llKeyboard = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_keyboard));
        editText = ((EditText) hasViews.internalFindViewById(R.id.edit_text));
        emotionButton = ((ImageView) hasViews.internalFindViewById(R.id.emotion_button));
        emotionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.emotion_layout));
        tl = ((CommonTabLayout) hasViews.internalFindViewById(R.id.tl));
        // btn_post_send has no field. It is looked up only to attach the send() handler.
        View view_btn_post_send = hasViews.internalFindViewById(R.id.btn_post_send);
        // These listeners go on the fields themselves, so a field left null by a missing id simply
        // gets no handler.
        if (btnShare != null) {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActAppDetail_.this.share();
                }
            });
        }
        if (view_btn_post_send != null) {
            view_btn_post_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActAppDetail_.this.send();
                }
            });
        }
        if (btnLike != null) {
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActAppDetail_.this.like();
                }
            });
        }
        if (btnDownload != null) {
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActAppDetail_.this.download();
                }
            });
        }
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActAppDetail_.this.back();
                }
            });
        }
        // Called after all twenty-three fields are assigned and the extras were injected earlier
        // in onCreate, so init() sees both.
        init();
    }

    /**
     * Reads appId, app and fromAd from the intent; an extra that is absent leaves the field as it
     * is.
     */
    private void injectExtras_() {
        // With no extras at all the bundle is null, and none of the three fields is touched.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(APP_ID_EXTRA)) {
                // containsKey matters for the primitives. getInt and getBoolean return 0 and false
                // for a missing key, which would overwrite whatever appId or fromAd already held.
                this.appId = extras_.getInt(APP_ID_EXTRA);
            }
            if (extras_.containsKey(APP_EXTRA)) {
                // A value stored under "app" that is not an App throws ClassCastException here. A
                // stored null sets app to null.
                this.app = (App) extras_.getSerializable(APP_EXTRA);
            }
            if (extras_.containsKey(FROM_AD_EXTRA)) {
                this.fromAd = extras_.getBoolean(FROM_AD_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the Intent re-reads the extras into the fields. Views are not rebound and
        // init() is not called again, so whatever init() built from the old values is not redone
        // here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActAppDetail_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActAppDetail_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActAppDetail_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActAppDetail_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment receives the request code but not lastOptions.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The overloads that take an options Bundle exist from API 16 (JELLY_BEAN).
                    // Below that, lastOptions is dropped.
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

        /**
         * Each setter stores its value under the matching constant, which is what injectExtras_
         * reads back. Example: intent(ctx).appId(7).fromAd(true) gives appId 7 and fromAd true in
         * the started activity, with app left as the field already held.
         */
        public ActAppDetail_.IntentBuilder_ appId(int appId) {
            return super.extra(APP_ID_EXTRA, appId);
        }

        public ActAppDetail_.IntentBuilder_ app(App app) {
            return super.extra(APP_EXTRA, app);
        }

        public ActAppDetail_.IntentBuilder_ fromAd(boolean fromAd) {
            return super.extra(FROM_AD_EXTRA, fromAd);
        }
    }

}
