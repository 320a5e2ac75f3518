/*
 * Wires AppDetailFragment up. onCreate reads the App argument. onCreateView supplies the content
 * view. onViewCreated fires the notifier, which binds pager and descView and then calls
 * initViews(). The content view is kept in contentView_ for lookups and dropped in onDestroyView
 * along with the bound views, so each recreated view is bound afresh. FragmentBuilder_ creates the
 * fragment with the App in its arguments.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hf.csyxzs.bean.App;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The fragment of AppDetailFragment: inflates frag_app_detail, reads its App argument and binds the pager and the description.
 */
public final class AppDetailFragment_
        extends AppDetailFragment
        implements HasViews, OnViewChangedListener {

    public static final String APP_ARG = "app";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so a lookup outside the view's
        // lifetime gives null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view. Only when it returns null is frag_app_detail
        // inflated, unattached, since the fragment manager adds it to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_app_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these stops the fragment from keeping a destroyed view hierarchy; the next
        // onViewCreated binds new ones.
        contentView_ = null;
        pager = null;
        descView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires for every new view, so initViews() runs again whenever the view is recreated, for
        // example when the fragment comes back from the back stack.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AppDetailFragment_.FragmentBuilder_ builder() {
        return new AppDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        descView = ((TextView) hasViews.internalFindViewById(R.id.detail_desc));
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(APP_ARG)) {
                app = (App) args_.getSerializable(APP_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<AppDetailFragment_.FragmentBuilder_, AppDetailFragment> {

        @Override
        public AppDetailFragment build() {
            AppDetailFragment_ fragment_ = new AppDetailFragment_();
            // The arguments are read in onCreate by injectFragmentArguments_, so they have to be
            // set here, before the fragment is added.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AppDetailFragment_.FragmentBuilder_ app(App app) {
            args.putSerializable(APP_ARG, app);
            return this;
        }
    }

}
