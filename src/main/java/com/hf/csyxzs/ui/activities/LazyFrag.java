/*
 * Fragment base that delays data loading until its page is shown. onCreateView inflates and binds
 * the view, but onLazyLoad runs only from onPageSelected, once for each created view. The host
 * calls onPageSelected, and a fragment flagged as the first page calls it on itself right away.
 * Subclasses supply the layout id, the view setup and the load step.
 */
package com.hf.csyxzs.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.hf.csyxzs.api.ApiClient;

public abstract class LazyFrag extends FragBase {

    public static final String KEY_FIRST_PAGE = "is_first_page";

    protected View view;
    protected boolean isFirstPage = false;

    private boolean waitingInit = false;

    private boolean isLoadFromResume = false;

    private boolean isLoaded = false;

    public static <T extends LazyFrag> T create(Class<T> cls,Boolean isFirstPage){
        Bundle args = new Bundle();
        return create(cls,isFirstPage,args);
    }

    /**
     * Needs a public no-argument constructor; returns null if reflection fails. The first-page
     * flag is stored in the supplied bundle, which becomes the fragment's arguments.
     */
    public static <T extends LazyFrag> T create(Class<T> cls,Boolean isFirstPage,Bundle args) {
        try {
            T fragment = cls.newInstance();
            args.putBoolean(LazyFrag.KEY_FIRST_PAGE,isFirstPage);
            fragment.setArguments(args);
            return fragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(getClass().getSimpleName(),"onCreateView--waiting_init:"+waitingInit);
        // Reset so that a view recreated after onDestroyView loads again.
        isLoaded = false;
        // Flag written by create; it is false when absent.
        isFirstPage = this.getArguments().getBoolean(KEY_FIRST_PAGE,false);
        view = inflater.inflate(getLayoutResId(),container,false);
        ButterKnife.bind(this, view);
        onInitView(savedInstanceState);
        // Nothing else selects the first page when it appears, so it loads here; the position
        // argument is not used by onPageSelected.
        if(isFirstPage){
            onPageSelected(0);
        }
        if(listener!=null) listener.onCreated();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getSimpleName(),"on resume");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onPageSelected(int position) {
        Log.d(getClass().getSimpleName(),"onPageSelected");
            // Loads only once per view. A call that comes before the view exists does nothing and
            // leaves isLoaded false, so a later call can still load.
            if(!isLoaded){
                context = getActivity();
                Log.d(getClass().getSimpleName(),"view is "+(this.view == null ? "null" : "not null"));
                if (this.view != null) {
                    isLoaded = true;
                    // Refreshes api and context so they are set even when this runs outside the
                    // onCreateView path.
                    api = ApiClient.getInstance().getService();
                    onLazyLoad();
                }
            }
    }

    @Override
    public void onDestroyView() {
        // Clearing these makes the next onCreateView and page selection run onLazyLoad again.
        isLoaded = false;
        this.view = null;
        super.onDestroyView();
    }

    /**
     * Called in this order: the layout id for inflation, onInitView after binding, and onLazyLoad
     * on the first selection.
     */
    public abstract int getLayoutResId();
    public abstract void onInitView(Bundle savedInstanceState);
    public abstract void onLazyLoad();


    private OnViewCreatedListener listener;
    private interface OnViewCreatedListener{
        void onCreated();
    }
}
