package com.github.priratix.recycleritemdecoration;

public final class R {
    public static final class attr {
        public static final int layoutManager = 2130772182;
        public static final int reverseLayout = 2130772184;
        public static final int spanCount = 2130772183;
        public static final int stackFromEnd = 2130772185;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427474;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131689480;
    }

    public static final class string {
        public static final int app_name = 2131230836;
    }

    public static final class styleable {
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] RecyclerView = {android.R.attr.orientation, com.github.priratix.recycleritemdecoration.R.attr.layoutManager, com.github.priratix.recycleritemdecoration.R.attr.spanCount, com.github.priratix.recycleritemdecoration.R.attr.reverseLayout, com.github.priratix.recycleritemdecoration.R.attr.stackFromEnd};
    }
}
