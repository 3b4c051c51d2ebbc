/*
 * Pairs a count with a service id; the constructor takes count first, then serviceId.
 */
package com.evrolio.android.event.favorite;

public class ServiceFavoriteCountChangedEvent {
    public int mCount;
    public int mServiceId;

    public ServiceFavoriteCountChangedEvent(int count,int serviceId) {
        mCount = count;
        mServiceId = serviceId;
    }
}
