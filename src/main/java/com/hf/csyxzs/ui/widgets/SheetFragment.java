/*
 * Wraps a view supplied by the caller in a titleless dialog whose window sits at the bottom of the
 * screen, is full width and is as tall as its content.
 */
package com.hf.csyxzs.ui.widgets;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.View;

/**
 * Shows the given view as a sheet at the bottom of the screen, full width, over a dimmed screen.
 */
public class SheetFragment extends DialogFragment {

    private View content;

    public SheetFragment() {
    }

    public SheetFragment(View content) {
        this.content = content;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, so detaching it from an earlier one (such as a dialog
        // shown before) lets setContentView attach it without an IllegalStateException.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // Gives the window a white background behind the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        // Full width, with the height taken from the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
