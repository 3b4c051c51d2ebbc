package com.evrolio.server;

/**
 * Selling: the seller's services, publishing and the shop settings.
 */
public class SellerApi {
    private final ReplacementServer server;

    SellerApi(ReplacementServer server) {
        this.server = server;
    }
}
