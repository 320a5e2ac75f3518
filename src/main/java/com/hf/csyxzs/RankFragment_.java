/*
 * Wraps RankFragment so that its list view, adapter and threading are wired around the fragment
 * lifecycle. onCreate registers the fragment with its own notifier and creates the adapter, and
 * onCreateView keeps the root view. onViewCreated then fires the notifier, which binds prlv and
 * calls init(). findNeedUpdateApp and getAppsAsync run the parent's work on a worker thread,
 * notifyDataSetChanged and showGetAppsResult bring work to the UI thread, and onDestroyView drops
 * the view references until the next onCreateView.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppRankListAdapter_;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.App;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * The fragment of RankFragment: the ranked list, loaded in the background.
 */
public final class RankFragment_
        extends RankFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; lookups go through it, and it is null before the view
     * is created and after onDestroyView.
     */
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
        // With no view, lookups return null, so a notification outside the view's lifetime leaves
        // prlv null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the parent supplies no view, frag_rank is inflated with container used for layout
        // params but not attached, since the fragment manager adds the view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_rank, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both lets the destroyed view hierarchy be released; prlv is bound again on the
        // next onViewCreated.
        contentView_ = null;
        prlv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter is created once per fragment instance in onCreate, so it survives view
        // destruction and is reused when the view is recreated.
        adapter = AppRankListAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after super.onViewCreated, so prlv and init() work with the fully
        // created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RankFragment_.FragmentBuilder_ builder() {
        return new RankFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        prlv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prlv));
        init();
    }

    @Override
    void findNeedUpdateApp() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    RankFragment_.super.findNeedUpdateApp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getAppsAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    RankFragment_.super.getAppsAsync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void notifyDataSetChanged() {
        // On the main thread the parent's method runs at once; from any other thread it is posted,
        // so callers on worker threads need not switch threads themselves.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RankFragment_.super.notifyDataSetChanged();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RankFragment_.super.notifyDataSetChanged();
            }

        }, 0L);
    }

    @Override
    void showGetAppsResult(final int requestedPage, final ApiPageResponse<App> response, final RetrofitError error) {
        // Unlike notifyDataSetChanged, this always posts, so even a caller on the main thread gets
        // the result on a later pass of the loop.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RankFragment_.super.showGetAppsResult(requestedPage, response, error);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<RankFragment_.FragmentBuilder_, RankFragment> {

        @Override
        public RankFragment build() {
            RankFragment_ fragment_ = new RankFragment_();
            // args is the builder's Bundle, so getArguments() on the new fragment returns whatever
            // was put into the builder.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
