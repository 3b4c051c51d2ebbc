/*
 * Calls the server's zhima endpoints with the current user's token. showNotice fetches an init
 * payload whose two fields getNoticeText later joins. hideNotice fetches a verified flag and a
 * score and passes both to the view. getNoticeText depends on a successful showNotice, because it
 * reads the stored payload.
 */
package com.evrolio.android.presenter.verify.impl;

import com.evrolio.android.manager.UserManager;
import com.evrolio.android.verify.view2.ZhimaScoreView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.VerifyZhimaUrl;
import com.evrolio.android.network.result.ZhimaxinyongScoreResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.verify.view.VerifyNoticeView;

import java.net.URLEncoder;

public class ZhimaPresenter implements VerifyNoticeView {

    private ZhimaScoreView view;
    /**
     * Null until showNotice succeeds.
     */
    private VerifyZhimaUrl zhimaUrl;

    public ZhimaPresenter(ZhimaScoreView view) {
        this.view = view;
    }

    @Override
    public void showNotice() {
        view.showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().zhimaScoreInit(UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<VerifyZhimaUrl>>(view.getBaseActivity()) {
                    @Override
                    public void onNext(BaseResult<VerifyZhimaUrl> result) {
                        super.onNext(result);
                        // The page is shown as loaded and the payload is stored before the view is
                        // notified, so the view can call getNoticeText from that callback.
                        view.showPageSuccess();
                        zhimaUrl = result.getData();
                        view.getZhimaScoreSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        view.showPageFail();
                    }
                });
    }



    @Override
    public void hideNotice() {
        HttpManager.getInstance().getApiManagerProxy()
                .getZhimaScore(UserManager.getInstance().getUserToken(), null)
                .subscribe(new LifecycleSubscriber<BaseResult<ZhimaxinyongScoreResult>>(view.getBaseActivity()) {
                    @Override
                    public void onNext(BaseResult<ZhimaxinyongScoreResult> result) {
                        super.onNext(result);

                        // Passes the verified flag and score straight from the response data.
                        view.queryZhimaXinyongSuccess(result.getData().isVerified(), result.getData().getScore());

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public String getNoticeText() {
        // Appends the URL-encoded verify_url to verify_native, which is left unchanged; encoding
        // follows form rules, so a value of a b/c becomes a+b%2Fc.
        return new StringBuffer().append(zhimaUrl.getVerify_native())
                .append(URLEncoder.encode(zhimaUrl.getVerify_url()))
                .toString();
    }
}
