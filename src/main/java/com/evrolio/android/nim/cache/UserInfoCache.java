/*
 * Looks up chat profiles in the NIM user service, fetches from the server when none is held
 * locally, and passes every change on to registered listeners. Profile updates pushed by NIM after
 * load, and the results of fetches started by getUserInfo, both go through notifyChanged. The tag
 * helpers parse a profile's extension JSON for one string key.
 */
package com.evrolio.android.nim.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 聊天对象的资料（昵称、头像、扩展标签），取自 NIM 用户服务，变化时通知监听者。
 * 扩展标签是 JSON：卖家带 shop_uuid，买家带 buyer（昵称）。
 */
public class UserInfoCache {
    private static final UserInfoCache instance = new UserInfoCache();

    public interface UserInfoChangeListener {
        void onUserInfoChanged(List<NimUserInfo> users);
    }

    private final List<UserInfoChangeListener> listeners = new ArrayList<>();
    /**
     * Guards load so the update observer is registered once, however many times load is called.
     */
    private boolean observing = false;

    private final Observer<List<NimUserInfo>> updateObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> users) {
            notifyChanged(users);
        }
    };

    public static UserInfoCache getInstance() {
        return instance;
    }

    /**
     * 登录聊天后调用：开始接收资料变化。
     */
    public void load() {
        if (!observing) {
            // Passing true registers the observer; no code here passes false, so it stays
            // registered.
            NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(updateObserver, true);
            observing = true;
        }
    }

    /**
     * 已缓存时直接返回；否则返回 null，取到后交给 callback（可为 null）并通知监听者。
     */
    public NimUserInfo getUserInfo(final String account, final RequestCallback callback) {
        // A null result here sends the lookup to the server below.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        if (userInfo != null) {
            return userInfo;
        }
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> users) {
                        // The callback gets only the first profile, since the request names one
                        // account; an empty or null answer reaches neither the callback's success
                        // nor its failure.
                        if (callback != null && users != null && !users.isEmpty()) {
                            callback.onSuccess(users.get(0));
                        }
                        // Listeners hear of the fetched profile even when no callback was given.
                        notifyChanged(users);
                    }

                    @Override
                    public void onFailed(int code) {
                        if (callback != null) {
                            callback.onFailed(code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (callback != null) {
                            callback.onException(exception);
                        }
                    }
                });
        // Callers must treat null as pending and wait for the callback or a listener.
        return null;
    }

    /**
     * 卖家的店铺 uuid，不是卖家时为 null。
     */
    public String getUserIdFromTag(String tag) {
        return tagValue(tag, "shop_uuid");
    }

    /**
     * 买家的昵称，不是买家时为 null。
     */
    public String getBuyerFromTag(String tag) {
        return tagValue(tag, "buyer");
    }

    private static String tagValue(String tag, String key) {
        if (tag == null || tag.isEmpty()) {
            return null;
        }
        try {
            // For example, tag {"shop_uuid":"s1"} gives s1 for shop_uuid and null for buyer;
            // malformed JSON makes Gson throw a RuntimeException, which ends as null.
            Map<String, String> map = new Gson().fromJson(tag, new TypeToken<Map<String, String>>() {}.getType());
            return map == null ? null : map.get(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void addUserInfoChangeListener(UserInfoChangeListener listener) {
        // contains uses equals, so adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUserInfoChangeListener(UserInfoChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged(List<NimUserInfo> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        // Iterating a copy lets a listener remove itself during the callback without a
        // ConcurrentModificationException.
        for (UserInfoChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUserInfoChanged(users);
        }
    }
}
