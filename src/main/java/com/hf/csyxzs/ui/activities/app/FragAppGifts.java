/*
 * Gift-package section: an AndroidAnnotations fragment inflating the shared list layout, whose
 * injected XRecyclerView gets a vertical linear layout manager once views are bound in init.
 */
package com.hf.csyxzs.ui.activities.app;

import android.support.v7.widget.LinearLayoutManager;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.activities.FragBase;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 礼包专区页面
 */
@EFragment(R.layout.include_common_listview)
public class FragAppGifts extends FragBase {
    @ViewById
    XRecyclerView lv;

    @AfterViews
    void init() {
        lv.setLayoutManager(new LinearLayoutManager(context));
    }

}
