/*
 * Adds view wiring to FragAppArticles. onCreate registers the fragment with its own notifier.
 * onCreateView inflates the shared list layout when the parent returns no view. onViewCreated then
 * fires the notifier, so onViewChanged binds lv and calls init() once the view exists.
 * onDestroyView drops the view and lv, so each recreated view is bound afresh. The builder creates
 * this subclass so the wiring is always present.
 */
package com.hf.csyxzs.ui.activities.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hf.csyxzs.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragAppArticles_
        extends FragAppArticles
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // There is no view before onCreateView or after onDestroyView, so lookups then return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    /**
     * FragBase sets api and context and makes no view, so the layout is inflated here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the parent wins. Only a null one triggers the inflate, and attach is false
        // because the framework adds the returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.include_common_listview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both releases the destroyed hierarchy and keeps lv from pointing into it. The
        // next onViewCreated binds the new view.
        contentView_ = null;
        lv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so lv is bound just before init() reads it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragAppArticles_.FragmentBuilder_ builder() {
        return new FragAppArticles_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lv = ((XRecyclerView) hasViews.internalFindViewById(R.id.lv));
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragAppArticles_.FragmentBuilder_, FragAppArticles> {

        @Override
        public FragAppArticles build() {
            // Creating the subclass instead of FragAppArticles is what gets lv bound and init()
            // called. The builder's args become the fragment's arguments.
            FragAppArticles_ fragment_ = new FragAppArticles_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
