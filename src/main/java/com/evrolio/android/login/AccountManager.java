/*
 * Singleton that runs the account lifecycle: sign-up, password login, logout and startup
 * auto-login, each built on Rx subscriptions to the API proxy. On a successful response it stores
 * the user in UserManager, turns the token's relative lifetimes into absolute epoch-millisecond
 * deadlines, posts LoginEvent on EventBus, sets the MAN analytics account and starts the NIM
 * login. Password login also binds the push account, and logout unbinds it before wiping
 * UserManager, the withdraw card cache and default preferences. autoLogin reloads stored user
 * data, then either fetches startup info directly or refreshes the token first, and exposes that
 * refresh through the public refreshingToken flag.
 */
package com.evrolio.android.login;

import android.app.Notification;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.event.message.MessageCountChangeEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.AppStartUpInfo;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Token;
import com.evrolio.android.network.result.UnReadNotificationCount;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.storage.WithdrawCardCache;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import rx.Observable;
import rx.Subscriber;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 账户管理类
 */

public class AccountManager {

    private boolean pendingLogin = false;
    /**
     * Set only through setLogoutByOtherDevice; nothing in this class resets it, so it keeps its
     * last value until a caller changes it.
     */
    private boolean logoutByOtherDevice = false;

    private Notification notification = null;
    private String pushTarget = "";
    /**
     * Stays null until autoLogin gets a startup-info response whose isAlive is true, so
     * getUnreadCount returns null before that.
     */
    private UnReadNotificationCount unreadCount = null;

    /**
     * Public so other code can see a refresh in flight; true from the moment autoLogin sends
     * refreshToken until that request's onNext or onError runs.
     */
    public boolean refreshingToken = false;

    private AccountManager(){}

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, which
     * gives lazy, once-only construction without locking.
     */
    private static class InstanceHolder{
        private static final AccountManager instance = new AccountManager();
    }

    public static AccountManager getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Persists UserManager's current state; both login paths call it after rewriting the token
     * deadlines, so the saved copy holds absolute times.
     */
    private void refreshSession() {
        UserManager.getInstance().save();
    }

    /**
     * Stored only for getNotification; nothing else in this class reads it.
     */
    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setPushTarget(String pushTarget) {
        this.pushTarget = pushTarget;
    }

    /**
     * Every Rx event is forwarded to the caller's subscriber, and onNext is forwarded before local
     * state changes. Unlike login, this path does not bind the push account. Here LoginEvent is
     * posted before refreshSession and the analytics update.
     */
    public void register(final String mobile, final String passwordMd5, final String requestType, final String checkCode,
                         final Subscriber<BaseResult<User>> subscriber) {
        HttpManager.getInstance().getApiManagerProxy()
                .registerV2(EvroLio.channel, mobile, passwordMd5, requestType, checkCode).subscribe(
                new BaseSubscriber<BaseResult<User>>() {
                    @Override
                    public void onNext(BaseResult<User> user) {
                        subscriber.onNext(user);
                        // A null result or one whose isType is false only reaches the caller; no
                        // local state is touched.
                        if (user != null && user.isType()) {
                            UserManager.getInstance().updateUser(user.getData());
                            Token token = UserManager.getInstance().getUser().getToken();
                            // The server sends lifetimes in seconds; for example 7200 becomes now
                            // + 7,200,000 ms. The token object held by UserManager is changed in
                            // place, and autoLogin later compares the value against
                            // currentTimeMillis.
                            token.setToken_expire_in(System.currentTimeMillis()+token.getToken_expire_in()*1000);
                            token.setRefresh_expire_in(System.currentTimeMillis()+token.getRefresh_expire_in()*1000);
                            EventBus.getDefault().post(new LoginEvent(true));
                            refreshSession();
                            MANServiceProvider.getService().getMANAnalytics().updateUserAccount(
                                    UserManager.getInstance().getMobile(),
                                    String.valueOf(UserManager.getInstance().getUserId()));
                            NimLoginManager.getInstance().login2(null);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }
                });
    }

    /**
     * Same flow as register, plus a push-account bind with timed retries. The caller's subscriber
     * gets onNext before any local state changes.
     */
    public void login(final String mobile, final String passwordMd5, final Subscriber<BaseResult<User>> subscriber) {
        HttpManager.getInstance().getApiManagerProxy()
                .loginV2(mobile, passwordMd5)
                .subscribe(new BaseSubscriber<BaseResult<User>>() {
                    @Override
                    public void onNext(BaseResult<User> user) {
                        subscriber.onNext(user);
                        if (user != null && user.isType()) {
                            UserManager.getInstance().updateUser(user.getData());
                            Token token = UserManager.getInstance().getUser().getToken();
                            token.setToken_expire_in(System.currentTimeMillis()+token.getToken_expire_in()*1000);
                            token.setRefresh_expire_in(System.currentTimeMillis()+token.getRefresh_expire_in()*1000);
                            refreshSession();
                            MANServiceProvider.getService().getMANAnalytics().updateUserAccount(
                                    UserManager.getInstance().getMobile(),
                                    String.valueOf(UserManager.getInstance().getUserId()));
                            EventBus.getDefault().post(new LoginEvent(true));
                            final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
                            final CommonCallback callback = new CommonCallback() {

                                // Retry state lives on this one callback instance, and every retry
                                // passes the same instance through self, so the count is shared
                                // across attempts. The check runs before the increment, so
                                // failures at counts 0 through 5 each schedule a retry 30 seconds
                                // later: six retries, seven attempts in all.
                                private int retryCount = 0;
                                private final int maxRetries = 5;
                                // Needed because inside the anonymous SimpleSubscriber below, this
                                // would refer to the subscriber rather than the callback.
                                private final CommonCallback self = this;

                                @Override
                                public void onSuccess(String pushTarget) {
                                    Logger.debug("push", "bindAccount success");
                                }

                                @Override
                                public void onFailed(String err, String errDesc) {
                                    Logger.debug("push", "bindAccount failed:retry");
                                    if (retryCount <= maxRetries){
                                        retryCount += 1;
                                        Observable.timer(30, TimeUnit.SECONDS).subscribe(new SimpleSubscriber<Long>(){
                                            @Override
                                            public void onNext(Long aLong) {
                                                // The account is read again from UserManager when
                                                // the retry fires, not taken from the login
                                                // response. No rebind happens once logged out.
                                                if (!UserManager.getInstance().isLoggedIn()) {
                                                    return;
                                                }
                                                cloudPushService.bindAccount(UserManager.getInstance().getUser().getAlipush().getAccount(),
                                                        self);
                                            }
                                        });
                                    }
                                }
                            };
                            // The first attempt takes the account from the login response; only
                            // the retries read it back from UserManager.
                            cloudPushService.bindAccount(user.getData().getAlipush().getAccount(),
                                    callback);
                            NimLoginManager.getInstance().login2(null);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }
                });
    }

    /**
     * With serverLogout true and a usable token (neither empty nor the "null_token" marker), the
     * server call is made and the method returns early, and clearing happens in its callbacks. In
     * every other case the session is cleared at once, without contacting the server.
     */
    public void logout(boolean serverLogout) {
        if (serverLogout){
            if(!StringUtils2.isEmpty(UserManager.getInstance().getUserToken()) && !"null_token".equals(UserManager.getInstance().getUserToken())){
                // The request reads the token when it runs on the io thread, so the local data is
                // cleared only once the server has answered, either way.
                HttpManager.getInstance().getApiManagerProxy().logoutV2().subscribe(new BaseSubscriber<BaseResult>(){
                    @Override
                    public void onCompleted() {
                        clearSession();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handler receives an IgnoreException in place of the real error,
                        // and clearSession still runs, so a failed server logout still logs the
                        // user out locally.
                        super.onError(new IgnoreException());
                        clearSession();
                    }
                });
                return;
            }
        }
        clearSession();
    }

    /**
     * The push unbind is only started here and finishes asynchronously, while the local reset,
     * LoginEvent(false), the blank analytics account and the cache clears happen right away.
     * Retries mirror the bind logic in login: at most six, 30 seconds apart.
     */
    private void clearSession() {
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        CommonCallback callback = new CommonCallback() {

            private int retryCount = 0;
            private final int maxRetries = 5;
            private final CommonCallback self = this;

            @Override
            public void onSuccess(String pushTarget) {
                Logger.debug("push", "unbindAccount success");
            }

            @Override
            public void onFailed(String err, String errDesc) {
                Logger.debug("push", "unbindAccount failed:retry");
                if (retryCount <= maxRetries){
                    retryCount += 1;
                    Observable.timer(30, TimeUnit.SECONDS).subscribe(new SimpleSubscriber<Long>(){
                        @Override
                        public void onNext(Long aLong) {
                            // If a user has logged in again during the 30-second wait, the retry
                            // is dropped; an unbind then would remove the binding the new login
                            // made.
                            if (UserManager.getInstance().isLoggedIn()) {
                                return;
                            }
                            cloudPushService.unbindAccount(self);
                        }
                    });
                }
            }
        };
        cloudPushService.unbindAccount(callback);
        UserManager.getInstance().reset();
        EventBus.getDefault().post(new LoginEvent(false));
        MANServiceProvider.getService().getMANAnalytics().updateUserAccount("","");
        WithdrawCardCache.getInstance().clear();
        PreferencesFactory.createDefaultPreferences().clear();
    }

    /**
     * Reloads persisted user data before the checks, because clearUserData actually calls
     * UserManager.load. With no stored user, an empty token or the "null_token" marker, it does
     * nothing else and posts no event.
     */
    public void autoLogin() {
        clearUserData();
        if (UserManager.getInstance().getUser() != null
                && !StringUtils2.isEmpty(UserManager.getInstance().getUserToken())
                && !"null_token".equals(UserManager.getInstance().getUserToken())) {
            // The stored value is already an absolute deadline, and 24*60*60*1000 = 86,400,000 ms.
            // A deadline 30 hours away goes straight to startup info; one 20 hours away, or one
            // already past, takes the refresh branch.
            if(UserManager.getInstance().getUser().getToken().getToken_expire_in() > (System.currentTimeMillis()+24*60*60*1000)){//token 剩余有效期超过一天时直接获取启动信息，否则先刷新 token
                MANServiceProvider.getService().getMANAnalytics().updateUserAccount(
                        UserManager.getInstance().getMobile(),
                        String.valueOf(UserManager.getInstance().getUserId()));
                HttpManager.getInstance().getApiManagerProxy().getAppStartUpInfo().subscribe(new BaseSubscriber<BaseResult<AppStartUpInfo>>() {
                    @Override
                    public void onNext(BaseResult<AppStartUpInfo> appStartUpInfoBaseResult) {
                        super.onNext(appStartUpInfoBaseResult);
                        AppStartUpInfo appStartUpInfo = appStartUpInfoBaseResult.getData();
                        // When the server reports the session is no longer alive, only UserManager
                        // is reset and LoginEvent(false) posted. Unlike clearSession, push stays
                        // bound and the caches and preferences are kept.
                        if(appStartUpInfo.isAlive()){
                            NimLoginManager.getInstance().setAccount(appStartUpInfo.getIm().getAccid(), appStartUpInfo.getIm().getToken());
                            NimLoginManager.getInstance().login2(null);
                            // Kept for getUnreadCount, while the event carries the system and
                            // spread counts from the same stats object.
                            unreadCount = appStartUpInfo.getUnread_stats();
                            EventBus.getDefault().post(new MessageCountChangeEvent(appStartUpInfo.getUnread_stats().getSystem_num(),
                                    appStartUpInfo.getUnread_stats().getSpread_num()));
                        }else{
                            UserManager.getInstance().reset();
                            EventBus.getDefault().post(new LoginEvent(false));
                        }
                    }
                });
            }else{
                // Raised before the request is sent. It is lowered in both onNext and onError;
                // onCompleted is not overridden.
                refreshingToken = true;
                HttpManager.getInstance().getApiManagerProxy().refreshToken(UserManager.getInstance().getRefreshToken()).subscribe(
                        new BaseSubscriber<BaseResult<Token>>() {
                            @Override
                            public void onNext(BaseResult<Token> tokenResult) {
                                super.onNext(tokenResult);
                                refreshingToken = false;
                                Token token = tokenResult.getData();
                                // A response without a user token counts as a failed refresh and
                                // logs the user out locally. On success the new token's lifetimes
                                // are converted the same way as at login before saveToken stores
                                // them.
                                if(!StringUtils2.isEmpty(token.getUser_token())){
                                    token.setToken_expire_in(System.currentTimeMillis()+token.getToken_expire_in()*1000);
                                    token.setRefresh_expire_in(System.currentTimeMillis()+token.getRefresh_expire_in()*1000);
                                    UserManager.getInstance().saveToken(token);
                                    // LoginEvent(true) goes out before startup info is fetched, so
                                    // listeners can receive a LoginEvent(false) right after it if
                                    // that response says the session is not alive.
                                    EventBus.getDefault().post(new LoginEvent(true));
                                    MANServiceProvider.getService().getMANAnalytics().updateUserAccount(
                                            UserManager.getInstance().getMobile(),
                                            String.valueOf(UserManager.getInstance().getUserId()));
                                    HttpManager.getInstance().getApiManagerProxy().getAppStartUpInfo().subscribe(new BaseSubscriber<BaseResult<AppStartUpInfo>>() {
                                        @Override
                                        public void onNext(BaseResult<AppStartUpInfo> appStartUpInfoBaseResult) {
                                            super.onNext(appStartUpInfoBaseResult);
                                            AppStartUpInfo appStartUpInfo = appStartUpInfoBaseResult.getData();
                                            if(appStartUpInfo.isAlive()){
                                                NimLoginManager.getInstance().setAccount(appStartUpInfo.getIm().getAccid(), appStartUpInfo.getIm().getToken());
                                                NimLoginManager.getInstance().login2(null);
                                                unreadCount = appStartUpInfo.getUnread_stats();
                                                EventBus.getDefault().post(new MessageCountChangeEvent(appStartUpInfo.getUnread_stats().getSystem_num(),
                                                        appStartUpInfo.getUnread_stats().getSpread_num()));
                                            }else{
                                                UserManager.getInstance().reset();
                                                EventBus.getDefault().post(new LoginEvent(false));
                                            }
                                        }
                                    });
                                }else{
                                    UserManager.getInstance().reset();
                                    EventBus.getDefault().post(new LoginEvent(false));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // For an ApiException no event is posted at all, and the loaded
                                // user data is left as it is.
                                super.onError(new IgnoreException());
                                refreshingToken = false;
                                //非接口返回的错误（如网络异常）且本地仍为登录状态时，保持登录状态
                                if(!(e instanceof ApiException) && UserManager.getInstance().isLoggedIn()){
                                    EventBus.getDefault().post(new LoginEvent(true));
                                    MANServiceProvider.getService().getMANAnalytics().updateUserAccount(
                                            UserManager.getInstance().getMobile(),
                                            String.valueOf(UserManager.getInstance().getUserId()));
                                }
                            }
                        });
            }
        }

    }

    /**
     * Also logs the new value under the "LoginByOthersNotifyActivity" tag.
     */
    public void setLogoutByOtherDevice(boolean logoutByOtherDevice) {
        this.logoutByOtherDevice = logoutByOtherDevice;
        Logger.debug("LoginByOthersNotifyActivity", "mIsLogoutByOtherDevice = " + this.logoutByOtherDevice);
    }

    /**
     * The name notwithstanding, this reloads stored data through UserManager.load, and autoLogin
     * depends on that before reading the user.
     */
    public void clearUserData() {
        UserManager.getInstance().load();
    }

    public boolean isLogoutByOtherDevice() {
        return logoutByOtherDevice;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getPushTarget() {
        return pushTarget;
    }

    /**
     * Returns the object as stored, and null until autoLogin has received a live startup response.
     */
    public UnReadNotificationCount getUnreadCount() {
        return unreadCount;
    }

}
