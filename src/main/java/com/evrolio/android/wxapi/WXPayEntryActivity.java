/*
 * Shows the outcome of an order or deposit payment and confirms it with the server before the user
 * may leave. Alipay results arrive as launch extras written by start and read by getIntentData.
 * WeChat results arrive through onResp, which parses the order fields from the response's extData.
 * On a reported success, either path stamps mCurrentTime and calls queryPaymentResult, whose
 * polled trade status goes to setPayResultState; that method sets the title, image and bottom
 * button and clears mIsLoading, which gates back navigation and the button. A side prompt, loaded
 * by getPushSetting and drawn by bindPushSetting, offers to turn on notifications and push
 * switches.
 */
package com.evrolio.android.wxapi;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evrolio.android.R;
import com.evrolio.android.event.order.PayEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.PaymentResult;
import com.evrolio.android.network.result.PushSetting;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.activity.BaseTitleActivity;
import com.evrolio.android.ui.activity.DepositActivity;
import com.evrolio.android.ui.activity.MyOrderActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.SimpleAnimatorListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.PaySuccessView;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat delivers its pay result to this activity through the IWXAPIEventHandler callbacks, while
 * Alipay callers open it through start with the result already in the extras.
 */
public class WXPayEntryActivity extends BaseTitleActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; handleIntent on it, both there and in onNewIntent, routes a WeChat
     * intent to onReq or onResp.
     */
    private IWXAPI api;

    /**
     * Compared only against mOrderType: deposit changes the titles and hides the bottom button,
     * and any other value, null included, is handled as an order.
     */
    public static final String ORDER_TYPE_ORDER = "order";
    public static final String ORDER_TYPE_DEPOSIT = "deposit";
    /**
     * 是否为支付宝支付的标记 "alipay"
     */
    private static final String INTENT_KEY_ALIPAY = "alipay";
    /**
     * 支付宝支付的参数标记 "success", true
     */
    private static final String INTENT_KEY_IS_SUCCESS = "success";
    /**
     * 支付宝支付的参数标记 "order_no", 123232
     */
    private static final String INTENT_KEY_ORDER_NO = "order_no";
    /**
     * 支付宝支付的参数标记 "payment_code", "支付类型的code"
     */
    private static final String INTENT_KEY_PAYMENT_CODE = "payment_code";
    /**
     * 支付金额
     */
    private static final String INTENT_KEY_PAYMENT_AMOUNT = "pay_amount";

    /**
     * Read into mOrderType for Alipay launches; WeChat supplies the same value as the first
     * extData field.
     */
    private static final String INTENT_KEY_ORDER_TYPE = "order_type";

    /**
     * 通知动画时长
     */
    private static final long NOTIFICATION_SLIDE_DURATION = 300;
    /**
     * 十秒钟
     */
    private static final long TEN_SECONDS = 10 * 1000;
    private SwitchCompat mSwitchCompat;
    /**
     * 返回到哪个详情界面
     */
    private int mDetailBackType;
    /**
     * Defaults to -1 from the Alipay extras and stays 0 for WeChat deposits, since onResp parses
     * it only for non-deposit orders; passed on to the service and order detail screens.
     */
    private int mServiceId;
    /**
     * 进入订单详情时是否清空其上的界面
     */
    private boolean mShouldOrderDetailClearTop = true;
    /**
     * 底部按钮：查看订单或去支付
     */
    private TextView mSubmit;
    /**
     * Stays 0 unless the Alipay extras or the WeChat extData supply it; used for the result query
     * and the order detail screen.
     */
    private long mOrderNo;
    private String mOrderType;
    /**
     * For Alipay, an empty value stops onCreate from either polling or marking a failure.
     */
    private String mPaymentCode;
    /**
     * For WeChat this is read only by initView, and only counts when onResp already ran and set a
     * non-zero amount.
     */
    private boolean mSuccess;
    private boolean mIsAliPay;
    /**
     * 用户是否已经开启了推送，并且通知栏是否显示，
     * 如果开启了推送并且通知栏显示，那么隐藏这个通知栏，反之，显示并点击进入设置
     */
    private View mPushSettingContainer;
    /**
     * Null until getPushSetting succeeds, and stays null if that request fails; bindPushSetting
     * then judges by the system notification switch alone.
     */
    private PushSetting mPushSetting;
    /**
     * 绘制的loadingview
     */
    private PaySuccessView mPaySuccessView;
    /**
     * 未开启推送的时候设置了推送之后的回调，
     * 自动关闭该提示框
     */
    private boolean hasSetSystemPush = false;
    /**
     * 支付方式
     */
    private TextView mPaymenWay;
    /**
     * 支付金额
     */
    private TextView mPaymentAmount;
    private ImageView mPaymentImage;
    /**
     * 正在轮询的过程中不能点击或者返回
     */
    private boolean mIsLoading = true;
    /**
     * 查询支付结果的时间
     */
    private long mCurrentTime;
    /**
     * 支付金额
     */
    private double mAmout;

    /**
     * needAnimate is false for the first bind after loading and true after the user changed
     * something, so the prompt only slides away in response to an action.
     */
    private void bindPushSetting(boolean needAnimate) {
        // 系统通知已开启且各推送开关都已开启时隐藏这个底部的设置视图，否则显示
        if (StringUtils2.isNotificationEnabled() && (mPushSetting == null
                || mPushSetting.isImOn() && mPushSetting.isSystemOn() && mPushSetting.isSpreadOn())) {
            if (!needAnimate) {
                mPushSettingContainer.setVisibility(View.GONE);
            } else {
                // The animator drives a 0 to 1 fraction over 300 ms and moves the container right
                // by that share of its width; at 0.5 on a 1080 px wide view it sits at 540 px, and
                // only at the end is it made GONE.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        mPushSettingContainer.setVisibility(View.GONE);
                    }
                });
                valueAnimator.setDuration(NOTIFICATION_SLIDE_DURATION);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        mPushSettingContainer.setTranslationX(fraction * mPushSettingContainer.getWidth());
                    }
                });
                valueAnimator.start();
            }
        } else {
            mPushSettingContainer.setVisibility(View.VISIBLE);
            // The click handler is installed again each time the prompt is shown, and it reads
            // mPushSetting at click time rather than at bind time.
            mPushSettingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch request and the settings screen start together; both
                    // setPushSetting's response and onResume later call bindPushSetting to judge
                    // the prompt again.
                    if (!StringUtils2.isNotificationEnabled()) {
                        // 有未开启的推送开关时，先全部开启
                        if (mPushSetting != null
                                && (!mPushSetting.isImOn() || !mPushSetting.isSystemOn() || !mPushSetting.isSpreadOn())) {
                            // Runs only if some switch is off; 1 is passed for system, spread and
                            // im alike.
                            setPushSetting(1, 1, 1);
                        }
                        // 打开应用设置界面
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_SETTINGS");
                        WXPayEntryActivity.this.startActivity(localIntent);
                        //  未开启推送的时候设置了推送
                        hasSetSystemPush = true;
                    } else {
                        //  系统通知已开启，直接开启所有推送开关
                        setPushSetting(1, 1, 1);
                    }
                }
            });
        }
    }

    /**
     * Only Alipay launches carry these extras. For WeChat the fields stay at their defaults or
     * come from onResp, so this must not overwrite them when mIsAliPay is false. A missing
     * detail_back_type becomes BACK_TYPE_OTHER, which takes the last branch of onBackPressed.
     */
    private void getIntentData() {
        mIsAliPay = getIntent().getBooleanExtra(INTENT_KEY_ALIPAY, false);
        if (mIsAliPay) {
            mSuccess = getIntent().getBooleanExtra(INTENT_KEY_IS_SUCCESS, false);
            mOrderNo = getIntent().getLongExtra(INTENT_KEY_ORDER_NO, 0);
            mPaymentCode = getIntent().getStringExtra(INTENT_KEY_PAYMENT_CODE);
            mAmout = getIntent().getDoubleExtra(INTENT_KEY_PAYMENT_AMOUNT, 0);
            // These literal keys must match the ones start writes, as they have no constants.
            mDetailBackType = getIntent().getIntExtra("detail_back_type", OrderDetailActivity.BACK_TYPE_OTHER);
            mServiceId = getIntent().getIntExtra("service_id", -1);
            mShouldOrderDetailClearTop = getIntent().getBooleanExtra("should_clear_top", true);
            mOrderType = getIntent().getStringExtra(INTENT_KEY_ORDER_TYPE);
        }
    }

    /**
     * Runs once from onCreate; both outcomes end in a non-animated bind, so the prompt's
     * visibility is settled as soon as the request finishes.
     */
    private void getPushSetting() {
        HttpManager.getInstance().getApiManagerProxy().getPushSettings(UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<PushSetting>>(this) {
                    public void onPushSettingResult(BaseResult<PushSetting> result) {
                        // super.onNext here still reaches the base subscriber, since the onNext
                        // override only forwards to this helper.
                        super.onNext(result);
                        mPushSetting = result.getData();
                        bindPushSetting(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // 获取失败时按默认设置处理
                        bindPushSetting(false);
                    }

                    @Override
                    public void onNext(BaseResult<PushSetting> result) {
                        onPushSettingResult(result);
                    }
                });

    }

    /**
     * Uses the back type saved from the launch, unlike the fallback in onBackPressed, which always
     * passes BACK_TYPE_HOME.
     */
    private void goOrderDetailAndChangeBackStack() {
        OrderDetailActivity.start(this, mDetailBackType, mServiceId, mOrderNo, mShouldOrderDetailClearTop);
    }

    /**
     * Must run after getIntentData and after any early onResp, because it reads mIsAliPay, mAmout
     * and mSuccess to fill the payment rows.
     */
    private void initView() {
        mSwitchCompat = (SwitchCompat) findViewById(R.id.switch_btn);
        mSubmit = (TextView) findViewById(R.id.go_to_detail);
        UiUtils.styleSwitchTrack(mSwitchCompat);
        mPushSettingContainer = findViewById(R.id.push_setting_container);
        mPaymentImage = (ImageView) findViewById(R.id.pay_result_image);
        mPaymenWay = (TextView) findViewById(R.id.payment_way);
        mPaymentAmount = (TextView) findViewById(R.id.pay_amount);
        mPaySuccessView = ((PaySuccessView) findViewById(R.id.pay_success_view));
        if (mIsAliPay) {
            mPaymenWay.setText("支付宝");
            mPaymentAmount.setText("￥" + StringUtils2.formatAmount(mAmout));
        } else {
            mPaymenWay.setText("微信钱包");
            // A non-zero amount means onResp already ran during handleIntent and parsed an amount;
            // a failed or cancelled WeChat result recorded there is applied now that the views
            // exist.
            if (mAmout != 0.0) {
                mPaymentAmount.setText("￥" + StringUtils2.formatAmount(mAmout));
                if (!mSuccess)
                    setPayResultState("fail");
            }
        }
        // For deposits the bottom button is hidden, so only the title bar's back and 完成 actions
        // remain.
        if (ORDER_TYPE_DEPOSIT.equals(mOrderType)) {
            mSubmit.setVisibility(View.GONE);
        }

    }

    /**
     * 查询支付结果，等待回调时每500毫秒重新查询一次，超过十秒则放弃
     */
    private void queryPaymentResult() {
        // Each call makes one request, and a retry schedules a fresh call, so elapsed time is
        // measured against the mCurrentTime set before the first call.
        HttpManager.getInstance().getApiManagerProxy().queryPayResultV2(mOrderType, mOrderNo, mOrderNo, mPaymentCode)
                .subscribe(new BaseSubscriber<BaseResult<PaymentResult>>() {
                    public void onPaymentResult(BaseResult<PaymentResult> result) {
                        super.onNext(result);
                        // A success status tells other screens through a PayEvent on the default
                        // EventBus before this screen switches to its success state.
                        if ("success".equals(result.getData().getTrade_status())) {
                            EventBus.getDefault().post(new PayEvent());
                            setPayResultState("success");
                        } else if ("paidAmountWrong".equals(result.getData().getTrade_status())) {
                            final OneLineTipsDialog oneLineTipsDialog = new OneLineTipsDialog(WXPayEntryActivity.this);
                            // Only its button can close the dialog, because back is blocked and
                            // touches outside do not cancel it.
                            oneLineTipsDialog.setBackBlocked(true).setTitleRes(R.string.tips_string)
                                    .setTips(result.getData().getTrade_msg()).setTipsGravity(Gravity.LEFT)
                                    .setSubmitText("知道了")
                                    .setSubmitListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            oneLineTipsDialog.dismiss();
                                        }
                                    }).setCanceledOnTouchOutside(false);
                            oneLineTipsDialog.show();
                            // The closed-order state is applied right after the dialog is shown,
                            // so the screen behind it is already final when the user dismisses it.
                            setPayResultState("paidAmountWrong");
                        } else if ("whenPayOrderCanceled".equals(result.getData().getTrade_status())) {
                            final OneLineTipsDialog oneLineTipsDialog = new OneLineTipsDialog(WXPayEntryActivity.this);
                            oneLineTipsDialog.setBackBlocked(true).setTitleRes(R.string.tips_string)
                                    .setTips(result.getData().getTrade_msg()).setTipsGravity(Gravity.LEFT)
                                    .setSubmitText("知道了")
                                    .setSubmitListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            oneLineTipsDialog.dismiss();
                                        }
                                    }).setCanceledOnTouchOutside(false);
                            oneLineTipsDialog.show();
                            setPayResultState("whenPayOrderCanceled");
                        } else if ("waitCallback".equals(result.getData().getTrade_status())) {
                            // Example: a status still waiting 10,200 ms after mCurrentTime stops
                            // polling with a toast. At 9,800 ms another query is posted 500 ms
                            // later, so at most about twenty retries fit in the window.
                            if (System.currentTimeMillis() - mCurrentTime > TEN_SECONDS) {
                                UiUtils.showToast(WXPayEntryActivity.this, "请求失败");
                                mIsLoading = false;
                            } else {
                                // The retry is posted on mPaySuccessView, so it runs on the main
                                // thread.
                                mPaySuccessView.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                queryPaymentResult();
                                            }
                                        }, 500
                                );
                            }
                        } else if ("payTimeout".equals(result.getData().getTrade_status())) {
                            final OneLineTipsDialog oneLineTipsDialog = new OneLineTipsDialog(WXPayEntryActivity.this);
                            oneLineTipsDialog.setBackBlocked(true).setTitleRes(R.string.tips_string)
                                    .setTips(result.getData().getTrade_msg()).setSubmitText("知道了")
                                    .setSubmitListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            oneLineTipsDialog.dismiss();
                                        }
                                    }).setCanceledOnTouchOutside(false);
                            oneLineTipsDialog.show();
                            setPayResultState("payTimeout");
                        } else {
                            // Any other or unknown status is shown as a failure.
                            setPayResultState("fail");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The original error is swapped for an IgnoreException before it reaches
                        // the base handler, and the request is retried under the same ten-second
                        // limit as a waiting status.
                        super.onError(new IgnoreException());
                        if (System.currentTimeMillis() - mCurrentTime > TEN_SECONDS) {
                            UiUtils.showToast(WXPayEntryActivity.this, "请求失败");
                            mIsLoading = false;
                        } else {
                            mPaySuccessView.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            queryPaymentResult();
                                        }
                                    }, 500
                            );
                        }
                    }

                    @Override
                    public void onNext(BaseResult<PaymentResult> result) {
                        onPaymentResult(result);
                    }
                });
    }

    /**
     * Handles only success, fail, paidAmountWrong, whenPayOrderCanceled and payTimeout; any other
     * string changes nothing and leaves mIsLoading as it was.
     */
    private void setPayResultState(String state) {
        Logger.debug("pay_result", "success=" + state);
        if ("success".equals(state)) {
            // On success the button opens the order detail with the back type saved from the
            // launch.
            mSubmit.setText("查看订单");
            // Clearing mIsLoading below is what lets this button, and back navigation, act.
            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsLoading) {
                        goOrderDetailAndChangeBackStack();
                    }
                }
            });
            mPaymentImage.setImageResource(R.drawable.pay_success_image);
            mPaySuccessView.setSuccess(true);
            mIsLoading = false;
            if (ORDER_TYPE_DEPOSIT.equals(mOrderType)) {
                setLeftText("保证金支付成功");
            } else {
                setLeftText("订单支付成功");
            }
        } else if ("fail".equals(state)) {//支付失败
            mSubmit.setText("去支付");
            // On failure the button only finishes this screen, unlike back, which opens another
            // screen.
            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsLoading) {
                        finish();
                    }
                }
            });
            mPaymentImage.setImageResource(R.drawable.pay_success_image);
            mIsLoading = false;//置为false，让onbackPressed执行
            mPaySuccessView.setSuccess(false);
            if (ORDER_TYPE_DEPOSIT.equals(mOrderType)) {
                setLeftText("保证金支付失败");
            } else {
                setLeftText("订单支付失败");
            }
        } else if ("paidAmountWrong".equals(state)
                || "whenPayOrderCanceled".equals(state) || "payTimeout".equals(state)) {//订单被系统关闭的几种情况
            // These three share one title and an order-detail button; the dialog shown by
            // queryPaymentResult carries the server's message.
            mSubmit.setText("查看订单");
            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsLoading) {
                        goOrderDetailAndChangeBackStack();
                    }
                }
            });
            mPaymentImage.setImageResource(R.drawable.pay_success_image);
            mIsLoading = false;//置为false，让onbackPressed执行
            mPaySuccessView.setSuccess(false);
            setLeftText("系统关闭订单");
        }
    }

    private void setTitle() {
        // Both the navigation icon and the right 完成 text go through onBackPressed, so they share
        // its mIsLoading guard; the verifying title stays until setPayResultState replaces it.
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (ORDER_TYPE_DEPOSIT.equals(mOrderType)) {
            setLeftText("保证金支付验证中");
        } else {
            setLeftText("订单支付验证中");
        }
        setRightText("完成");
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * 以支付宝支付的结果打开该界面
     *
     * @param context
     * @param success         是否成功
     * @param orderNo         订单号
     * @param paymentCode     支付方式
     * @param payAmout        支付金额
     * @param detailBackType  跳转到哪个详情的back回来的
     * @param serviceId       服务id
     * @param shouldClearTop  点击完成之后是否应该清空栈顶
     * @param orderType       订单类型
     */
    public static void start(Context context, boolean success, long orderNo, String paymentCode,
                             double payAmout, int detailBackType, int serviceId, boolean shouldClearTop, String orderType) {
        // Always marks the launch as Alipay, which is what makes getIntentData read the remaining
        // extras.
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        intent.putExtra(INTENT_KEY_IS_SUCCESS, success);
        intent.putExtra(INTENT_KEY_ORDER_NO, orderNo);
        intent.putExtra(INTENT_KEY_PAYMENT_CODE, paymentCode);
        intent.putExtra(INTENT_KEY_ALIPAY, true);
        intent.putExtra(INTENT_KEY_PAYMENT_AMOUNT, payAmout);
        intent.putExtra(INTENT_KEY_ORDER_TYPE, orderType);
        intent.putExtra("detail_back_type", detailBackType);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("should_clear_top", shouldClearTop);
        context.startActivity(intent);
    }

    /**
     * super is never called, so back never just finishes this screen. It opens the target screen
     * for mDetailBackType instead. Any value not matched, including the BACK_TYPE_OTHER default,
     * opens the order detail.
     */
    @Override
    public void onBackPressed() {
        // 根据来源返回到对应的界面
        if (!mIsLoading) {
            // Reached only after mIsLoading is cleared by a result state or by the poll giving up;
            // until then back presses are ignored.
            if (mDetailBackType == OrderDetailActivity.BACK_TYPE_SERVICE_DETAIL) {
                ServiceDetailActivity.start(this, mServiceId, true);
            } else if (mDetailBackType == OrderDetailActivity.BACK_TYPE_HOME) {
                MyOrderActivity.startClearTop(this);
            } else if (mDetailBackType == OrderDetailActivity.BACK_TYPE_DEPOSIT) {
                DepositActivity.startClearTop(this);
            } else {
                OrderDetailActivity.start(this, OrderDetailActivity.BACK_TYPE_HOME, mServiceId, mOrderNo, mShouldOrderDetailClearTop);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // handleIntent runs first and may call onResp before any view is bound, which is why
        // onResp null-checks mPaymentAmount and mSubmit and initView applies its values again.
        api.handleIntent(getIntent(), this);
        getIntentData();
        setTitle();
        initView();
        getPushSetting();
        // Only Alipay is resolved here; WeChat starts polling from onResp instead. Example:
        // success false opens straight into the fail state without querying.
        if (mIsAliPay && !StringUtils2.isEmpty(mPaymentCode)) {
            if (!mSuccess) {
                setPayResultState("fail");//支付失败
            } else {
                mCurrentTime = System.currentTimeMillis();
                queryPaymentResult();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads; getIntentData is not run again, so
        // Alipay extras on a new intent are ignored.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // Only pay responses are handled; other response types leave all fields untouched.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // extData is a space-separated record: order type, order number, payment code, amount,
            // back type and, for orders only, service id. Example: "order 1001 c1 25.5 2 7" gives
            // mOrderNo 1001, mAmout 25.5, mDetailBackType 2 and mServiceId 7.
            String[] prepayIds = ((PayResp) resp).extData.split(" ");
            mOrderType = String.valueOf(prepayIds[0]);
            mOrderNo = Long.valueOf(prepayIds[1]);
            mPaymentCode = prepayIds[2];
            mAmout = Double.valueOf(prepayIds[3]);
            mDetailBackType = Integer.valueOf(prepayIds[4]);
            if (ORDER_TYPE_DEPOSIT.equals(mOrderType)) {
                setLeftText("保证金支付验证中");
            } else {
                mServiceId = Integer.valueOf(prepayIds[5]);
                setLeftText("订单支付验证中");
            }
            // The amount view is null when this runs during onCreate's handleIntent; initView then
            // shows mAmout itself.
            if (mPaymentAmount != null) {
                mPaymentAmount.setText("￥" + StringUtils2.formatAmount(mAmout));
            }

            if (resp.errCode == 0) {
                //支付成功  网络请求支付结果
                mCurrentTime = System.currentTimeMillis();
                // Polling starts here with a fresh mCurrentTime; mSuccess is also recorded for
                // initView in case the views are not bound yet.
                queryPaymentResult();
                mSuccess = true;
            } else if (resp.errCode == -1) {
                //支付失败  报错
                if (mSubmit != null) {
                    setPayResultState("fail");
                } else {
                    // The views are not bound yet, so the failure is only recorded; initView shows
                    // it later, provided the parsed amount is non-zero.
                    mSuccess = false;
                }
            } else {
                //支付取消
                if (mSubmit != null) {
                    setPayResultState("fail");
                } else {
                    mSuccess = false;
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set when the prompt sent the user to the settings screen; it is cleared
        // after one animated check, so later resumes do nothing.
        if (hasSetSystemPush) {
            // 自动关闭
            bindPushSetting(true);
            hasSetSystemPush = false;
        }
    }

    /**
     * Arguments are ordered system, spread, im, and null leaves that switch unchanged.
     * mPushSetting is updated in place when the request succeeds; if it is null, only the prompt is re-bound.
     */
    public void setPushSetting(Integer system, Integer spread, Integer im) {
        // The loading indicator is dismissed on both success and error.
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy().setPushSettings(system, spread, im, UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult>(WXPayEntryActivity.this) {
                    public void onSetPushSettingResult(BaseResult result) {
                        super.onNext(result);
                        LoadingManager.getInstance().dismiss(WXPayEntryActivity.this);
                        if (mPushSetting == null) {
                            bindPushSetting(true);
                            return;
                        }
                        if (system != null) {
                            mPushSetting.setSystem(system);
                        }
                        if (spread != null) {
                            mPushSetting.setSpread(spread);
                        }
                        if (im != null) {
                            mPushSetting.setIm(im);
                            // Saving to UserManager and syncing the NIM push and notification
                            // state happen only when im is passed, so a call that changes only
                            // system or spread updates mPushSetting in memory alone.
                            UserManager.getInstance().savePushSetting(mPushSetting);
                            // The NIM enable callbacks only log their outcome; the screen does not
                            // wait for them.
                            NIMClient.getService(MixPushService.class).enable(mPushSetting.isImOn()).setCallback(new RequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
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
                            NIMClient.toggleNotification(mPushSetting.isImOn());
                        }
                        // Binding again with animation hides the prompt once every switch is on
                        // and notifications are enabled.
                        bindPushSetting(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(WXPayEntryActivity.this);
                        // On failure mPushSetting is left as it was and the prompt is judged again
                        // against it.
                        bindPushSetting(true);
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        onSetPushSettingResult(result);
                    }
                });
    }

}
