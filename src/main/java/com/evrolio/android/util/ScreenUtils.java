package com.evrolio.android.util;

/**
 * 屏幕尺寸, 实现在 StringUtils2.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return StringUtils2.getScreenWidth();
    }
}
