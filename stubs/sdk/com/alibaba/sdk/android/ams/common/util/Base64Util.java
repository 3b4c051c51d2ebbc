// Stand-in for the Alibaba AMS common utilities (com.alibaba.sdk.android.ams, not served by any
// registry): Base64 handed on to android.util.Base64.
package com.alibaba.sdk.android.ams.common.util;

import android.util.Base64;

public class Base64Util {

    private Base64Util() {
    }

    /**
     * Standard Base64 on one line, with padding.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
