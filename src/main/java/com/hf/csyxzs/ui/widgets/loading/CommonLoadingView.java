package com.hf.csyxzs.ui.widgets.loading;

import android.content.Context;
import android.widget.FrameLayout;

import com.hf.csyxzs.R;

/**
 * Loading placeholder: a spinner and "加载中…" in ll_common_loading, below a top margin.
 */
public class CommonLoadingView extends FrameLayout {

    /**
     * Holds no state. The caller adds it where the loading content should appear.
     */
    public CommonLoadingView(Context context) {
        super(context);
        inflate(context, R.layout.view_common_loading, this);
    }
}
