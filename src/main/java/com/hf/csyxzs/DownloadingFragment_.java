/*
 * Fragment that shows a pull-to-refresh list with an empty view, using frag_listview and backed by
 * AppDownloadingListAdapter_. onCreate registers the fragment on its own notifier and fetches the
 * adapter. onViewCreated triggers onViewChanged, which binds the list and empty-view fields before
 * calling init(). When the view is destroyed, the view fields are nulled so a later view can be
 * bound fresh.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppDownloadingListAdapter_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The fragment of DownloadingFragment: inflates frag_listview and binds the list, its empty view and the adapter bean.
 */
public final class DownloadingFragment_
        extends DownloadingFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration in init_ target this instance's notifier. The
        // prior notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Lookups depend on contentView_ and give null while no view is held.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only if the base onCreateView produced no view.
            contentView_ = inflater.inflate(R.layout.frag_listview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, internalFindViewById returns null until onCreateView runs again.
        contentView_ = null;
        prlv = null;
        emptyView = null;
        tvEmptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter is set ahead of the base onCreate and survives view destruction.
        adapter = AppDownloadingListAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DownloadingFragment_.FragmentBuilder_ builder() {
        return new DownloadingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        prlv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prlv));
        emptyView = ((ViewGroup) hasViews.internalFindViewById(R.id.empty_view));
        tvEmptyView = ((TextView) hasViews.internalFindViewById(R.id.tv_empty_view));
        // Called after prlv, emptyView and tvEmptyView are set, so init() can use all of them.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<DownloadingFragment_.FragmentBuilder_, DownloadingFragment> {

        @Override
        public DownloadingFragment build() {
            DownloadingFragment_ fragment_ = new DownloadingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
