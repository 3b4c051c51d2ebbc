package com.evrolio.android.util;

import android.content.Context;

/**
 * 尺寸相关的几个方法, 实现都在 StringUtils2.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        return StringUtils2.dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return StringUtils2.dpToPx(dp);
    }

    public static boolean isApiAtLeast(int level) {
        return StringUtils2.isApiAtLeast(level);
    }

    /**
     * 系统导航栏高度(px), 没有这个资源时为 0.
     */
    public static int getNavBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
