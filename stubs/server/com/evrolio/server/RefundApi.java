package com.evrolio.server;

/**
 * Refunds and their journal.
 */
public class RefundApi {
    private final ReplacementServer server;

    RefundApi(ReplacementServer server) {
        this.server = server;
    }
}
