/*
 * Null-tolerant checks, sizes and index lookups for collections, maps, arrays and lists. getSize
 * forwards to size, and getItem, safeGet and getSafely all forward to get, so each behavior lives
 * in one place.
 */
package com.evrolio.android.ui.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 列表工具: 判空, 取大小, 按下标安全取值. null 按空列表处理, 越界取值得到 null.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty, so callers can skip their own null check before
        // isEmpty.
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * null 时为 0.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int size(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    public static int size(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static int getSize(Collection<?> collection) {
        return size(collection);
    }

    public static int getSize(Map<?, ?> map) {
        return size(map);
    }

    /**
     * 列表为 null 或下标越界时返回 null.
     */
    public static <T> T get(List<T> list, int position) {
        // A negative index, or one at or past size, returns null instead of throwing; for example,
        // index 3 on a list of 3 gives null. A null element stored in the list also comes back as
        // null.
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    /**
     * This is only an alias of get.
     */
    public static <T> T getItem(List<T> list, int position) {
        return get(list, position);
    }

    public static <T> T safeGet(List<T> list, int position) {
        return get(list, position);
    }

    public static <T> T getSafely(List<T> list, int position) {
        return get(list, position);
    }
}
