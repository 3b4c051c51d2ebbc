package com.evrolio.server;

/**
 * Discovery: search, categories, solutions, news and cities.
 */
public class DiscoveryApi {
    private final ReplacementServer server;

    DiscoveryApi(ReplacementServer server) {
        this.server = server;
    }
}
