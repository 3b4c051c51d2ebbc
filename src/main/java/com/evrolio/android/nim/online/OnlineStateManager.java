/*
 * Tracks the online state of accounts by subscribing to NIM online-state events and caching, per
 * account, the state of its highest-priority online client. Events arrive through eventObserver,
 * which keeps only online-state events and passes them to handleEvents. handleEvents stores each
 * publisher's best state in clientStates and calls any listeners registered for that account.
 * getStateByAccount and addListener subscribe an account when nothing is cached, so its state
 * arrives later through the observer, not from the call. The single instance registers its
 * observer and one subscription when first used.
 */
package com.evrolio.android.nim.online;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.event.model.NimOnlineStateEvent;
import com.evrolio.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OnlineStateManager {

    /**
     * Registered in the constructor; a null event list is ignored, and an empty filtered list
     * still reaches handleEvents, which then does nothing.
     */
    private Observer<List<Event>> eventObserver = new Observer<List<Event>>() {
        @Override
        public void onEvent(List<Event> events) {
            if (events != null) {
                List<Event> onlineStateEventList = new ArrayList<>();
                for (int i = 0; i < events.size(); i++) {
                    Event event = events.get(i);
                    if (NimOnlineStateEvent.isOnlineStateEvent(event)) {
                        onlineStateEventList.add(event);
                    }
                }
                Logger.debug("online", "onlineObserver");
                handleEvents(onlineStateEventList);
            }
        }
    };

    /**
     * Last best state per publisher account; a value may be null when an event showed no online
     * client.
     */
    private Map<String, ClientOnlineInfo> clientStates;
    /**
     * Listeners per account; lists are created on first addListener and stay in the map even when
     * emptied.
     */
    private Map<String, List<OnlineStateListener>> listeners;

    public static OnlineStateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so construction, with its observer
     * registration and subscription, happens then and only once.
     */
    private static class InstanceHolder {
        private static final OnlineStateManager INSTANCE = new OnlineStateManager();
    }

    private OnlineStateManager() {
        clientStates = new HashMap<>();
        listeners = new HashMap<>();
        registerEventObserver(eventObserver, true);
        // Subscribes one fixed account as soon as the manager exists, with the same 7-day,
        // sync-now request that other accounts get.
        subscribe("1f11700b2e6596a41a1b363dcfdc23ed");
    }

    private void registerEventObserver(Observer<List<Event>> observer, boolean register) {
        NIMClient.getService(EventSubscribeServiceObserver.class).observeEventChanged(observer, register);
    }

    /**
     * The cache is updated before listeners run, so a listener that calls getStateByAccount
     * already sees the new value. changeAccounts is filled but not read afterwards.
     */
    private void handleEvents(List<Event> events) {
        Set<String> changeAccounts = new HashSet<>();
        for (Event event : events) {
            if (NimOnlineStateEvent.isOnlineStateEvent(event)) {
                ClientOnlineInfo bestState = getBestState(event);
                changeAccounts.add(event.getPublisherAccount());
                clientStates.put(event.getPublisherAccount(), bestState);
                List<OnlineStateListener> onlineStateListeners = listeners.get(event.getPublisherAccount());
                if (onlineStateListeners == null || onlineStateListeners.isEmpty()) {
                    continue;
                }
                for (OnlineStateListener listener : onlineStateListeners) {
                    listener.onStateChanged(event.getPublisherAccount(), bestState);
                }
            }
        }
    }

    /**
     * Client types are tried as plain numbers in the order 4, 2, 1, 16, taking the first present
     * and online one; other types in the map are never chosen. Example: states for types 1 (Busy)
     * and 4 (Offline) give type 1's state, because Busy counts as online. Returns null when the
     * map is null or empty or none of the four qualifies.
     */
    public static ClientOnlineInfo getBestState(Event event) {
        // 按客户端类型 4、2、1、16 的顺序取第一个在线的状态
        ClientOnlineInfo targetState = null;
        Map<Integer, ClientOnlineInfo> states = parseClientStates(event);
        if (states != null && !states.isEmpty()) {
            ClientOnlineInfo state = states.get(4);
            if (!isOnlineState(state)) {
                state = states.get(2);
                if (!isOnlineState(state)) {
                    state = states.get(1);
                    if (!isOnlineState(state)) {
                        state = states.get(16);
                        if (!isOnlineState(state)) {
                            targetState = null;
                        } else {
                            targetState = state;
                        }
                    } else {
                        targetState = state;
                    }
                } else {
                    targetState = state;
                }
            } else {
                targetState = state;
            }
        }
        return targetState;
    }

    /**
     * Only Offline and a missing entry count as not online, so Busy and a null online code both
     * pass.
     */
    private static boolean isOnlineState(ClientOnlineInfo state) {
        return state != null && state.getOnlineState() != OnlineStateCode.Offline;
    }

    /**
     * Returns null for a non-online-state event or a null client list, and an empty map for an
     * empty list. Each listed client gets an entry; a missing or unreadable config becomes Online
     * with an unknown network state.
     */
    private static Map<Integer, ClientOnlineInfo> parseClientStates(Event event) {
        Map<Integer, ClientOnlineInfo> states = null;
        if (NimOnlineStateEvent.isOnlineStateEvent(event)) {
            List<Integer> onlineClients = NimOnlineStateEvent.getOnlineClients(event);
            if (onlineClients != null) {
                states = new HashMap<>();
                for (int i = 0; i < onlineClients.size(); i++) {
                    int cType = onlineClients.get(i);
                    ClientOnlineInfo state = OnlineStateParser.parseClientState(event.getConfigByClient(cType), cType);
                    if (state == null) {
                        state = new ClientOnlineInfo(cType, NetworkState.Unkown, OnlineStateCode.Online);
                    }
                    states.put(cType, state);
                }
            }
        }
        return states;
    }

    /**
     * Wraps one account in a list so single and batch subscriptions share one request path.
     */
    private void subscribe(String account) {
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        subscribeAccounts(accounts);
    }

    /**
     * 604800 seconds is 7 × 24 × 3600, the 7 days in the comment below. Syncing the current value
     * makes the service push the present state through eventObserver rather than waiting for the
     * next change. Success, failure and exception callbacks only log, so a failed subscription is
     * not retried here.
     */
    private void subscribeAccounts(List<String> accounts) {
        // 构造请求
        EventSubscribeRequest request = new EventSubscribeRequest();
        //    1)事件类型
        request.setEventType(NimOnlineStateEvent.EVENT_TYPE);
        //    2)需要订阅的用户帐号
        request.setPublishers(accounts);
        //    3)订阅时长,7天
        request.setExpiry(604800L);
        //    4)是否立即同步
        request.setSyncCurrentValue(true);
        // 发送订阅请求
        NIMClient.getService(EventSubscribeService.class).subscribeEvent(request).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSubscribeResult((List<String>) o);
            }

            @Override
            public void onFailed(int i) {
                Logger.debug("online", "subscribe");
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.debug("online", "subscribe");
            }

            private void handleSubscribeResult(List<String> resultList) {
                Logger.debug("online", "subscribe");
            }
        });
    }

    /**
     * A miss returns null and sends a subscription; the state reaches listeners later through
     * handleEvents. Every call on an uncached account, including one cached as null after an
     * offline event, sends another subscription.
     */
    public ClientOnlineInfo getStateByAccount(String account) {
        ClientOnlineInfo state = clientStates.get(account);
        if (state == null) {
            subscribe(account);
        }
        return state;
    }

    /**
     * The same listener can be added twice and is then called twice per event. The returned state
     * is whatever is cached now, possibly null, with a subscription sent on a miss.
     */
    public ClientOnlineInfo addListener(String account, OnlineStateListener listener) {
        List<OnlineStateListener> observers = listeners.get(account);
        if (observers == null) {
            observers = new ArrayList<>();
            listeners.put(account, observers);
        }
        observers.add(listener);
        return getStateByAccount(account);
    }

    /**
     * Removes one occurrence of the listener; an unknown account or listener changes nothing.
     */
    public void removeListener(String account, OnlineStateListener listener) {
        List<OnlineStateListener> observers = listeners.get(account);
        if (observers != null) {
            observers.remove(listener);
        }
    }

}
