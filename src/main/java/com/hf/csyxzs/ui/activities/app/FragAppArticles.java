/*
 * Fragment whose layout holds a single recycler list, which init sets to a vertical linear layout.
 */
package com.hf.csyxzs.ui.activities.app;

import android.support.v7.widget.LinearLayoutManager;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.activities.FragBase;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.include_common_listview)
public class FragAppArticles extends FragBase {


    @ViewById
    XRecyclerView lv;

    @AfterViews
    void init(){
        // Only the layout manager is set here.
        lv.setLayoutManager(new LinearLayoutManager(context));
    }
}
