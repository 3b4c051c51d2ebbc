package com.evrolio.server;

/**
 * Chat accounts, notifications and push settings.
 */
public class MessageApi {
    private final ReplacementServer server;

    MessageApi(ReplacementServer server) {
        this.server = server;
    }
}
