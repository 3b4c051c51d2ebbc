package com.evrolio.server;

/**
 * Orders and payment.
 */
public class OrderApi {
    private final ReplacementServer server;

    OrderApi(ReplacementServer server) {
        this.server = server;
    }
}
