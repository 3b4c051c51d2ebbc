package com.evrolio.server;

import com.google.gson.JsonObject;

/**
 * The user's profile and avatar.
 */
public class ProfileApi {
    private final ReplacementServer server;

    ProfileApi(ReplacementServer server) {
        this.server = server;
        server.route("PATCH", "/app/v2/user/profile", this::updateProfile);
    }

    /** Saves the fields sent (so far only the e-mail address). */
    private Object updateProfile(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        String email = request.param("email");
        if (email != null) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "邮箱格式不正确");
            }
            user.email = email.trim();
        }
        return new JsonObject();
    }
}
