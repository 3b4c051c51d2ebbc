package com.evrolio.server;

/**
 * Wallet, bill, withdrawals and the seller deposit.
 */
public class WalletApi {
    private final ReplacementServer server;

    WalletApi(ReplacementServer server) {
        this.server = server;
    }
}
