package com.hf.csyxzs.ui.widgets.loading;

import android.content.Context;
import android.view.ViewGroup;

import com.hf.csyxzs.R;

/**
 * The loading placeholder without its top margin, as tall as its content (for list headers).
 */
public class WrapCommonLoadingView extends CommonLoadingView {

    public WrapCommonLoadingView(Context context) {
        // super() has already inflated ll_common_loading, so its top margin exists and can be
        // zeroed.
        super(context);
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.ll_common_loading).getLayoutParams()).topMargin = 0;
    }
}
