package com.example.demo_cloud_tagview;

public final class R {
    public static final class attr {
        public static final int lineMargin = 2130772280;
        public static final int tagMargin = 2130772281;
        public static final int textPaddingBottom = 2130772285;
        public static final int textPaddingLeft = 2130772282;
        public static final int textPaddingRight = 2130772283;
        public static final int textPaddingTop = 2130772284;
    }

    public static final class styleable {
        static {
            TagView_lineMargin = 0;
            TagView_tagMargin = 1;
            TagView_textPaddingBottom = 5;
            TagView_textPaddingLeft = 2;
            TagView_textPaddingRight = 3;
            TagView_textPaddingTop = 4;
            TagView = new int[]{com.example.demo_cloud_tagview.R.attr.lineMargin, com.example.demo_cloud_tagview.R.attr.tagMargin, com.example.demo_cloud_tagview.R.attr.textPaddingLeft, com.example.demo_cloud_tagview.R.attr.textPaddingRight, com.example.demo_cloud_tagview.R.attr.textPaddingTop, com.example.demo_cloud_tagview.R.attr.textPaddingBottom};
        }

        public static final int TagView_lineMargin;
        public static final int TagView_tagMargin;
        public static final int TagView_textPaddingBottom;
        public static final int TagView_textPaddingLeft;
        public static final int TagView_textPaddingRight;
        public static final int TagView_textPaddingTop;
        public static final int[] TagView;
    }

    public static final class id {
        public static final int tv_tag_item_contain;
        public static final int tv_tag_item_delete;

        static {
            tv_tag_item_contain = 2131689982;
            tv_tag_item_delete = 2131689983;
        }
    }

    public static final class layout {
        public static final int tagview_item;

        static {
            tagview_item = 2130968781;
        }
    }
}
