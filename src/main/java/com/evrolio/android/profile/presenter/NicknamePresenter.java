/*
 * Sends a string as the user's new nickname through the user-data update call, and shows a loading
 * dialog while the request runs.
 */
package com.evrolio.android.profile.presenter;

import com.google.gson.JsonObject;
import com.evrolio.android.ui.verify.view.ImageUploadView;
import com.evrolio.android.mvp.user.UpdateSuccessView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;

public class NicknamePresenter  implements ImageUploadView{
    private UpdateSuccessView view;
    public NicknamePresenter(UpdateSuccessView v){
        this.view = v;
    }
    @Override
    public void showUploadResult(String key) {
        view.showLoading();
        JsonObject userParams = new JsonObject();
        // The key argument becomes the nickname value exactly as given; it is not trimmed or
        // validated here.
        userParams.addProperty("nickname", key);
        HttpManager.getInstance().getApiManagerProxy().updateUserDataV2(userParams).subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
            public void handleResult(BaseResult baseResult) {
                super.onNext(baseResult);
                // Both view callbacks run for every delivered result, because isType() is not
                // consulted here.
                view.showSuccess();
                view.notifySuccess();
            }

            // dismissLoading is reached from onCompleted or onError, so the dialog closes whether
            // the request ends normally or fails.
            @Override
            public void onCompleted() {
                super.onCompleted();
                view.dismissLoading();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                view.dismissLoading();
            }

            @Override
            public void onNext(Object o) {
                handleResult((BaseResult) o);
            }
        });
    }
}
