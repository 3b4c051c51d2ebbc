/*
 * Fetches the user's zhima verified state with the current token, keeps it and binds it to the
 * view. The page switches between loading, success and failure states. retry may be called
 * repeatedly, and each successful call replaces the stored result.
 */
package com.evrolio.android.presenter.verify.impl;

import com.evrolio.android.manager.UserManager;
import com.evrolio.android.verify.view2.ZhimaVerifiedView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.ZhimaVerfiedResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.verify.view.VerifyRetryView;

public class ZhimaVerifiedPresenter implements VerifyRetryView {

    private ZhimaVerifiedView view;

    private ZhimaVerfiedResult verifiedResult;

    public ZhimaVerifiedPresenter(ZhimaVerifiedView view) {
        this.view = view;
    }

    @Override
    public void retry() {
        view.showPageLoading();
        HttpManager.getInstance().getApiManagerProxy()
                .getZhimaVerifiedState(UserManager.getInstance().getUserToken(), null)
                .subscribe(new LifecycleSubscriber<BaseResult<ZhimaVerfiedResult>>(view.getBaseActivity()) {
                    @Override
                    public void onNext(BaseResult<ZhimaVerfiedResult> result) {
                        super.onNext(result);
                        // The result is stored before binding, and the page is marked successful
                        // only after binding.
                        verifiedResult = result.getData();
                        view.bindData(verifiedResult);
                        view.showPageSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure, any earlier result stays stored.
                        view.showPageFail();
                    }
                });
    }
}
