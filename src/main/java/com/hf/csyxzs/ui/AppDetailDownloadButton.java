/*
 * A LinearLayout that offers the three standard view constructors; each of them calls an init
 * method whose body is empty.
 */
package com.hf.csyxzs.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppDetailDownloadButton extends LinearLayout {

    public AppDetailDownloadButton(Context context) {
        super(context);
        init();
    }

    public AppDetailDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AppDetailDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by all three constructors, so setup added here runs for views made in code and for
     * views inflated from XML.
     */
    private void init() {

    }

}
