/*
 * Fragment that inflates the catalog page layout and wires its pager and two buttons once the view
 * exists. onCreate registers the fragment on its own OnViewChangedNotifier. onViewCreated fires
 * that notifier, and onViewChanged then looks up the views, attaches the click handlers and calls
 * init(). onDestroyView clears the bound views, and the nested builder creates this subclass with
 * an arguments bundle.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The fragment of CatalogPageFragment: the apps / games switch over two catalog pages.
 */
public final class CatalogPageFragment_
        extends CatalogPageFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Each instance has its own notifier, and only this fragment is registered on it, so notifying
     * it calls onViewChanged here and nowhere else.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this notifier in as the static current one so the registration in init_ lands on
        // it. The previous notifier is put back after super.onCreate, so an outer creation that is
        // still running keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, there is no view, and lookups return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The frag_catalog_page layout is inflated only when the base class returned no view of
        // its own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_catalog_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references means the next onViewChanged binds the fields to the new view
        // hierarchy, not the destroyed one.
        contentView_ = null;
        pager = null;
        btnApp = null;
        btnGame = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CatalogPageFragment_.FragmentBuilder_ builder() {
        return new CatalogPageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        btnApp = ((Button) hasViews.internalFindViewById(R.id.btn_catalog_app));
        btnGame = ((Button) hasViews.internalFindViewById(R.id.btn_catalog_game));
        // The same id is looked up again for the listener. A layout without the button just gets
        // no click handler.
        View view_btn_catalog_app = hasViews.internalFindViewById(R.id.btn_catalog_app);
        if (view_btn_catalog_app != null) {
            view_btn_catalog_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CatalogPageFragment_.this.appClicked();
                }
            });
        }
        View view_btn_catalog_game = hasViews.internalFindViewById(R.id.btn_catalog_game);
        if (view_btn_catalog_game != null) {
            view_btn_catalog_game.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CatalogPageFragment_.this.gameClicked();
                }
            });
        }
        // Runs last, so init() sees pager, btnApp and btnGame already assigned.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<CatalogPageFragment_.FragmentBuilder_, CatalogPageFragment> {

        @Override
        public CatalogPageFragment build() {
            // Builds this subclass rather than the base, so the view binding above takes effect;
            // args is the bundle filled through FragmentBuilder.
            CatalogPageFragment_ fragment_ = new CatalogPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
