/*
 * Lets the user top up a deposit by entering a whole-number amount and paying with Alipay or
 * WeChat Pay. On create it loads the payment list from DataCache or the server, picks entry 0 or 1
 * according to the payment field, and shows it; a chooser dialog lets the user switch. Submitting
 * asks the server for pay parameters for the amount and the chosen code, then hands them to the
 * Alipay SDK or to WeChat Pay, depending on which parameter block comes back. The Alipay outcome
 * is forwarded to WXPayEntryActivity; the WeChat path only sends the request and sets a flag.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evrolio.android.R;
import com.evrolio.android.event.order.PayEvent;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.DepositPayResult;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.network.result.WeiXinPay;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.storage.DataCache;
import com.evrolio.android.ui.dialog.DepositRechargePaymentDialog;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DepositRechargeActivity extends BaseTitleActivity {
    private View mPaymentContainer;
    private ImageView mPaymentIcon;
    private TextView mPaymentName;
    private View mRechargeDescription;
    private EditText mRechargeEdit;
    private View mSubmit;
    /**
     * Set from the pay-parameter response before either payment path starts. Its trade number is
     * read later by the WeChat extData and by alipayResult, so both depend on getPayParas having
     * succeeded first.
     */
    private DepositPayResult mDepositPayResult;

    /**
     * Key and value looked up in the map returned by PayTask.payV2. Only an exact match counts as
     * success; any other value, or a missing key, is treated as failure.
     */
    private static final String ALIPAY_RESULT_KEY = "resultStatus";
    private static final String ALIPAY_SUCCCESS_CODE = "9000";

    /**
     * Treated as holding the Alipay entry at index 0 and the WeChat entry at index 1. Several
     * methods index it directly, so they assume at least two entries.
     */
    public List<Payment> mPayments;
    private String mPaymentCode;
    private int mPaymentId;
    /**
     * Set by goToWeixin once a WeChat pay request has been sent.
     */
    private boolean mHasGoToWeixinPay;

    public static void start(Context context) {
        Intent intent = new Intent(context, DepositRechargeActivity.class);
        context.startActivity(intent);
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("\u4fdd\u8bc1\u91d1\u5145\u503c");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_recharge);
        setTitle();
        initView();
        // Must run after initView, because getPaymentList can call bindData, which writes to the
        // views found there.
        getPaymentList();
    }

    /**
     * Chooses which list entry is active: 273 picks index 0 and any other value picks index 1. The
     * chooser listeners write 273 or 274, and the starting value 273 makes index 0 the default.
     */
    private int payment = 273;
    private Payment selected;

    /**
     * Shows the selected entry's logo and name, then installs the container click listener that
     * opens the chooser with entries 0 and 1. Each call replaces the earlier listener. It needs
     * selected and mPayments to be set.
     */
    private void bindData() {
        Picasso.with(this).load(selected.getLogo()).into(mPaymentIcon);
        mPaymentName.setText(selected.getName());
        mPaymentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DepositRechargePaymentDialog paymentDialog = new DepositRechargePaymentDialog(DepositRechargeActivity.this);
                paymentDialog.setPayments(mPayments.get(0), mPayments.get(1));
                paymentDialog.setAlipayClickListener(mAliClickListener);
                paymentDialog.setWeixinClickListener(mWeixinClickListener);
                paymentDialog.show();
            }
        });
    }

    /**
     * Each chooser callback copies entry 0 (this one) or entry 1 (the WeChat one) into selected,
     * mPaymentId and mPaymentCode. It also sets payment, so a later getPaymentList keeps the same
     * choice, and then rebinds the views.
     */
    private View.OnClickListener mAliClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selected = mPayments.get(0);
            mPaymentId = selected.getPayment_id();
            mPaymentCode = selected.getCode();
            payment = 273;
            bindData();
        }
    };
    private View.OnClickListener mWeixinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selected = mPayments.get(1);
            mPaymentId = selected.getPayment_id();
            mPaymentCode = selected.getCode();
            payment = 274;
            bindData();
        }
    };


    private void initView() {
        mPaymentContainer = this.findViewById(R.id.payment_container);
        mPaymentIcon = (ImageView) this.findViewById(R.id.payment_icon);
        mPaymentName = (TextView) this.findViewById(R.id.payment_name);
        mRechargeDescription = this.findViewById(R.id.deposit_description);
        mRechargeDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(DepositRechargeActivity.this, UrlManager.DEPOSIT_URL);
            }
        });
        mRechargeEdit = (EditText) this.findViewById(R.id.recharge_amount);
        mRechargeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // Re-checked after every edit, so the submit button always matches the current
               // text.
               checkSubmitState();
            }
        });
        mSubmit = this.findViewById(R.id.submit_recharge);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayParas();
            }
        });
        // The retry action of the failure state reloads the payment list.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPaymentList();
            }
        });
        // Initial check, so submit starts disabled while the field is empty.
        checkSubmitState();

    }

    /**
     * Submit is enabled only when the text parses as an int greater than zero. Empty text, 0,
     * negatives, decimals such as 1.5 and values beyond int range such as 3000000000 all disable
     * it. A disabled button gets a half-transparent white background, and an enabled one a fully
     * transparent background.
     */
    private void checkSubmitState() {
        if (TextUtils.isEmpty(mRechargeEdit.getEditableText())) {
            mSubmit.setClickable(false);
            mSubmit.setBackgroundColor(0x80FFFFFF);
        } else {
            String amountStr = mRechargeEdit.getEditableText().toString();
            try {
                int amount = Integer.valueOf(amountStr);
                if (amount > 0) {
                    mSubmit.setClickable(true);
                    mSubmit.setBackgroundColor(0x00FFFFFF);
                } else {
                    mSubmit.setClickable(false);
                    mSubmit.setBackgroundColor(0x80FFFFFF);
                }
            } catch (NumberFormatException e) {
                mSubmit.setClickable(false);
                mSubmit.setBackgroundColor(0x80FFFFFF);
            }
        }
    }


    /**
     * Shows loading and disables submit, so a second tap cannot start a parallel request; both are
     * restored on success and on error. The amount is parsed again here and relies on
     * checkSubmitState having accepted the text.
     */
    private void getPayParas() {
        LoadingManager.getInstance().show(this);
        mSubmit.setClickable(false);
        HttpManager.getInstance().getApiManagerProxy()
                .getDepositPayParas(Integer.valueOf(mRechargeEdit.getEditableText().toString()), mPaymentCode)
                .subscribe(new BaseSubscriber<BaseResult<DepositPayResult>>() {
                    @Override
                    public void onNext(BaseResult<DepositPayResult> depositRechargeParasBaseResult) {
                        super.onNext(depositRechargeParasBaseResult);
                        mSubmit.setClickable(true);
                        LoadingManager.getInstance().dismiss(DepositRechargeActivity.this);
                        mDepositPayResult = depositRechargeParasBaseResult.getData();
                        // The server response decides the path, not the local selection: a
                        // non-null Alipay block goes to Alipay, otherwise the WeChat block is
                        // used.
                        if (depositRechargeParasBaseResult.getData().getPayment_paras().getAlipay() != null) { // 支付宝
                            goAliPay(depositRechargeParasBaseResult.getData().getPayment_paras().getAlipay().getGoods_string());
                        } else {
                            goWerXinPay(depositRechargeParasBaseResult.getData().getPayment_paras().getWeixinpay());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mSubmit.setClickable(true);
                        LoadingManager.getInstance().dismiss(DepositRechargeActivity.this);
                    }
                });
    }

    public void goToWeixin() {
        mHasGoToWeixinPay = true;
    }

    /**
     * Runs the blocking PayTask.payV2 call on an io scheduler thread and delivers the result map
     * on the main thread, through a LifecycleSubscriber tied to this activity. On success a
     * PayEvent is posted on the default EventBus before the result screen opens. Both outcomes go
     * through alipayResult with the current payment code.
     */
    private void goAliPay(final String goodsString) {
        rx.Observable.create((rx.Observable.OnSubscribe<Map<String, String>>) subscriber -> {
            subscriber.onStart();
            PayTask alipay = new PayTask(DepositRechargeActivity.this);
            Map<String, String> result = alipay.payV2(goodsString, true);
            subscriber.onNext(result);
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new LifecycleSubscriber<Map<String, String>>(this) {
                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        super.onNext(stringStringMap);
                        if (ALIPAY_SUCCCESS_CODE.equals(stringStringMap.get(ALIPAY_RESULT_KEY))) {
                            EventBus.getDefault().post(new PayEvent());
                            alipayResult(true, mPaymentCode);
                        } else {
                            alipayResult(false, mPaymentCode);
                        }
                    }
                });
    }

    /**
     * Builds a PayReq from the server-signed fields and sends it through the WeChat API; the
     * payment outcome does not come back to this method. It reads mDepositPayResult, which
     * getPayParas sets just before calling it.
     */
    private void goWerXinPay(WeiXinPay result) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = result.getPartnerid();
        request.prepayId = result.getPrepayid();
        request.packageValue = result.getPackage();
        request.nonceStr = result.getNoncestr();
        request.timeStamp = result.getTimestamp();
        request.sign = result.getSign();
        // extData: "deposit <trade_no> <payment code> <amount> 4100"
        request.extData = "deposit " + mDepositPayResult.getTrade_no() + " " + mPaymentCode + " " + mRechargeEdit.getEditableText().toString() + " 4100";
        api.sendReq(request);
        // Records that the user was sent to WeChat, after the request has gone out.
        goToWeixin();
    }

    /**
     * If DataCache already holds the list, it is used without a request. Otherwise the method
     * shows loading, fetches the list and stores it in the cache for later openings. In both
     * branches, payment picks index 0 or 1 for the code, id and selected entry before bindData
     * runs. A failed request shows the failure state, whose retry calls this method again.
     */
    public void getPaymentList() {
        if (DataCache.getInstance().getPayments() != null) {
            mPayments = DataCache.getInstance().getPayments();
            mPaymentCode = payment == 273 ? mPayments.get(0).getCode() : mPayments.get(1).getCode();
            mPaymentId = payment == 273 ? mPayments.get(0).getPayment_id() : mPayments.get(1).getPayment_id();
            selected = payment == 273 ? mPayments.get(0) : mPayments.get(1);
            showPageSuccess();
            bindData();
        } else {
            showPageLoading();
            HttpManager.getInstance().getApiManagerProxy().getPaymentList("payment")
                    .subscribe(new LifecycleSubscriber<BaseResult<List<Payment>>>(this) {
                        @Override
                        public void onNext(BaseResult<List<Payment>> listBaseResult) {
                            super.onNext(listBaseResult);
                            showPageSuccess();
                            mPayments = listBaseResult.getData();
                            mPaymentCode = payment == 273 ? mPayments.get(0).getCode() : mPayments.get(1).getCode();
                            mPaymentId = payment == 273 ? mPayments.get(0).getPayment_id() : mPayments.get(1).getPayment_id();
                            selected = payment == 273 ? mPayments.get(0) : mPayments.get(1);
                            // Cached after this activity's fields are set, so later openings take
                            // the first branch.
                            DataCache.getInstance().setPayments(listBaseResult.getData());
                            bindData();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            showPageFail();
                        }
                    });
        }
    }

    /**
     * Opens WXPayEntryActivity with the outcome, the trade number parsed as a long, the payment
     * code and the entered amount parsed as a double (for example "50" gives 50.0), with the
     * deposit back type. The trade number must be a numeric string, because it is parsed with
     * Long.valueOf.
     */
    public void alipayResult(boolean success, String payment_code) {
        WXPayEntryActivity.start(this, success, Long.valueOf(mDepositPayResult.getTrade_no()), payment_code,
                Double.valueOf(mRechargeEdit.getEditableText().toString()), OrderDetailActivity.BACK_TYPE_DEPOSIT, -1, false, "deposit");
    }
}
