// Stand-in for HTextView: a TextView whose animateText fades the old text out and the new text in.
package com.hanks.htextview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {

    private static final long FADE_MILLIS = 200;

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Every type is shown as the same fade. */
    public void setAnimateType(HTextViewType type) {
    }

    public void animateText(final CharSequence text) {
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_MILLIS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(text);
                animate().alpha(1f).setDuration(FADE_MILLIS).setListener(null);
            }
        });
    }
}
