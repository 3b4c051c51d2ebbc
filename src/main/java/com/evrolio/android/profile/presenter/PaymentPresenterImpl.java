/*
 * Runs a payment for an order. It loads the payment methods from DataCache or the server, picks a
 * method code and id, asks the server for payment parameters, and hands them to the Alipay SDK or
 * the WeChat SDK. paymentCode has to be set by showItemsLoading, showItemsSuccess or hideLoading
 * before setTimestamp sends it. setScore and showItemFail only store sourceType and sourceId,
 * which end up in the WeChat extData. Results reach the view through alipayResult or goToWeixin,
 * and a successful Alipay payment also posts PayEvent.
 */
package com.evrolio.android.profile.presenter;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evrolio.android.event.order.PayEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.home.PaymentView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.PayResult;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.network.result.WeiXinPay;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.verify.view.VerifyProgressView;
import com.evrolio.android.storage.DataCache;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

import java.util.List;
import java.util.Map;

public class PaymentPresenterImpl implements VerifyProgressView {

    private PaymentView view;
    // 273 selects the first entry of the payment list, anything else the second
    private int selectedPaymentType = 273;
    /**
     * Filled by showItemsLoading. showItemsSuccess and hideLoading index into it, so it must
     * already be loaded, and hideLoading needs at least two entries.
     */
    public List<Payment> payments;
    /**
     * Sent to the server by setTimestamp and echoed back to the view and in the WeChat extData.
     */
    private String paymentCode;
    private int paymentId;
    private int sourceType;
    private int sourceId;

    public PaymentPresenterImpl(PaymentView view) {
        this.view = view;
    }


    private void payWithWeixin(WeiXinPay weiXinPay){
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(view.getBaseActivity(), "");
        PayReq payReq = new PayReq();
        payReq.appId = "";
        payReq.partnerId = weiXinPay.getPartnerid();
        payReq.prepayId = weiXinPay.getPrepayid();
        payReq.packageValue = weiXinPay.getPackage();
        payReq.nonceStr = weiXinPay.getNoncestr();
        payReq.timeStamp = weiXinPay.getTimestamp();
        payReq.sign = weiXinPay.getSign();
        // Packs the fields into one space-separated string. Example: order "A1", code "wxpay",
        // amount 9.9, sourceType 2 and sourceId 15 give "order A1 wxpay 9.9 2 15".
        payReq.extData = "order " + view.getOrderNo() + " " + paymentCode + " " + view.getAmount() +" " + sourceType+" "+sourceId;
        iwxapi.sendReq(payReq);
        // Called as soon as the request is sent, before any payment outcome is known.
        view.goToWeixin();
    }


    private void payWithAlipay(final String payInfo){
        rx.Observable.create(new rx.Observable.OnSubscribe<Map<String,String>>() {

            @Override
            public void call(Subscriber<? super Map<String,String>> subscriber) {
                subscriber.onStart();
                // payV2 blocks until the Alipay flow ends, which is why the work is subscribed on
                // the io scheduler and the result observed on the main thread.
                PayTask alipay = new PayTask(view.getBaseActivity());
                Map<String, String> result = alipay.payV2(payInfo, true);
                subscriber.onNext( result );
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new LifecycleSubscriber(view.getBaseActivity()){

            public void onAlipayResult(Map<String,String> result){
                // PayEvent is posted only for status 9000. Every other status, including a missing
                // one, reports failure along with the current paymentCode.
                super.onNext(result);
                String resultStatus = result.get("resultStatus");
                // 判断resultStatus 为9000则代表支付成功
                if ("9000".equals(resultStatus)) {
                    // 支付成功
                    EventBus.getDefault().post(new PayEvent());
                    view.alipayResult(true, paymentCode);
                } else {
                    // 支付失败
                    view.alipayResult(false, paymentCode);
                }
            }

            @Override
            public void onNext(Object o) {
                onAlipayResult((Map<String,String>) o);
            }
        });
    }

    @Override
    public void showItemsLoading() {
        // A cached list skips the network. Otherwise the list is fetched and cached when it
        // arrives. With selectedPaymentType left at 273, index 0 supplies both the code and the
        // id.
        if(DataCache.getInstance().getPayments() != null){
            payments = DataCache.getInstance().getPayments();
            paymentCode = selectedPaymentType == 273 ? payments.get(0).getCode() : payments.get(1).getCode();
            paymentId = selectedPaymentType == 273 ? payments.get(0).getPayment_id(): payments.get(1).getPayment_id();
        }else{
            HttpManager.getInstance().getApiManagerProxy().getPaymentList("payment").subscribe(new LifecycleSubscriber(view.getBaseActivity()){

                public void onPaymentsLoaded(BaseResult<List<Payment>> onResult){
                    super.onNext(onResult);
                    payments = onResult.getData();
                    paymentCode = selectedPaymentType == 273 ? payments.get(0).getCode() : payments.get(1).getCode();
                    paymentId = selectedPaymentType == 273 ? payments.get(0).getPayment_id(): payments.get(1).getPayment_id();
                    // Stored so later calls take the cached branch above.
                    DataCache.getInstance().setPayments(onResult.getData());
                }

                @Override
                public void onNext(Object o) {
                    onPaymentsLoaded( (BaseResult<List<Payment>>) o);
                }
            });
        }
    }

    @Override
    public void setScore(int itemId) {
        // Only records sourceType for the WeChat extData. Nothing is sent here.
        this.sourceType = itemId;
    }

    @Override
    public void setTimestamp(long timestamp) {
        // Requests an order for the timestamp with the selected paymentCode and the user token. On
        // a result whose type flag is true, the amount is shown first. If Alipay parameters are
        // present, the Alipay path runs with goods_string; otherwise the WeChat parameters are
        // used.
        HttpManager.getInstance().getApiManagerProxy().pay(timestamp,
                paymentCode,
                UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber(view.getBaseActivity()){
            public void onPayResult(BaseResult<PayResult> payBaseResult){
                super.onNext(payBaseResult);
                if(payBaseResult != null && payBaseResult.isType()){
                    view.updateAmount(payBaseResult.getData().getOrder_amount());
                    if(payBaseResult.getData().getPayment_paras().getAlipay() != null){
                        payWithAlipay(payBaseResult.getData().getPayment_paras().getAlipay().getGoods_string());
                    }else{
                        payWithWeixin(payBaseResult.getData().getPayment_paras().getWeixinpay());
                    }
                }
            }

            @Override
            public void onNext(Object o) {
                onPayResult((BaseResult<PayResult> ) o);
            }
        });

    }

    @Override
    public void showItemsSuccess() {
        // Switches the code to the first method. paymentId keeps its earlier value.
        this.paymentCode = payments.get(0).getCode();
    }

    @Override
    public void showItemFail(int sourceId) {
        // Only records sourceId for the WeChat extData.
        this.sourceId = sourceId;
    }

    @Override
    public void hideLoading() {
        // Switches the code to the second method. paymentId keeps its earlier value.
        this.paymentCode = payments.get(1).getCode();
    }
}
