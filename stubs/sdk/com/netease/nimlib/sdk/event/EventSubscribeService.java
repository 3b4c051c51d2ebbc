// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;

import java.util.List;

public interface EventSubscribeService {
    /**
     * Subscribes to the publishers' online state; succeeds with the accounts that could not be
     * subscribed. With syncCurrentValue the current state comes at once through
     * EventSubscribeServiceObserver; later changes come while logged in.
     */
    InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request);
}
