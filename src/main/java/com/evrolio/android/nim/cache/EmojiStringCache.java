/*
 * Keeps user id to chat account pairs in one process-wide SparseArray, with both methods
 * synchronized on the single instance.
 */
package com.evrolio.android.nim.cache;

import android.util.SparseArray;

/**
 * 用户 id 到聊天账号（accid）的缓存，进程内有效。
 */
public class EmojiStringCache {
    private static final EmojiStringCache instance = new EmojiStringCache();

    private final SparseArray<String> accids = new SparseArray<>();

    public static EmojiStringCache getInstance() {
        return instance;
    }

    public synchronized String get(int userId) {
        // Returns null when no account was put for this id.
        return accids.get(userId);
    }

    public synchronized void put(int userId, String accid) {
        accids.put(userId, accid);
    }
}
