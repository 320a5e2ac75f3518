/*
 * A FrameLayout that, once constructed, holds the views of the view_common_network_error layout as
 * its children.
 */
package com.hf.csyxzs.ui.widgets.loading;

import android.content.Context;
import android.widget.FrameLayout;

import com.hf.csyxzs.R;

/**
 * "Network error, tap to retry" placeholder.
 */
public class CommonNetworkErrorView extends FrameLayout {

    public CommonNetworkErrorView(Context context) {
        super(context);
        inflate(context, R.layout.view_common_network_error, this);
    }
}
