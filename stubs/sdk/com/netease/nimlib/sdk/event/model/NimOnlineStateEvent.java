// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.event.model;

import java.util.ArrayList;
import java.util.List;

/** The online-state event: the client types online, none when the publisher is offline. */
public class NimOnlineStateEvent {
    public static final int EVENT_TYPE = 1;
    /** The only client type there is here: the app on Android. */
    public static final int CLIENT_TYPE_AOS = 1;

    public static boolean isOnlineStateEvent(Event event) {
        return event != null && event.getEventType() == EVENT_TYPE;
    }

    /** The client types online, empty when the publisher is offline. */
    public static List<Integer> getOnlineClients(Event event) {
        List<Integer> clients = new ArrayList<>();
        if (isOnlineStateEvent(event) && event.getConfigs() != null) {
            clients.addAll(event.getConfigs().keySet());
        }
        return clients;
    }
}
