/*
 * Holds two NotificationInfo values, system and spread, side by side. Either may be null when
 * never set, so callers must check each one on its own.
 */
package com.evrolio.android.network.result;

public class MessageInitInfoLatestMessage {
    private NotificationInfo system;
    private NotificationInfo spread;

    public NotificationInfo getSpread() {
        return spread;
    }

    public NotificationInfo getSystem() {
        return system;
    }

    public void setSpread(NotificationInfo spread) {
        this.spread = spread;
    }

    public void setSystem(NotificationInfo system) {
        this.system = system;
    }
}
