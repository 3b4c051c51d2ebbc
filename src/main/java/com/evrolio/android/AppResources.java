package com.evrolio.android;

/**
 * 自定义控件读取属性用的 styleable 数组, 各取自 res/values 里同名的 declare-styleable.
 * 每个数组下标 0 是该控件唯一的尺寸属性.
 */
public class AppResources {

    public static class RoundCornerImageViewStyleable {
        /**
         * 下标 0: 圆角半径.
         */
        public static final int[] RoundCornerImageView = R.styleable.RoundCornerImageView;
        /**
         * 下标 0: 右侧滑出区域的宽度.
         */
        public static final int[] SwipeListView = R.styleable.SwipeListView;
        /**
         * 下标 0: 行与行之间的间距.
         */
        public static final int[] LineByLineLayout = R.styleable.LineByLineLayout;
    }
}
