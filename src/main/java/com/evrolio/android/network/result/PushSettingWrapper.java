/*
 * Wraps a single PushSetting in the field push, null until set.
 */
package com.evrolio.android.network.result;

public class PushSettingWrapper {
    private PushSetting push;

    public PushSetting getPush() {
        return push;
    }

    public void setPush(PushSetting push) {
        this.push = push;
    }
}
