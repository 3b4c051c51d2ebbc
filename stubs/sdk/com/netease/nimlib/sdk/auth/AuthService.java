// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    /** Checks the account/token pair with the server, then starts receiving messages. */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
