/*
 * Runs four refund actions against the API: edit, reject, request intervention and submit. Each
 * shows a loading indicator and sends the user token through HttpManager's proxy. It subscribes
 * with a LifecycleSubscriber tied to the view's activity. Success and error both call the
 * superclass handler first and then dismiss the loading indicator. On success, edit tells the
 * view; reject and intervention show a toast, post an event and finish the screen; submit posts an
 * event and passes back the new refund number.
 */
package com.evrolio.android.module.refund.presenter;

import com.evrolio.android.R;
import com.evrolio.android.event.order.refund.ApplyInterveneEvent;
import com.evrolio.android.event.order.refund.ApplyRefundEvent;
import com.evrolio.android.event.order.refund.DisagreeRefundEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.module.refund.view.RefundActionContract;
import com.evrolio.android.mvp.refund.RefundEditView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.RefundNoWrapper;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;

import org.greenrobot.eventbus.EventBus;

public class RefundActionPresenter implements RefundActionContract {

    private RefundEditView view;

    public RefundActionPresenter(RefundEditView view) {
        this.view = view;
    }

    @Override
    public void editRefund(Double refundMoney, String refundReason, String refundDesc, String refundPhotos, long refundId) {
        view.showLoading();
        HttpManager.getInstance().getApiManagerProxy().editRefund(refundMoney, refundReason, refundDesc, refundPhotos, refundId, UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult>(view.getBaseActivity()){

            @Override
            public void onNext(BaseResult baseResult) {
                super.onNext(baseResult);
                view.dismissLoading();
                view.editRefundSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
            }
        });
    }

    @Override
    public void disagreeRefund(String refundNo, String disagreeReason, long refundId) {
        view.showLoading();
        HttpManager.getInstance().getApiManagerProxy().disagreeRefund(refundNo, disagreeReason, refundId, UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult>(view.getBaseActivity()){

            @Override
            public void onNext(BaseResult baseResult) {
                super.onNext(baseResult);
                // The toast and dismissal come before the event is posted and the screen finishes.
                view.showToast(R.string.disagree_refund_success);
                view.dismissLoading();
                // Posted on the default EventBus before finish(), so the event goes out while this
                // screen is still open.
                EventBus.getDefault().post(new DisagreeRefundEvent());
                view.finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
            }
        });
    }

    @Override
    public void applyIntervene(String refundNo, String interveneReason, String interveneDesc, long refundId) {
        view.showLoading();
        HttpManager.getInstance().getApiManagerProxy().applyIntervene(refundNo, interveneReason, interveneDesc, refundId, UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult>(view.getBaseActivity()){

            @Override
            public void onNext(BaseResult baseResult) {
                super.onNext(baseResult);
                view.showToast(R.string.apply_intervene_success);
                view.dismissLoading();

                // Posted before the screen finishes, like the reject case.
                EventBus.getDefault().post(new ApplyInterveneEvent());
                view.finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
            }
        });
    }

    @Override
    public void commitRefund(String refundMoney, String refundReason, String reason, String refundPhotos, long orderId) {
        view.showLoading();
        // Text such as "12.5" becomes 12.5. Blank or non-numeric text throws NumberFormatException
        // here, after showLoading but before any request.
        double money = Double.valueOf(refundMoney);
        HttpManager.getInstance().getApiManagerProxy().commitRefund(money, refundReason, reason, refundPhotos, orderId, UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult<RefundNoWrapper>>(view.getBaseActivity()){

            @Override
            public void onNext(BaseResult<RefundNoWrapper> refundNoWrapperBaseResult) {
                super.onNext(refundNoWrapperBaseResult);
                view.dismissLoading();

                EventBus.getDefault().post(new ApplyRefundEvent());
                // The view gets the refund number from the response data.
                view.commitRefundSuccess(refundNoWrapperBaseResult.getData().getRefund_no());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
            }
        });
    }
}
