// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.event.model;

import java.io.Serializable;
import java.util.Map;

/** A published event: its type, who published it, and a config per client type. */
public class Event implements Serializable {
    private final int eventType;
    private final String publisherAccount;
    private final Map<Integer, String> configs;

    public Event(int eventType, String publisherAccount, Map<Integer, String> configs) {
        this.eventType = eventType;
        this.publisherAccount = publisherAccount;
        this.configs = configs;
    }

    public int getEventType() {
        return eventType;
    }

    public String getPublisherAccount() {
        return publisherAccount;
    }

    /** The config the given client type published, or null. */
    public String getConfigByClient(int clientType) {
        return configs == null ? null : configs.get(clientType);
    }

    public Map<Integer, String> getConfigs() {
        return configs;
    }
}
