/*
 * Fetches the list of age group labels for the view and saves a chosen value as the user's
 * birthday. Both requests go through LifecycleSubscriber. Each anonymous subscriber routes onNext
 * to its own handleResult, which casts the raw item to BaseResult and acts only when isType()
 * reports success.
 */
package com.evrolio.android.profile.presenter;

import com.google.gson.JsonObject;
import com.evrolio.android.mvp.user.UserTagView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.AgeGroup;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;

import java.util.List;

public class AgeGroupPresenter {
    private UserTagView view;
    private List<String> ageGroups;

    public AgeGroupPresenter(UserTagView v) {
        this.view = v;
    }

    public void loadAgeGroups() {
        view.showPageLoading();
        // The page starts as loading. It then shows success with bound data when isType() holds,
        // or failure on a false isType() or a stream error. A null result leaves the page loading.
        HttpManager.getInstance().getApiManagerProxy().getAgeGroup().subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
            public void handleResult(BaseResult<AgeGroup> baseResult) {
                super.onNext(baseResult);
                if (baseResult != null && baseResult.isType()) {
                    ageGroups = baseResult.getData().getAge_group();
                    view.bindData(ageGroups);
                    view.showPageSuccess();
                } else if (baseResult != null) {
                    view.showPageFail();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                view.showPageFail();
            }

            @Override
            public void onNext(Object o) {
                handleResult((BaseResult) o);
            }
        });
    }

    public void updateBirthday(final String age) {
        view.showLoading();
        JsonObject userParams = new JsonObject();
        // The age string is sent unchanged under the "birthday" key, and the same string goes back
        // to updateAgeSuccess on success.
        userParams.addProperty("birthday", age);
        HttpManager.getInstance().getApiManagerProxy().updateUserDataV2(userParams).subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
            public void handleResult(BaseResult baseResult) {
                super.onNext(baseResult);
                if (baseResult != null && baseResult.isType()) {
                    view.updateAgeSuccess(age);
                }
            }

            // The loading dialog closes on completion or on error, whatever isType() reported; a
            // false isType() only skips the success callback.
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
