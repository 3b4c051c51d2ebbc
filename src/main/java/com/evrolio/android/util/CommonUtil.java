package com.evrolio.android.util;

/**
 * 实名认证页用到的两个方法, 实现在 StringUtils2.
 */
public class CommonUtil {

    public static int dpToPx(float dp) {
        return StringUtils2.dpToPx(dp);
    }

    public static boolean isEmpty(CharSequence str) {
        return StringUtils2.isEmpty(str);
    }
}
