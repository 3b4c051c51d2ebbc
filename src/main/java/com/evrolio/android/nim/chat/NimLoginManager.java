/*
 * Keeps one process-wide NetEase IM session for the signed-in app user and mirrors its
 * recent-contact list to registered listeners. A login uses the account and token in memory, or
 * the ones stored in preferences under the app user id, or fresh ones fetched from the app API,
 * before calling the IM AuthService. Callers that arrive while a login is running are queued and
 * answered together when it ends. After a successful login the manager subscribes to
 * recent-contact updates and deletions, keeps its own merged list, and pushes changes to chat and
 * session listeners. App login and logout events from EventBus start a login or a logout, and the
 * openChat methods log in first when needed before starting the chat screen.
 */
package com.evrolio.android.nim.chat;

import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.NIMToken;
import com.evrolio.android.network.result.PushSetting;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.nim.cache.EmojiStringCache;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.nim.cache.UserInfoCache;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton built on the first getInstance call through the holder class. Its constructor
 * registers it on the default EventBus, so that first call also starts delivery of LoginEvent.
 */
public class NimLoginManager {
    /**
     * Uses the release key when EvroLio.appMode is 0 and the test key for any other mode. doLogin
     * sends it with the account and token in every LoginInfo it builds.
     */
    private final static String appKey = (EvroLio.appMode == 0 ? "YOUR_NIM_APP_KEY_RELEASE" : "YOUR_NIM_APP_KEY_TEST");

    /**
     * Called for each recent contact the IM service reports as deleted, after the manager has
     * tried to remove it from its own list.
     */
    public interface SessionListener {
        void onRecentContactDeleted(RecentContact recentContact);
    }

    /**
     * Receives the manager's own list object rather than a copy. It is called each time the list
     * is loaded or merged, and once on registration if the list is not empty.
     */
    public interface ChatListener {
        void onRecentContactsChanged(List<RecentContact> recentContacts);
    }

    private static class LoginManagerHolder {
        private final static NimLoginManager INSTANCE = new NimLoginManager();
    }

    public static NimLoginManager getInstance() {
        return LoginManagerHolder.INSTANCE;
    }

    /**
     * An empty value means credentials must be loaded or fetched before any login.
     */
    private String account = "";
    /**
     * App user id whose preference keys nim_account_<id> and nim_token_<id> were last read or
     * written; clearCredentials blanks the keys of this id.
     */
    private int userId;
    private String token;
    /**
     * Set only after a successful IM login and cleared by logout2. The openChat methods check it
     * to decide whether to log in first.
     */
    private boolean loggedIn;
    /**
     * Null until the first query result or update arrives. The query replaces it with a new list,
     * the update observer merges into it in place, and the delete observer removes entries from
     * it.
     */
    private ArrayList<RecentContact> recentContacts;
    private ArrayList<ChatListener> chatListeners;
    private ArrayList<SessionListener> sessionListeners;

    /**
     * Holds the callback that login2 stored while a token fetch runs. fetchNimToken reads it and
     * sets it to null before it fails the callback or passes it to doLogin.
     */
    private RequestCallback<LoginInfo> pendingCallback = null;
    /**
     * Holds callbacks from login2 calls made while loggingIn was true. Every login outcome answers
     * them after the direct callback, then clears the list.
     */
    private List<RequestCallback<LoginInfo>> pendingCallbacks = new ArrayList<>();
    /**
     * True from the start of a login attempt until its success, failure or exception, or until a
     * token fetch error. While it is true, login2 queues the caller instead of starting a second
     * attempt.
     */
    private boolean loggingIn = false;
    /**
     * Keeps the registered observer so that a repeated login can unregister it before registering
     * a new one. This leaves one active observer, so updates are not applied twice.
     */
    private Observer<List<RecentContact>> recentContactObserver = null;
    private Observer<RecentContact> recentContactDeleteObserver = null;

    /**
     * Registering here lets onMessage receive LoginEvent posts from then on.
     */
    private NimLoginManager() {
        EventBus.getDefault().register(this);
        chatListeners = new ArrayList<>();
        sessionListeners = new ArrayList<>();
    }

    /**
     * Sends one IM login with the current account, token and appKey. The outcome goes to the given
     * callback first and then to every queued callback. All three outcomes clear the queue and
     * reset loggingIn. The callback may be null, since startLogin passes whatever pendingCallback
     * holds.
     */
    private void doLogin(final RequestCallback<LoginInfo> callback) {

        NIMClient.getService(AuthService.class)
                .login(new LoginInfo(account, token, appKey))
                .setCallback(new RequestCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo param) {
                        handleLoginSuccess(param);
                    }

                    // Registers both contact observers, answers the callbacks, applies the user's
                    // IM push setting, and only then marks the session as logged in.
                    private void handleLoginSuccess(LoginInfo param) {
                        Logger.debug("login_manager", "nim login success");
                        observeRecentContacts();
                        observeRecentContactDeleted2();

                        if (callback != null) {
                            callback.onSuccess(param);
                        }
                        for (RequestCallback<LoginInfo> item : pendingCallbacks) {
                            if (item != null) {
                                item.onSuccess(param);
                            }
                        }

                        //相关推送设置
                        PushSetting pushSetting = UserManager.getInstance().getUser().getPush();
                        // Remote push and in-app notification both follow the user's isImOn flag;
                        // a missing PushSetting turns both off.
                        NIMClient.getService(MixPushService.class).enable(pushSetting != null && pushSetting.isImOn());
                        NIMClient.toggleNotification(pushSetting != null && pushSetting.isImOn());
                        // loggedIn becomes true only after all callbacks have run, so a callback
                        // that calls isLoggedIn still sees false.
                        pendingCallbacks.clear();
                        loggedIn = true;
                        loggingIn = false;


                        // Only obtains the AccountManager singleton; its result is not used here.
                        AccountManager.getInstance();

                        UserInfoCache.getInstance().load();

                    }


                    // Passes the IM failure code through unchanged; loggedIn keeps its previous
                    // value.
                    @Override
                    public void onFailed(int code) {
                        if (callback != null) {
                            callback.onFailed(code);
                        }
                        for (RequestCallback<LoginInfo> item : pendingCallbacks) {
                            if (item != null) {
                                item.onFailed(code);
                            }
                        }
                        pendingCallbacks.clear();
                        loggingIn = false;
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (callback != null) {
                            callback.onException(exception);
                        }
                        for (RequestCallback<LoginInfo> item : pendingCallbacks) {
                            if (item != null) {
                                item.onException(exception);
                            }
                        }
                        pendingCallbacks.clear();
                        loggingIn = false;
                    }

                });

    }

    /**
     * Asks the app API for IM credentials using the app user's token. On success it stores them in
     * memory and in preferences, then logs in with the callback held in pendingCallback. On error
     * it fails that callback and every queued one with the original throwable.
     */
    private void fetchNimToken() {

        HttpManager.getInstance().getApiManagerProxy().getNIMToken(UserManager.getInstance().getUserToken()).subscribe(new BaseSubscriber<BaseResult<NIMToken>>() {
            @Override
            public void onError(Throwable e) {
                // The base subscriber gets an IgnoreException instead of e. The real error goes to
                // the log and to the callbacks below.
                super.onError(new IgnoreException());
                Logger.debug("nim", e.toString());
                // Reads and clears the stored callback, as onNext does, so it is answered only
                // once, here through onException.
                RequestCallback<LoginInfo> callback = pendingCallback;
                pendingCallback = null;
                if (callback != null) {
                    callback.onException(e);
                }
                for (RequestCallback<LoginInfo> item : pendingCallbacks) {
                    if (item != null) {
                        item.onException(e);
                    }
                }
                pendingCallbacks.clear();
                loggingIn = false;
            }

            @Override
            public void onNext(BaseResult<NIMToken> nimTokenBaseResult) {
                Logger.debug("nim", nimTokenBaseResult.getData().getToken());
                account = nimTokenBaseResult.getData().getAccid();
                token = nimTokenBaseResult.getData().getToken();
                // Storage keys use the current app user id.
                userId = UserManager.getInstance().getUserId();
                // Persists the new pair under nim_account_<userId> and nim_token_<userId> before
                // the login request starts.
                saveCredentials();

                // Uses the callback that login2 stored, then clears it so it runs only once.
                RequestCallback<LoginInfo> callback = pendingCallback;
                pendingCallback = null;
                doLogin(callback);
            }
        });
    }

    /**
     * Reads the account and token stored for the current app user id; a missing key gives an empty
     * string, which makes startLogin fetch new credentials. It also updates userId, so later saves
     * and clears use this user's keys.
     */
    private void loadCredentials() {
        Preferences mPreferences = PreferencesFactory.createPreferences("xuangshangbei");
        userId = UserManager.getInstance().getUserId();
        mPreferences.openChain();
        this.account = mPreferences.getString("nim_account_" + userId, "");
        this.token = mPreferences.getString("nim_token_" + userId, "");
        mPreferences.commitChain();
    }

    /**
     * Chooses credentials from memory first, then preferences, then the API. Example: after a
     * restart the account is empty; if preferences hold nim_account_42 for user 42, that pair is
     * used for the login, otherwise fetchNimToken runs. It passes on whatever pendingCallback
     * holds, which may be null.
     */
    private void startLogin() {
        loggingIn = true;
        if (StringUtils2.isEmpty(account)) {
            loadCredentials();
        }
        if (StringUtils2.isEmpty(account)) {
            fetchNimToken();
        } else {
            doLogin(pendingCallback);
        }
    }

    /**
     * Writes both keys in one chained commit under the userId set by the last load or fetch.
     */
    private void saveCredentials() {
        PreferencesFactory.createPreferences("xuangshangbei")
                .openChain().chainPutString("nim_account_" + userId, account).chainPutString("nim_token_" + userId, token).commitChain();
    }

    /**
     * Blanks the in-memory pair and the stored keys of the last userId, so the next login has to
     * fetch a new token from the API.
     */
    private void clearCredentials() {

        this.account = "";
        this.token = "";
        PreferencesFactory.createPreferences("xuangshangbei")
                .openChain().chainPutString("nim_account_" + userId, "")
                .chainPutString("nim_token_" + userId, "").commitChain();
    }

    /**
     * Marks the session as logged out and empties the cached contact list in place, so listeners
     * that hold the list now see it empty. It then logs out of the IM service and clears the
     * credentials.
     */
    private void logout2() {
        loggedIn = false;
        if (recentContacts != null) {
            recentContacts.clear();
        }
        NIMClient.getService(AuthService.class).logout();
        logoutNim();
    }

    private void logoutNim() {
        NIMClient.getService(AuthService.class).logout();
        clearCredentials();
    }

    /**
     * Calls listeners in registration order, on the calling thread, with the shared list.
     */
    private void notifyChatListeners() {
        if (!ListUtils.isEmpty(chatListeners)) {
            for (ChatListener listener : chatListeners) {
                listener.onRecentContactsChanged(recentContacts);
            }
        }
    }

    /**
     * Queries the full recent-contact list only when none is cached. It then registers a new
     * update observer, first removing the one left from an earlier login.
     */
    private void observeRecentContacts() {
        // query recent message
        if (recentContacts == null || recentContacts.isEmpty()) {
            NIMClient.getService(MsgService.class).queryRecentContacts()
                    .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

                        @Override
                        public void onResult(int code, List<RecentContact> result, Throwable exception) {
                            Logger.debug("nim", "getRecentContacts,code=" + code + ",contacts_count=" + (result == null ? 0 : result.size()));
                            // A null or empty result leaves the current list unchanged and does
                            // not notify the listeners.
                            if (!ListUtils.isEmpty(result)) {
                                // Replaces the list with a new object; a listener that kept the
                                // old reference sees the new data only through this notification.
                                recentContacts = new ArrayList<>();
                                recentContacts.addAll(result);
                                notifyChatListeners();
                            }

                        }

                    });
        }

        // observe recent message
        Observer<List<RecentContact>> observerMessages = new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> maps) {
                Logger.debug("nim", "getMessageList");
                List<RecentContact> newRecentParam = new ArrayList<>();
                for (RecentContact param : maps) {

                    if (recentContacts == null) {
                        recentContacts = new ArrayList<>();
                    }
                    if (recentContacts.size() == 0) {
                        recentContacts.add(param);
                    } else {
                        boolean isExist = true;
                        for (int i = 0; i < recentContacts.size(); i++) {
                            if (param.getContactId().equals(recentContacts.get(i).getContactId())) {
                                recentContacts.set(i, param);
                                isExist = false;
                                break;
                            }
                        }
                        if (isExist) {
                            newRecentParam.add(param);
                        }
                    }
                }
                // New contacts are added only after the whole batch is scanned, and the listeners
                // are notified once per batch.
                recentContacts.addAll(newRecentParam);
                notifyChatListeners();
            }
        };

        if (recentContactObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
        }
        recentContactObserver = observerMessages;
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observerMessages, true);
    }


    /**
     * Registers the delete observer, replacing any observer from an earlier login. Each deletion
     * removes the first cached entry with the same contact id. It then tells every session
     * listener, even when no entry was removed.
     */
    private void observeRecentContactDeleted2() {
        // 监听最近联系人的删除操作
        Observer<RecentContact> deleteObserver = new Observer<RecentContact>() {
            @Override
            public void onEvent(RecentContact recent) {
                if (!ListUtils.isEmpty(recentContacts)) {
                    for (Iterator<RecentContact> iterator = recentContacts.iterator(); iterator.hasNext(); ) {
                        RecentContact param = iterator.next();
                        if (param.getContactId().equals(recent.getContactId())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                if (!ListUtils.isEmpty(sessionListeners)) {
                    for (Iterator<SessionListener> iterator = sessionListeners.iterator(); iterator.hasNext(); ) {
                        SessionListener listener = iterator.next();
                        listener.onRecentContactDeleted(recent);
                    }
                }
            }
        };
        if (recentContactDeleteObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(recentContactDeleteObserver, false);
        }
        recentContactDeleteObserver = deleteObserver;
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(deleteObserver, true);
    }


    /**
     * Public login entry. While a login is running the callback is queued. Otherwise a login
     * starts: through a token fetch when no account is in memory, with the callback kept in
     * pendingCallback, or directly with the current credentials. Unlike startLogin, it does not
     * read stored preferences. A null callback is accepted and skipped when outcomes are
     * delivered.
     */
    public void login2(RequestCallback<LoginInfo> callback) {
        if (loggingIn) {
            pendingCallbacks.add(callback);
        } else {
            loggingIn = true;
            if (StringUtils2.isEmpty(this.account)) {
                this.pendingCallback = callback;
                fetchNimToken();
            } else {
                doLogin(callback);
            }
        }
    }

    public void addSessionListener(SessionListener listener) {
        if (listener != null) {
            sessionListeners.add(listener);
        }
    }

    public void removeSessionListener(SessionListener listener) {
        if (listener != null) {
            sessionListeners.remove(listener);
        }
    }

    /**
     * Does not check for duplicates. A non-empty cached list is delivered to the new listener at
     * once.
     */
    public void addChatListener(ChatListener listener) {
        if (listener != null) {
            chatListeners.add(listener);
            if (!ListUtils.isEmpty(recentContacts)) {
                listener.onRecentContactsChanged(recentContacts);
            }
        }
    }

    /**
     * Adds the listener only if it is absent, and does not deliver the cached list as
     * addChatListener does.
     */
    public void addChatListenerOnce(ChatListener listener) {
        if (listener != null && !chatListeners.contains(listener)) {
            chatListeners.add(listener);
        }
    }

    public void removeChatListener(ChatListener listener) {
        if (listener != null) {
            chatListeners.remove(listener);
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean hasChatListener(ChatListener listener) {
        return chatListeners.contains(listener);
    }

    /**
     * Runs on the main thread for each LoginEvent: an app login starts startLogin, and an app
     * logout runs logout2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final LoginEvent event) {
        if (event.mHasLogin) {
            ensureLogin();
        } else {
            logout2();
        }
    }

    /**
     * Maps an app user id to an IM account through EmojiStringCache or, when the cache has none,
     * through the getUserAccidV2 API, whose answer is cached. It then starts ChatActivity with
     * that account in the identify extra. When not logged in, the same steps run in a login2
     * success callback, and a login failure or exception shows an error toast on the UI thread.
     */
    public void openChatById(final BaseActivity activity, final int userId) {
        if (!loggedIn) {
            login2(new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo param) {
                    String accid = EmojiStringCache.getInstance().get(userId);
                    if (!StringUtils2.isEmpty(accid)) {
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.putExtra("identify", accid);
                        activity.startActivity(intent);
                    } else {
                        // The subscriber is tied to the activity's lifecycle; its onError only
                        // defers to the base class, so no chat opens when the lookup fails.
                        HttpManager.getInstance().getApiManagerProxy().getUserAccidV2(userId, null).subscribe(new LifecycleSubscriber<BaseResult<NIMToken>>(activity) {
                            @Override
                            public void onNext(BaseResult<NIMToken> nimTokenBaseResult) {
                                super.onNext(nimTokenBaseResult);
                                EmojiStringCache.getInstance().put(userId, nimTokenBaseResult.getData().getAccid());
                                Intent intent = new Intent(activity, ChatActivity.class);
                                intent.putExtra("identify", nimTokenBaseResult.getData().getAccid());
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int code) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(activity, "网络错误，请重试");
                        }
                    });
                }

                @Override
                public void onException(final Throwable exception) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(activity, "网络错误，请重试");
                        }
                    });
                }
            });
        } else {
            String accid = EmojiStringCache.getInstance().get(userId);
            if (!StringUtils2.isEmpty(accid)) {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("identify", accid);
                activity.startActivity(intent);
            } else {
                HttpManager.getInstance().getApiManagerProxy().getUserAccidV2(userId, null).subscribe(new LifecycleSubscriber<BaseResult<NIMToken>>(activity) {
                    @Override
                    public void onNext(BaseResult<NIMToken> nimTokenBaseResult) {
                        super.onNext(nimTokenBaseResult);
                        EmojiStringCache.getInstance().put(userId, nimTokenBaseResult.getData().getAccid());
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.putExtra("identify", nimTokenBaseResult.getData().getAccid());
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
            }
        }
    }

    /**
     * Opens ChatActivity straight from an IM account and logs in first when needed. An accid equal
     * to the user's own account shows a toast instead. Only the logged-in branch skips an empty
     * accid; the login branch calls accid.equals, so accid must not be null there.
     */
    public void openChatByAccid(final BaseActivity activity, final String accid) {
        if (!loggedIn) {
            login2(new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo param) {
                    // Compares against account, which the login has just made current.
                    if (accid.equals(account)) {
                        UiUtils.showToast(EvroLio.application, "无法自言自语哦~");
                    } else {
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.putExtra("identify", accid);
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onFailed(int code) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(activity, "网络错误，请重试");
                        }
                    });
                }

                @Override
                public void onException(final Throwable exception) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(activity, "网络错误，请重试");
                        }
                    });
                }
            });
        } else {
            if (!StringUtils2.isEmpty(accid)) {
                if (accid.equals(this.account)) {
                    UiUtils.showToast(EvroLio.application, "无法自言自语哦~");
                } else {
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("identify", accid);
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Sets the credentials in memory only, without saving them. A later login2 or startLogin uses
     * them directly instead of fetching new ones, unless the account is empty.
     */
    public void setAccount(final String account, final String token) {
        this.account = account;
        this.token = token;
    }

    /**
     * Public wrapper over startLogin, also reached through onMessage. It takes no callback, so the
     * outcome reaches only callbacks that are already queued or stored.
     */
    public void ensureLogin() {
        startLogin();
    }

}
