/*
 * Extends SpecialFragment to wire its view and threading through the AndroidAnnotations runtime.
 * onCreate registers this fragment on its own notifier and creates the adapter before the base
 * onCreate runs. onViewCreated then fires that notifier, which binds prlv and calls init.
 * getDataAsync runs the base loader on a background executor, and showGetDataResult posts the base
 * result handler back to the main thread, so a load runs off the main thread while its result is
 * shown on it.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppSpecialAdapter_;
import com.hf.csyxzs.api.ApiPageResponse;
import com.hf.csyxzs.bean.AppSpecial;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * The fragment of SpecialFragment: the specials list, loaded in the background.
 */
public final class SpecialFragment_
        extends SpecialFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate. It is fired in onViewCreated each time a
     * view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before that call and after onDestroyView, and
     * internalFindViewById returns null while it is unset.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration in init_ lands on it.
        // The previous notifier is put back after the base onCreate, so components built later are
        // not bound to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the adapter field is already set when the base
        // onCreate runs.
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
        // A view returned by the base class wins. The layout frag_speical is inflated only when
        // the base returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_speical, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the destroyed view hierarchy. The next onViewChanged binds prlv
        // again from the new view.
        contentView_ = null;
        prlv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = AppSpecialAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the base onViewCreated, so prlv is looked up in the view that
        // onCreateView just returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SpecialFragment_.FragmentBuilder_ builder() {
        return new SpecialFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // prlv is bound first so it is already set when init is called.
        prlv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prlv));
        init();
    }

    @Override
    void getDataAsync() {
        // Queues the base loader on the library's background executor with no delay and returns at
        // once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SpecialFragment_.super.getDataAsync();
                } catch (Throwable e) {
                    // Anything thrown in the background goes to the thread's default uncaught
                    // exception handler rather than being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showGetDataResult(final int requestedPage, final ApiPageResponse<AppSpecial> response, final RetrofitError error) {
        // Posts the base handler to the main thread with zero delay. The final parameters let the
        // runnable carry the page number, response and error.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SpecialFragment_.super.showGetDataResult(requestedPage, response, error);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<SpecialFragment_.FragmentBuilder_, SpecialFragment> {

        @Override
        public SpecialFragment build() {
            // Builds the subclass so the lifecycle wiring above applies. The args collected by the
            // builder become the fragment's arguments.
            SpecialFragment_ fragment_ = new SpecialFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
