/*
 * Holds a single public uuid string passed to the constructor.
 */
package com.evrolio.android.event.service;

public class ReportEvent {
    public String mUUID;

    public ReportEvent(String uuid) {
        mUUID = uuid;
    }
}
