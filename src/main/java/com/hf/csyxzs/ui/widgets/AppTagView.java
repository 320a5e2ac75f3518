/*
 * Shows a horizontal row of small rounded colored labels for an app. setApp clears any earlier
 * labels and adds one for each flag that holds, in a fixed order: gifts, crack category, isBt,
 * then isDebut.
 */
package com.hf.csyxzs.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AppTagView extends LinearLayout {
    public AppTagView(Context context) {
        this(context, null);
    }


    public AppTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Rebuilds from scratch each call, so rebinding in a recycled list leaves no stale labels; an
     * app with none of the flags leaves the row empty.
     */
    public void setApp(App app) {
        removeAllViews();
        List<Tag> tags = new ArrayList<>();
        if (app.getGifts() > 0) {
            tags.add(new Tag(0xFFFAB131, "礼包"));
        }
        if (app.getCrackCatId() > 0) {
            tags.add(new Tag(0xFF52CB48, "破解"));
        }
        if (app.isBt()) {
            tags.add(new Tag(0xFFD762FE, "变态"));
        }
        if (app.isDebut()) {
            tags.add(new Tag(0xFFFF4E53, "首发"));
        }
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
            TextView tv = createTextView(tag.color, tag.text);
            // The cast holds because createTextView sets LinearLayout params on every label it
            // makes.
            LayoutParams lp = (LayoutParams) tv.getLayoutParams();
            // i is always below tags.size() inside the loop, so every label, the last included,
            // gets the 3dp right margin.
            if (i < tags.size()) {
                lp.rightMargin = dip2px(3);
            }
            addView(tv);
        }

    }

    private GradientDrawable createDrawable(int normalColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(normalColor);
        drawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 5.0F));
        return drawable;
    }

    private TextView createTextView(int normalColor, String text) {
        TextView normalTextView = new TextView(getContext());
        normalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        normalTextView.setPadding(dip2px(2), dip2px(1), dip2px(2), dip2px(1));
        // Overridden two lines down by the rounded drawable, which carries the same color.
        normalTextView.setBackgroundColor(normalColor);
        normalTextView.setText(text);
        normalTextView.setTextColor(Color.WHITE);
        normalTextView.setBackgroundDrawable(createDrawable(normalColor));
        normalTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return normalTextView;
    }

    private int dip2px(int dp) {
        return DisplayUtils.dip2px(getContext(), dp);
    }

    /**
     * A label's ARGB color and text, collected first so the loop can tell each label's index.
     */
    private class Tag {
        public Tag(int color, String text) {
            this.color = color;
            this.text = text;
        }

        int color;
        String text;
    }
}
