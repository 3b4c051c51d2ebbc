/*
 * Loads one refund's details by id and lets the buyer cancel it or agree to it. setRefundId must
 * run before loadRefundDetail or cancelRefund. The loaded RefundDetail is cached, and agreeRefund
 * takes the refund number from that cache, so it needs a successful load first. A successful
 * cancel or agree posts an event and reloads the details, so the page shows the new state.
 */
package com.evrolio.android.module.refund.presenter;

import com.evrolio.android.R;
import com.evrolio.android.event.order.refund.AgreeRefundEvent;
import com.evrolio.android.event.order.refund.CancelRefundEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.module.refund.view.RefundDetailContract;
import com.evrolio.android.mvp.refund.RefundDetailView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;

import org.greenrobot.eventbus.EventBus;

public class RefundDetailPresenter implements RefundDetailContract {
    private RefundDetailView view;
    /**
     * Null until the first successful load; a failed reload keeps the previous value.
     */
    private RefundDetail refundDetail;

    /**
     * Zero until setRefundId is called.
     */
    private long refundId;

    public RefundDetailPresenter(RefundDetailView v){
        this.view = v;
    }

    @Override
    public void loadRefundDetail() {
        // Uses page-level loading and result states, unlike the showLoading used by the actions.
        view.showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getRefundDetail(refundId, UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult<RefundDetail>>(view.getBaseActivity()){

            @Override
            public void onNext(BaseResult<RefundDetail> refundDetailBaseResult) {
                super.onNext(refundDetailBaseResult);
                // Success requires a non-null result whose isType() is true; anything else shows
                // the failure page.
                if(refundDetailBaseResult!=null&&refundDetailBaseResult.isType()){
                    view.showPageSuccess();
                    refundDetail = refundDetailBaseResult.getData();
                    view.bindData(refundDetail);
                }else{
                    view.showPageFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showPageFail();
            }
        });
    }

    @Override
    public void setRefundId(long refundId) {
        this.refundId = refundId;
    }

    @Override
    public void cancelRefund() {
        view.showLoading();
        HttpManager.getInstance().getApiManagerProxy().refundBuyerHandle(refundId, UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult>(view.getBaseActivity()){

            @Override
            public void onNext(BaseResult baseResult) {
                super.onNext(baseResult);
                view.showToast(R.string.cancel_refund_success);
                view.dismissLoading();
                EventBus.getDefault().post(new CancelRefundEvent());
                // Reloads so the page and the cached detail reflect the cancellation.
                loadRefundDetail();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Cancel failure shows its own toast, while agree failure only dismisses loading.
                view.showToast(R.string.cancel_refund_fail);
                view.dismissLoading();
            }
        });
    }

    @Override
    public void agreeRefund() {
        view.showLoading();
        // Sends the refund number from the cached detail instead of refundId, and fails if no
        // detail has loaded.
        HttpManager.getInstance().getApiManagerProxy().agreeRefund(refundDetail.getRefund().getRefund_no(), UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult>(view.getBaseActivity()){

            @Override
            public void onNext(BaseResult baseResult) {
                super.onNext(baseResult);
                view.dismissLoading();
                view.showToast(R.string.agree_refund_success);

                EventBus.getDefault().post(new AgreeRefundEvent());
                loadRefundDetail();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
            }
        });
    }

    @Override
    public RefundDetail getRefundDetail() {
        // Returns the cached detail, which may be null or stale.
        return refundDetail;
    }
}
