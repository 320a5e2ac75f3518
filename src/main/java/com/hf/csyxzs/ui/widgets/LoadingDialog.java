/*
 * A loading dialog that shows a progress layout with an optional title line. setMessage may be
 * called before or after the dialog is created: the title is kept in a field, applied in onCreate,
 * and also pushed straight to the view once that exists.
 */
package com.hf.csyxzs.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hf.csyxzs.R;

public class LoadingDialog extends Dialog {

    private Context context;

    private TextView tvTitle;
    private ProgressBar pbLoading;

    private String title;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        tvTitle = (TextView) this.findViewById(R.id.loading_title);
        pbLoading = (ProgressBar) this.findViewById(R.id.loading_bar);
        ViewGroup rl = (ViewGroup) this.findViewById(R.id.LinearLayout);
        // The context is cast to Activity, so this dialog must be built with an Activity context.
        int w = (int) (3.0F * ((Activity) this.context).
                getWindowManager().getDefaultDisplay().getWidth() / 4.0F);
        tvTitle.setText(title);
        // An empty or null title hides the text view entirely.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public LoadingDialog setMessage(String title) {
        this.title = title;
        // Before onCreate the view is null, so only the field is updated. An empty message never
        // hides a title that is already shown.
        if (!TextUtils.isEmpty(title) && tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        return this;
    }
}
