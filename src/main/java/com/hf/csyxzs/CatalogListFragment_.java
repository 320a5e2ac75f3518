/*
 * Wires CatalogListFragment up. onCreate reads the isGame argument and creates the grid adapter.
 * onCreateView supplies the content view. onViewCreated fires the notifier, which binds the grid
 * and loading view and then calls init(). getCatalogsAsync is moved to a background thread and
 * showGetCatalogsResult back to the main thread. The view fields are cleared in onDestroyView and
 * bound again for every new view.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hf.csyxzs.adapter.AppCatalogGridViewAdapter_;
import com.hf.csyxzs.bean.AppCatalog;
import com.hf.csyxzs.ui.FootLoadingView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * The fragment of CatalogListFragment: the catalog grid of apps or games, loaded in the background.
 */
public final class CatalogListFragment_
        extends CatalogListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Boolean argument key written by FragmentBuilder_.isGame and read in
     * injectFragmentArguments_.
     */
    public static final String IS_GAME_ARG = "isGame";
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
        // Gives null while no content view exists, that is before onCreateView or after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // frag_catalog_list is inflated only when the superclass returns no view; attachToRoot is
        // false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_catalog_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy go; onViewChanged rebinds them for
        // the next view.
        contentView_ = null;
        prgv = null;
        loadingView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is non-null here because init_ runs from onCreate, after the fragment is
        // attached.
        adapter = AppCatalogGridViewAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CatalogListFragment_.FragmentBuilder_ builder() {
        return new CatalogListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        prgv = ((PullToRefreshGridView) hasViews.internalFindViewById(R.id.prgv));
        loadingView = ((FootLoadingView) hasViews.internalFindViewById(R.id.loading_view));
        // Called after both fields are bound, and again for each recreated view.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The containsKey guard keeps the field's own initial value when isGame(...) was never
            // called; getBoolean alone would give false.
            if (args_.containsKey(IS_GAME_ARG)) {
                isGame = args_.getBoolean(IS_GAME_ARG);
            }
        }
    }

    @Override
    void getCatalogsAsync() {
        // Empty id, zero delay and no serial key: the superclass load starts on a background
        // thread right away.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CatalogListFragment_.super.getCatalogsAsync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showGetCatalogsResult(final List<AppCatalog> catalogs, final RetrofitError error) {
        // The parameters are captured as finals, and the superclass then updates the grid on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CatalogListFragment_.super.showGetCatalogsResult(catalogs, error);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<CatalogListFragment_.FragmentBuilder_, CatalogListFragment> {

        @Override
        public CatalogListFragment build() {
            CatalogListFragment_ fragment_ = new CatalogListFragment_();
            // Must happen before the fragment is added, since the arguments are only read in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CatalogListFragment_.FragmentBuilder_ isGame(boolean isGame) {
            args.putBoolean(IS_GAME_ARG, isGame);
            return this;
        }
    }

}
