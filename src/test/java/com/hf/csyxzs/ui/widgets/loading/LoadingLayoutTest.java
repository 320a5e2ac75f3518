/*
 * Tests of LoadingLayout and NoChildLoadingLayout built in code rather than inflated. Each test
 * calls onFinishInflate itself, then checks which child each show method leaves visible.
 */
package com.hf.csyxzs.ui.widgets.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingLayoutTest {

    @Test
    public void showsOneStateAtATimeAndItsPlaceholdersReload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingLayout layout = new LoadingLayout(activity);
        TextView content = new TextView(activity);
        layout.addView(content);
        // onFinishInflate has to be called here because nothing inflates the layout. It takes up
        // the single content child, and the second test shows it refuses two.
        layout.onFinishInflate();
        // The placeholder views must exist before listeners are set on them below.
        layout.makeDefaultViews();
        // An AtomicInteger lets both lambdas add to one shared count.
        AtomicInteger reloads = new AtomicInteger();
        layout.getErrorView().setOnClickListener(v -> reloads.incrementAndGet());
        layout.getEmptyView().setOnClickListener(v -> reloads.incrementAndGet());

        layout.showLoadingView();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, layout.getLoadingView().getVisibility());
        assertEquals(View.GONE, layout.getErrorView().getVisibility());

        layout.showErrorView();
        assertEquals(View.GONE, layout.getLoadingView().getVisibility());
        // A click counts only while that placeholder is showing.
        layout.getErrorView().performClick();
        layout.showEmptyView();
        assertEquals(View.GONE, layout.getErrorView().getVisibility());
        layout.getEmptyView().performClick();
        // One tap on the error view plus one on the empty view gives 2.
        assertEquals(2, reloads.get());

        layout.showContentView();
        assertEquals(View.VISIBLE, content.getVisibility());
        // The loading view's inner ll_common_loading must have margin-capable layout params.
        assertTrue(layout.getLoadingView().findViewById(com.hf.csyxzs.R.id.ll_common_loading).getLayoutParams()
                instanceof android.view.ViewGroup.MarginLayoutParams);
    }

    @Test(expected = IllegalStateException.class)
    public void refusesMoreThanOneContentChild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingLayout layout = new LoadingLayout(activity);
        layout.addView(new TextView(activity));
        // addView accepts a second child; onFinishInflate below is where it throws.
        layout.addView(new TextView(activity));

        layout.onFinishInflate();
    }

    @Test
    public void noChildLayoutSwitchesItsPlaceholders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This layout has no content child, so its placeholders are set by hand after
        // onFinishInflate.
        NoChildLoadingLayout layout = new NoChildLoadingLayout(activity);
        layout.onFinishInflate();
        WrapCommonLoadingView loading = new WrapCommonLoadingView(activity);
        CommonNetworkErrorView error = new CommonNetworkErrorView(activity);
        layout.setLoadingView(loading);
        layout.setErrorView(error);

        layout.showLoadingView();
        assertEquals(View.VISIBLE, loading.getVisibility());
        layout.showErrorView();
        // Showing the error view hides the loading view.
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
