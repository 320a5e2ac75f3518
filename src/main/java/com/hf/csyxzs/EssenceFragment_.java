/*
 * Fragment for a grid page backed by AppGridViewAdapter_ and configured through three arguments.
 * onCreate copies the autoLoadData, appType and isEssence arguments into fields and gets the
 * adapter before the base onCreate runs. After the view is created, onViewChanged binds prgv and
 * calls init(). findNeedUpdateApp and getDataAsync run their base bodies on a background executor,
 * while notifyDataSetChanged and showGetData run theirs on the main thread, so loading happens off
 * the UI thread and its results are shown on it.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.os.Looper;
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

import retrofit.RetrofitError;

/**
 * The fragment of EssenceFragment: a page of the essence, apps or games grid, loaded in the background.
 */
public final class EssenceFragment_
        extends EssenceFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument keys. The builder writes them and injectFragmentArguments_ reads them, so both
     * sides must use these constants.
     */
    public static final String AUTO_LOAD_DATA_ARG = "autoLoadData";
    public static final String APP_TYPE_ARG = "appType";
    public static final String IS_ESSENCE_ARG = "isEssence";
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
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // frag_essence_test is inflated only when the base class supplies no view.
            contentView_ = inflater.inflate(R.layout.frag_essence_test, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only prgv is tied to the view. The adapter and the argument fields stay set when the
        // view is recreated.
        prgv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the base class already sees the argument values there.
        injectFragmentArguments_();
        adapter = AppGridViewAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EssenceFragment_.FragmentBuilder_ builder() {
        return new EssenceFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        prgv = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.prgv));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments bundle, or with a key missing, the field keeps its initial value. For
        // example, a builder that only called appType(2) sets appType to 2 and leaves autoLoadData
        // and isEssence untouched.
        if (args_ != null) {
            if (args_.containsKey(AUTO_LOAD_DATA_ARG)) {
                autoLoadData = args_.getBoolean(AUTO_LOAD_DATA_ARG);
            }
            if (args_.containsKey(APP_TYPE_ARG)) {
                appType = args_.getInt(APP_TYPE_ARG);
            }
            if (args_.containsKey(IS_ESSENCE_ARG)) {
                isEssence = args_.getBoolean(IS_ESSENCE_ARG);
            }
        }
    }

    @Override
    void findNeedUpdateApp() {
        // Returns at once; the base body runs later on a worker thread of BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EssenceFragment_.super.findNeedUpdateApp();
                } catch (Throwable e) {
                    // Errors on the worker thread are passed to the default uncaught-exception
                    // handler rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getDataAsync() {
        // Same pattern as findNeedUpdateApp: the caller does not wait for the data, and results
        // come back through showGetData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EssenceFragment_.super.getDataAsync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void notifyDataSetChanged() {
        // On the main thread, the base body runs immediately and synchronously. From any other
        // thread, it is posted and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            EssenceFragment_.super.notifyDataSetChanged();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EssenceFragment_.super.notifyDataSetChanged();
            }

        }, 0L);
    }

    @Override
    void showGetData(final int requestedPage, final AppSubjectResult result, final RetrofitError e) {
        // Always posted, even when called on the main thread, so the base showGetData runs after
        // the current main-thread work. The parameters are final so the Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EssenceFragment_.super.showGetData(requestedPage, result, e);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<EssenceFragment_.FragmentBuilder_, EssenceFragment> {

        @Override
        public EssenceFragment build() {
            EssenceFragment_ fragment_ = new EssenceFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores its value in args and returns this, so calls chain, e.g.
         * builder().appType(1).isEssence(true).build().
         */
        public EssenceFragment_.FragmentBuilder_ autoLoadData(boolean autoLoadData) {
            args.putBoolean(AUTO_LOAD_DATA_ARG, autoLoadData);
            return this;
        }

        public EssenceFragment_.FragmentBuilder_ appType(int appType) {
            args.putInt(APP_TYPE_ARG, appType);
            return this;
        }

        public EssenceFragment_.FragmentBuilder_ isEssence(boolean isEssence) {
            args.putBoolean(IS_ESSENCE_ARG, isEssence);
            return this;
        }
    }

}
