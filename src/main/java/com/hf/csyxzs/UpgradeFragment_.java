/*
 * Extends UpgradeFragment with view binding and thread hops for its upgrade list. After
 * onViewCreated the notifier binds the list, the empty-state group and its text, then calls init.
 * getUpgradeDataAsync runs the base loader on a background executor after a 200 ms delay.
 * showGetUpgradeDataResult posts the base handler, with the app list and any Retrofit error, back
 * to the main thread.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.bean.App;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * The fragment of UpgradeFragment: the upgrade list, fetched in the background 200 ms after it is asked for.
 */
public final class UpgradeFragment_
        extends UpgradeFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before that call and after onDestroyView, and
     * lookups return null in that state.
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
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // frag_listview is inflated only when the base class returns no view.
            contentView_ = inflater.inflate(R.layout.frag_listview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All three view fields are cleared with the view hierarchy and looked up again on the
        // next onViewChanged.
        prlv = null;
        tvEmptyView = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Only registers the listener; no adapter or argument is set up before the base onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UpgradeFragment_.FragmentBuilder_ builder() {
        return new UpgradeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        prlv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prlv));
        tvEmptyView = ((TextView) hasViews.internalFindViewById(R.id.tv_empty_view));
        // emptyView is cast to ViewGroup and tvEmptyView to TextView. A layout view of another
        // type makes the cast throw.
        emptyView = ((ViewGroup) hasViews.internalFindViewById(R.id.empty_view));
        init();
    }

    @Override
    void getUpgradeDataAsync() {
        // The 200 ms delay counts from this call, and the base loader then runs on a background
        // thread. For example, a call at t=0 starts the fetch no earlier than t=200 ms.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 200L, "") {

            @Override
            public void execute() {
                try {
                    UpgradeFragment_.super.getUpgradeDataAsync();
                } catch (Throwable e) {
                    // Errors thrown by the loader reach the default uncaught exception handler
                    // rather than being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showGetUpgradeDataResult(final List<App> datas, final RetrofitError error) {
        // Posted to the main thread with zero delay. The final parameters carry the list and the
        // error into the runnable.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                UpgradeFragment_.super.showGetUpgradeDataResult(datas, error);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<UpgradeFragment_.FragmentBuilder_, UpgradeFragment> {

        @Override
        public UpgradeFragment build() {
            UpgradeFragment_ fragment_ = new UpgradeFragment_();
            // The builder's arguments are attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
