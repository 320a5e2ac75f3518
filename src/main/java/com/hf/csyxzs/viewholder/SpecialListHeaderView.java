/*
 * Header with up to four buttons, each opening the detail screen of one app special. The view
 * stays hidden after inflation until bind supplies a list. bind fills the buttons in list order
 * and stores each special as its button's tag. The shared click handler reads that tag back to
 * start the detail activity.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hf.csyxzs.R;
import com.hf.csyxzs.SpecialDetailActivity_;
import com.hf.csyxzs.bean.AppSpecial;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_special_header)
public class SpecialListHeaderView extends LinearLayout implements View.OnClickListener {
    @ViewById(R.id.btn_speical_top_1)
    Button top1;
    @ViewById(R.id.btn_speical_top_2)
    Button top2;
    @ViewById(R.id.btn_speical_top_3)
    Button top3;
    @ViewById(R.id.btn_speical_top_4)
    Button top4;

    private Button views[] = new Button[4];

    public SpecialListHeaderView(Context context) {
        super(context);
    }

    public SpecialListHeaderView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Runs after the four buttons are injected and collects them into an array so that bind can
     * index them.
     */
    @AfterViews
    void init() {
        views[0] = top1;
        views[1] = top2;
        views[2] = top3;
        views[3] = top4;

        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(GONE);
        }
        this.setVisibility(GONE);
    }

    private List<AppSpecial> specials;

    public void bind(List<AppSpecial> specials) {
        setVisibility(VISIBLE);
        this.specials = specials;
        for (Button view : views) {
            view.setVisibility(GONE);
        }
        // A null or empty list leaves the header visible with no buttons. Six specials show only
        // the first four, and two specials fill only buttons 1 and 2.
        if (specials != null) {
            for (int i = 0; i < views.length && i < specials.size(); i++) {
                AppSpecial special = specials.get(i);
                views[i].setText(special.getTitle());
                views[i].setVisibility(VISIBLE);

                views[i].setTag(special);
                views[i].setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        AppSpecial special = (AppSpecial) v.getTag();
        // A button without a tag is ignored.
        if (special != null) {
            SpecialDetailActivity_.intent(getContext()).special(special).start();
        }
    }
}
