/*
 * Rejects repeated clicks app-wide: a shared static timestamp lets a call through only if more
 * than 500 ms have passed since the last accepted one.
 */
package com.evrolio.android.util;

public class ClickThrottle {
    private static long lastClickTime = 0;

    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // Rejected calls leave the timestamp as it is: with an accept at t=1000, a call at 1300 or
        // 1500 fails and a call at 1501 passes.
        if (now - lastClickTime > 500) {
            lastClickTime = now;
            return true;
        } else {
            return false;
        }
    }
}
