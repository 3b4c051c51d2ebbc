/*
 * Holds a user's PushSetting and Region. User creates it lazily in setPush and reads both values
 * through getPush and getRegion.
 */
package com.evrolio.android.network.result;

public class UserSettings {
    private PushSetting push;
    private Region region;

    public PushSetting getPush() {
        return push;
    }

    public void setPush(PushSetting push) {
        this.push = push;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
