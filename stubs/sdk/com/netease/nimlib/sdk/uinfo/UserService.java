// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** The profile fetched earlier, or null. */
    NimUserInfo getUserInfo(String account);

    /** Asks the server; the answer also goes to UserServiceObserve.observeUserInfoUpdate. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
