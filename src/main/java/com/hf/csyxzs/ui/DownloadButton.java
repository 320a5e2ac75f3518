/*
 * A plain Button subclass that adds no behaviour; its three constructors only forward to Button's,
 * so it can be inflated from XML or built in code.
 */
package com.hf.csyxzs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DownloadButton extends Button {
    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
