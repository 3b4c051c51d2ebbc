/*
 * Adapts the WeChat SDK's ILog interface to the app's Logger, passing each tag and message on
 * unchanged.
 */
package com.evrolio.android.wxapi;

import com.tencent.mm.opensdk.utils.ILog;
import com.evrolio.android.util.Logger;

public class WXLogger implements ILog {
    @Override
    public void d(String s, String s1) {
        Logger.debug(s, s1);
    }

    @Override
    public void e(String s, String s1) {
        Logger.error(s, s1);
    }

    @Override
    public void i(String s, String s1) {
        Logger.info(s, s1);
    }

    /**
     * Verbose messages have no level of their own here and go to debug, as d does.
     */
    @Override
    public void v(String s, String s1) {
        Logger.debug(s, s1);
    }

    @Override
    public void w(String s, String s1) {
        Logger.warn(s, s1);
    }
}
