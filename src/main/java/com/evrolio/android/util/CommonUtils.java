package com.evrolio.android.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 选图页用到的两个方法, 实现在 StringUtils2.
 */
public class CommonUtils {

    public static int dpToPx(float dp) {
        return StringUtils2.dpToPx(dp);
    }

    public static <T> ArrayList<T> toArrayList(Collection<T> collection) {
        return StringUtils2.toArrayList(collection);
    }
}
