/*
 * Shows an order's price and lets the user pay it by one of two methods, passing each click to a
 * presenter created in onCreate. Order number, amount, back type, service id and the clear-top
 * flag arrive as intent extras from start. They stay in fields that the presenter reads back
 * through getOrderNo and getAmount. Results come back through the PaymentView callbacks: a payment
 * result goes on to WXPayEntryActivity, while showPayFail and goAliPay open OrderDetailActivity
 * with the same saved fields. The balance link only shows an explanatory dialog.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.verify.view.VerifyProgressView;
import com.evrolio.android.profile.presenter.PaymentPresenterImpl;
import com.evrolio.android.mvp.home.PaymentView;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.span.SegmentedTextSpans;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.wxapi.WXPayEntryActivity;

public class PaymentActivity extends BaseTitleActivity implements PaymentView {

    private TextView mPrice;

    private View mAliPay;
    private View mWechat;
    /**
     * Declared as VerifyProgressView but holds the PaymentPresenterImpl built in initPresenter,
     * and every presenter call in this class goes through it.
     */
    private VerifyProgressView mPresenter;
    private View mCannotUsesBalance;
    private int mDetailBackType;
    /**
     * Zero when no order id extra was passed, in which case setPriceText leaves the price text
     * untouched.
     */
    private long mOrderNo;
    /**
     * Replaced by updateAmount, so getAmount and alipayResult report the latest value rather than
     * the one from the intent.
     */
    private double mAmount;
    private int mServiceId;
    /**
     * Set by goToWeixin; nothing shown here reads it.
     */
    private boolean mHasGoToWeixinPay = false;
    /**
     * Defaults to true when the caller passes no flag, and is forwarded unchanged to
     * OrderDetailActivity and WXPayEntryActivity.
     */
    private boolean mShouldOrderDetailClearTop = true;

    public static final String INTENT_KEY_ORDER_ID = "order_id";
    public static final String INTENT_KEY_ORDER_PRICE = "order_price";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // The presenter must exist before getIntentData, which passes the back type and service id
        // to it; swapping these calls would throw a NullPointerException.
        initPresenter();
        setTitle();
        getIntentData();
        // Runs after getIntentData so that setPriceText can format the amount already read from
        // the intent.
        initView();
        mPresenter.showItemsLoading();
    }

    private void initPresenter() {
        mPresenter = new PaymentPresenterImpl(this);
    }

    private void getIntentData() {
        mOrderNo = getIntent().getLongExtra(INTENT_KEY_ORDER_ID, 0);
        mAmount = getIntent().getDoubleExtra(INTENT_KEY_ORDER_PRICE, 0);
        // BACK_TYPE_OTHER and -1 are the values used when the caller passes no back type or
        // service id.
        mDetailBackType = getIntent().getIntExtra("detail_back_type", OrderDetailActivity.BACK_TYPE_OTHER);
        mServiceId = getIntent().getIntExtra("service_id", -1);
        mShouldOrderDetailClearTop = getIntent().getBooleanExtra("should_clear_top", true);
        mPresenter.setScore(mDetailBackType);
        mPresenter.showItemFail(mServiceId);
    }


    private void initView() {
        mPrice = (TextView) findViewById(R.id.order_price_sum);
        mAliPay = findViewById(R.id.order_alipay);
        mWechat = findViewById(R.id.order_wechat);
        // Both payment buttons pass the order number to setTimestamp, each after a different
        // preparatory presenter call. The number is read when the button is tapped, not captured
        // here.
        mAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.showItemsSuccess();
                mPresenter.setTimestamp(mOrderNo);
            }
        });
        // Same pattern as the other payment button, but hideLoading comes before setTimestamp
        // instead of showItemsSuccess.
        mWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.hideLoading();
                mPresenter.setTimestamp(mOrderNo);
            }
        });

        mCannotUsesBalance = findViewById(R.id.cannot_use_balance);
        mCannotUsesBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWhyCannotUseBalanceDialog().show();
            }
        });
        setPriceText();
    }

    /**
     * 选择无法使用余额支付时的弹窗
     */
    private Dialog createWhyCannotUseBalanceDialog() {
        // A new dialog is built on every tap of the balance link, and its only button just
        // dismisses it, so no activity state changes.
        final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
        dialog.setTitleRes(R.string.tips_string)
                .setTips("示例即将开通余额支付功能\n敬请期待")
                .setTipsGravity(Gravity.CENTER)
                .setSubmitRes(R.string.confirm_string)
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    private void setPriceText() {
        // Skipped when mOrderNo is 0, the default for a missing extra, so the layout's own text
        // stays.
        if (mOrderNo != 0) {
            // The resource string is a format pattern filled with mAmount. The span offsets below
            // are fixed counts from its start, plus one three characters before its end, so
            // rewording the pattern can shift them.
            String totalPriceFlag = String.format(getResources().getString(R.string.payment_order_price), mAmount);
            mPrice.setText(SegmentedTextSpans.create(this, totalPriceFlag,
                    0, 13, 1, 16, totalPriceFlag.length() - 3, 13));
        }
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setRightVisibility(false);
        setLeftText(R.string.payment_activity);
        setContentBackground(R.color.usual_bg_gray);
        setTitleBarBackground(R.color.white);
    }

    /**
     * Stores every argument as an extra under the keys that getIntentData reads back; any key
     * missing there falls back to its default.
     */
    public static void start(Context context, long order_id, int detail_back_type, int service_id, double
            order_price, boolean should_clear_top) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(INTENT_KEY_ORDER_ID, order_id);
        intent.putExtra(INTENT_KEY_ORDER_PRICE, order_price);
        intent.putExtra("detail_back_type", detail_back_type);
        intent.putExtra("service_id", service_id);
        intent.putExtra("should_clear_top", should_clear_top);
        context.startActivity(intent);
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    public void showPaySuccess() {
        UiUtils.showToast(this, "下订单成功");
    }

    /**
     * Shows a toast, then opens the order detail screen with the saved back type, service id,
     * order number and clear-top flag, the same call that goAliPay makes.
     */
    public void showPayFail() {
        UiUtils.showToast(this, "支付失败");
        OrderDetailActivity.start(this, mDetailBackType, mServiceId, mOrderNo, mShouldOrderDetailClearTop);
    }

    public void goAliPay() {
        OrderDetailActivity.start(this, mDetailBackType, mServiceId, mOrderNo, mShouldOrderDetailClearTop);
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(this);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(this);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public long getOrderNo() {
        return mOrderNo;
    }

    @Override
    public double getAmount() {
        return mAmount;
    }

    /**
     * Forwards the outcome and the raw result string to WXPayEntryActivity, together with every
     * saved order field and the fixed source tag "order".
     */
    @Override
    public void alipayResult(boolean isSuccess, String result) {
        WXPayEntryActivity.start(this, isSuccess, mOrderNo, result, mAmount, mDetailBackType, mServiceId,
                mShouldOrderDetailClearTop, "order");
    }

    @Override
    public void goToWeixin() {
        mHasGoToWeixinPay = true;
    }

    @Override
    public void updateAmount(double data) {
        mAmount = data;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
