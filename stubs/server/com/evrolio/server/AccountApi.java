package com.evrolio.server;

/**
 * Accounts: register, log in and out, passwords, SMS codes, settings and feedback.
 */
public class AccountApi {
    private final ReplacementServer server;

    AccountApi(ReplacementServer server) {
        this.server = server;
    }
}
