package com.evrolio.server;

/**
 * The user's profile and avatar.
 */
public class ProfileApi {
    private final ReplacementServer server;

    ProfileApi(ReplacementServer server) {
        this.server = server;
    }
}
