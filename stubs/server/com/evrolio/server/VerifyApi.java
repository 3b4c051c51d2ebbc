package com.evrolio.server;

/**
 * Verification items.
 */
public class VerifyApi {
    private final ReplacementServer server;

    VerifyApi(ReplacementServer server) {
        this.server = server;
    }
}
