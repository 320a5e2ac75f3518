package com.hf.csyxzs.ui.widgets.loading;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hf.csyxzs.R;

/**
 * "Nothing here" placeholder; a tap on it is the caller's retry.
 */
public class CommonEmptyView extends FrameLayout {

    /**
     * Public so that callers can set their own empty message.
     */
    public TextView title;

    public CommonEmptyView(Context context) {
        super(context);
        // Inflating into this makes the inflated layout a child of this frame.
        inflate(context, R.layout.view_common_empty, this);
        title = (TextView) findViewById(R.id.tv_empty);
    }
}
