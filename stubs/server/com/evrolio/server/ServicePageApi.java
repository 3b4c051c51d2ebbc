package com.evrolio.server;

/**
 * Service pages, ratings, favourites, history, shops, reports and invites.
 */
public class ServicePageApi {
    private final ReplacementServer server;

    ServicePageApi(ReplacementServer server) {
        this.server = server;
    }
}
