package com.github.mmin18.flexlayout;

public final class R {
    public static final class attr {
        public static final int layout_bottom = 2130772107;
        public static final int layout_centerX = 2130772108;
        public static final int layout_centerY = 2130772109;
        public static final int layout_height = 2130772111;
        public static final int layout_left = 2130772104;
        public static final int layout_right = 2130772105;
        public static final int layout_top = 2130772106;
        public static final int layout_width = 2130772110;
    }

    public static final class styleable {
        static {
            FlexLayout_Layout_layout_left = 0;
            FlexLayout_Layout_layout_right = 1;
            FlexLayout_Layout_layout_top = 2;
            FlexLayout_Layout_layout_bottom = 3;
            FlexLayout_Layout_layout_centerX = 4;
            FlexLayout_Layout_layout_centerY = 5;
            FlexLayout_Layout_layout_width = 6;
            FlexLayout_Layout_layout_height = 7;
            FlexLayout_Layout = new int[]{com.github.mmin18.flexlayout.R.attr.layout_left, com.github.mmin18.flexlayout.R.attr.layout_right, com.github.mmin18.flexlayout.R.attr.layout_top, com.github.mmin18.flexlayout.R.attr.layout_bottom, com.github.mmin18.flexlayout.R.attr.layout_centerX, com.github.mmin18.flexlayout.R.attr.layout_centerY, com.github.mmin18.flexlayout.R.attr.layout_width, com.github.mmin18.flexlayout.R.attr.layout_height};
        }

        public static final int FlexLayout_Layout_layout_bottom;
        public static final int FlexLayout_Layout_layout_centerX;
        public static final int FlexLayout_Layout_layout_centerY;
        public static final int FlexLayout_Layout_layout_height;
        public static final int FlexLayout_Layout_layout_left;
        public static final int FlexLayout_Layout_layout_right;
        public static final int FlexLayout_Layout_layout_top;
        public static final int FlexLayout_Layout_layout_width;
        public static final int[] FlexLayout_Layout;
    }
}
