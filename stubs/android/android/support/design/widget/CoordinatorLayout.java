// Stand-in for the design library's CoordinatorLayout: a vertical LinearLayout, so an AppBarLayout sits above the scrolling content that follows it (nothing collapses).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CoordinatorLayout extends LinearLayout {

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
