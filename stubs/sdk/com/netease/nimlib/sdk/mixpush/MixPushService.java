// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;

/** The vendor push channel: there is none here, so enabling just succeeds. */
public interface MixPushService {
    InvocationFuture<Void> enable(boolean enable);
}
