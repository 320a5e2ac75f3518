/*
 * Extends TestEssenceFragment with argument injection, view binding and thread hops. Before the
 * base onCreate it registers on its own notifier, copies appType from the arguments and creates
 * the grid adapter. After onViewCreated the notifier binds prgv and calls init. getDataAsync runs
 * the base loader on a background executor, and showGetData posts the base display step to the
 * main thread. The builder writes appType under the same key the fragment reads.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.csyxzs.adapter.AppGridViewAdapter_;
import com.hf.csyxzs.api.AppSubjectResult;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The fragment of TestEssenceFragment: the draft essence grid, loaded in the background.
 */
public final class TestEssenceFragment_
        extends TestEssenceFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Shared by the builder and injectFragmentArguments_, so both ends use the same key.
     */
    public static final String APP_TYPE_ARG = "appType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before that call and after onDestroyView, and
     * lookups return null in that state.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so appType and the adapter are ready when the base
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
        // The base class's view wins. frag_essence_test is inflated only when the base returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_essence_test, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // prgv is cleared with the view and bound again on the next onViewChanged.
        prgv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        adapter = AppGridViewAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TestEssenceFragment_.FragmentBuilder_ builder() {
        return new TestEssenceFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view with id prgv is cast to PullToRefreshListView, so it must be that type in the
        // layout or the cast throws.
        prgv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prgv));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // containsKey guards the read, so a missing key leaves appType unchanged instead of
            // forcing it to 0. For example, builder().appType(3) stores 3, which is read back
            // here, while builder() alone leaves the field as it was.
            if (args_.containsKey(APP_TYPE_ARG)) {
                appType = args_.getInt(APP_TYPE_ARG);
            }
        }
    }

    @Override
    void getDataAsync() {
        // Queued on the background executor with no delay; the call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    TestEssenceFragment_.super.getDataAsync();
                } catch (Throwable e) {
                    // Errors from the base loader go to the default uncaught exception handler
                    // instead of being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showGetData(final AppSubjectResult result) {
        // Posted to the main thread with zero delay. The final parameter carries the result into
        // the runnable.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TestEssenceFragment_.super.showGetData(result);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<TestEssenceFragment_.FragmentBuilder_, TestEssenceFragment> {

        @Override
        public TestEssenceFragment build() {
            TestEssenceFragment_ fragment_ = new TestEssenceFragment_();
            // The arguments are attached before the fragment is returned, so
            // injectFragmentArguments_ finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public TestEssenceFragment_.FragmentBuilder_ appType(int appType) {
            // For example, appType(2).build() gives a fragment whose arguments hold appType=2.
            args.putInt(APP_TYPE_ARG, appType);
            return this;
        }
    }

}
