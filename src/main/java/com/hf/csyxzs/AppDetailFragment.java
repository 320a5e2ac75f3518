/*
 * Shows an app's HTML description and screenshot pager inside a fragment, binding the App fragment
 * argument once its views exist.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.TextView;

import com.hf.csyxzs.adapter.AppDetailImagePageAdapter;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.utils.BitmapUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_app_detail)
public class AppDetailFragment extends Fragment {

    @ViewById(R.id.pager)
    ViewPager pager;

    @ViewById(R.id.detail_desc)
    TextView descView;

    @FragmentArg
    App app;

    private AppDetailImagePageAdapter imageAdapter;

    @AfterViews
    void initViews() {
        bind(app);
    }

    public void bind(App app) {
        if (app != null) {
            // A null app is ignored and the previous content stays. Otherwise the new app replaces
            // the stored one and both views are rebuilt.
            this.app = app;
            // A missing description is shown as empty text.
            descView.setText(Html.fromHtml(app.getDesc() == null ? "" : app.getDesc()));
            imageAdapter = new AppDetailImagePageAdapter(getActivity(), app.getImages());
            // The pager height is element 1 of the array getDrawableWH returns for the
            // bj_app_jietu drawable, not a value taken from the screenshots themselves.
            pager.getLayoutParams().height = BitmapUtils.getDrawableWH(
                    getActivity(), R.drawable.bj_app_jietu)[1];
            pager.setAdapter(imageAdapter);
        }
    }

}
