/*
 * Fetches the user's push settings from the server, keeps them in pushSetting and in UserManager,
 * and sends changes back. The three enabled checks read pushSetting and return false until a load
 * succeeds. A change is applied locally only after the server accepts it, and only an IM change is
 * saved to UserManager and passed on to the NIM push and notification switches.
 */
package com.evrolio.android.setting.push;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.detail.ServiceDetailView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.PushSetting;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.module.date.view.DatePickerListener;
import com.evrolio.android.util.Logger;

/**
 * Loads and updates the push settings. updateSettings gets
 * the system, spread and IM values. The three boolean getters report whether each switch is on.
 */
public class PushSettingPresenter implements DatePickerListener {
    /**
     * This field is null until loadSettings succeeds; updateSettings then mutates this same object
     * after each successful request.
     */
    private PushSetting pushSetting;
    private ServiceDetailView view;

    public PushSettingPresenter(ServiceDetailView view) {
        this.view = view;
    }

    @Override
    public void loadSettings() {
        // Uses the page-level loading state, while updateSettings uses the lighter showLoading and
        // dismissLoading pair.
        view.showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getPushSettings(UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<PushSetting>>(view.getBaseActivity()) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showPageFail();
                    }

                    @Override
                    public void onNext(BaseResult<PushSetting> pushSettingBaseResult) {
                        super.onNext(pushSettingBaseResult);
                        view.showPageSuccess();
                        // Assigned before view.bindData() so the enabled checks return the fresh
                        // values if the view reads them while binding.
                        pushSetting = pushSettingBaseResult.getData();
                        view.bindData();
                        UserManager.getInstance().savePushSetting(pushSettingBaseResult.getData());
                    }
                });
    }


    @Override
    public void updateSettings(Integer system, Integer spread, Integer im) {
        view.showLoading();
        HttpManager.getInstance().getApiManagerProxy().setPushSettings(system, spread, im, UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult>(view.getBaseActivity()) {
                    @Override
                    public void onError(Throwable e) {
                        // The request failed, so pushSetting is left untouched and bindData is
                        // called with the old settings still in place.
                        super.onError(e);
                        view.dismissLoading();
                        view.bindData();
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        super.onNext(baseResult);
                        view.dismissLoading();
                        // Requires an earlier successful loadSettings(), since pushSetting is used here
                        // without a null check.
                        if (system != null) {
                            pushSetting.setSystem(system);
                        }
                        // As with system, a null argument leaves that field alone; for example,
                        // updateSettings(null, 1, null) changes only spread and skips the IM block
                        // below.
                        if (spread != null) {
                            pushSetting.setSpread(spread);
                        }
                        // Only an IM change is saved to UserManager and forwarded to NIM, so a
                        // system or spread change updates pushSetting in memory but not the cached
                        // copy.
                        if (im != null) {
                            pushSetting.setIm(im);
                            // 保存pushSetting
                            UserManager.getInstance().savePushSetting(pushSetting);
                            // 开启关闭推送
                            NIMClient.getService(MixPushService.class).enable(pushSetting.isImOn()).setCallback(new RequestCallback<Void>() {
                                // The callback only logs the outcome; a failed NIM switch does not
                                // roll back pushSetting or the saved copy.
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Logger.debug("nim_push", "onSuccess");
                                }

                                @Override
                                public void onFailed(int i) {
                                    Logger.debug("nim_push", "onFailed:" + i);
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    Logger.debug("nim_push", "onException:" + throwable.getMessage());

                                }
                            });
                            // 开启关闭通知
                            NIMClient.toggleNotification(pushSetting.isImOn());
                        }
                        // Runs on every successful response, even when all three arguments were
                        // null.
                        view.bindData();
                    }
                });
    }

    @Override
    public boolean isSystemMessageEnabled() {
        // Null-safe, like the two checks below: before a successful load, each switch reads as
        // off.
        return pushSetting != null && pushSetting.isSystemOn();
    }

    @Override
    public boolean isActivityMessageEnabled() {
        return pushSetting != null && pushSetting.isSpreadOn();
    }

    @Override
    public boolean isImMessageEnabled() {
        return pushSetting != null && pushSetting.isImOn();
    }


}
