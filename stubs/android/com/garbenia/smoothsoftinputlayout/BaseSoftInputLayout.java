// Stand-in for SmoothSoftInputLayout's BaseSoftInputLayout: an input bar whose keyboard button switches between the soft keyboard and a panel.
package com.garbenia.smoothsoftinputlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A subclass builds its views in inflateView (called from the constructor) and names them through
 * the getters; any of them may be null. The keyboard button shows the panel (the frame, inside the
 * container) in place of the keyboard, or the keyboard in place of the panel. A touch on a view
 * added with add2ShowViewList closes both.
 */
public abstract class BaseSoftInputLayout extends LinearLayout {

    public BaseSoftInputLayout(Context context) {
        this(context, null);
    }

    public BaseSoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflateView();
        View button = getBtnKeyBoard();
        if (button != null) {
            button.setOnClickListener(v -> {
                if (getFrame() != null && getFrame().getVisibility() == VISIBLE) {
                    showKeyboard();
                } else {
                    showPanel();
                }
            });
        }
    }

    protected abstract void inflateView();

    /** The panel shown in place of the keyboard. */
    protected abstract View getFrame();

    public abstract EditText getEditText();

    /** The area below the input bar that holds the frame. */
    protected abstract View getContainer();

    protected abstract View getBtnKeyBoard();

    /** The view, shown above the input bar, closes the keyboard and the panel when touched. */
    protected void add2ShowViewList(View view) {
        view.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                setPanelVisible(false);
                hideKeyboard();
            }
            return false;
        });
    }

    private void showKeyboard() {
        setPanelVisible(false);
        EditText editText = getEditText();
        if (editText != null) {
            editText.requestFocus();
            inputMethodManager().showSoftInput(editText, 0);
        }
    }

    private void showPanel() {
        hideKeyboard();
        setPanelVisible(true);
    }

    private void hideKeyboard() {
        inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void setPanelVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        if (getContainer() != null) {
            getContainer().setVisibility(visibility);
        }
        if (getFrame() != null) {
            getFrame().setVisibility(visibility);
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
