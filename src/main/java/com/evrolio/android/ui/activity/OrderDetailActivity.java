/*
 * Shows one order's detail screen from either the buyer's or the seller's side. The order number
 * comes from a JSON "extraMap" extra or from plain intent extras. getOrderDetail fetches the
 * order, and bindData fills the views from it while a loading/failure switcher covers the screen.
 * For waiting states, a main-thread Handler ticks the order's handle timeout down once per second;
 * when it hits zero the screen refetches the order once. EventBus order and refund events,
 * registered in onCreate and filtered by role, also trigger refetches, and finish() redirects
 * according to the back type. initView must run before getOrderDetail, because the request uses
 * the state switcher that initView builds.
 */
package com.evrolio.android.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.evrolio.android.R;
import com.evrolio.android.event.order.ChangePriceEvent;
import com.evrolio.android.event.order.ConfirmReceiveGoodsEvent;
import com.evrolio.android.event.order.OrderConfirmFinishEvent;
import com.evrolio.android.event.order.OrderReceiveEvent;
import com.evrolio.android.event.order.PayEvent;
import com.evrolio.android.event.order.RatedEvent;
import com.evrolio.android.event.order.ShutdownOrderEvent;
import com.evrolio.android.event.order.refund.AgreeRefundEvent;
import com.evrolio.android.event.order.refund.ApplyRefundEvent;
import com.evrolio.android.event.order.refund.CancelRefundEvent;
import com.evrolio.android.event.order.refund.DisagreeRefundEvent;
import com.evrolio.android.event.order.refund.RefundChangedEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Goods;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.order.OrderActionButtons;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.LoadingStateSwitcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseTitleActivity {
    /**
     * Read into mServiceId only on the plain-extras path; finish() uses it to reopen the service
     * detail screen.
     */
    public static final String INTENT_KEY_SERVICE_ID = "service_id";
    //解析参数时候的Key
    public static final String INTENT_KEY_FROM_PAYMENT = "from_payment";
    /**
     * Key of the long order number extra, read only when the "extraMap" JSON does not give a
     * positive order number.
     */
    public static final String INTENT_KEY_ORDER_ID = "order_id";
    public static final String INTENT_KEY_ORDER_IS_BUYER = "order_is_buyer";
    public static final String INTENT_KEY_DETAIL_BACK_TYPE = "detail_back_type";
    public static final String INTENT_KEY_SHOULD_CLEAR_TOP = "should_clear_top";

    /**
     * Sent in the detail request, copied by the copy button and passed to the comment screen;
     * stays 0 when neither intent source supplies a number.
     */
    private long mOrderNo;//订单号

    /**
     * 回到服务详情页面
     */
    public static final int BACK_TYPE_SERVICE_DETAIL = 4097;
    /**
     * finish() opens MyOrderActivity with its clear-top start instead of simply closing this
     * screen.
     */
    public static final int BACK_TYPE_HOME = 4098;
    /**
     * 其他情况
     */
    public static final int BACK_TYPE_OTHER = 4099;
    /**
     * Back types without their own branch in finish() fall through to super.finish(), the same as
     * BACK_TYPE_OTHER.
     */
    public static final int BACK_TYPE_DEPOSIT = 4100;
    public static final int BACK_TYPE_BOUGHT_ORDER_LIST = 4101;
    public static final int BACK_TYPE_SOLD_ORDER_LIST = 4102;
    /**
     * Created with the no-argument constructor during activity construction, so it posts to the
     * main looper; it carries both the countdown tick and the one-off timeout refresh.
     */
    private Handler mHandler = new Handler();
    private View mTopContainer;
    private ImageView mClock;
    private View mUserAvatarContainer;
    private ImageView mUserAvatar;
    private TextView mUserName;
    private View mServiceContainer;
    private ImageView mServiceThumb;
    private TextView mServiceTitle;
    private TextView mServiceSlogan;
    private TextView mServicePrice;
    private TextView mBuyCount;
    private TextView mPriceSum;
    private TextView mOrderState;
    private TextView mOrderCountDown;
    private TextView mOrderNumber;
    private TextView mOrderStateText;
    private TextView mCopyOrderNo;
    private TextView mOrderCheckoutTime;
    private View mOrderPayTimeContainer;
    private TextView mOrderPayTime;
    private TextView mReceiveTime;
    private TextView mApplyRefundTime;
    private View mReceiveTimeContainer;
    private View mApplyRefundTimeContainer;
    private TextView mOrderFinishTime;
    private View mOrderFinishTimeContainer;
    private TextView mContactName;
    private TextView mContactNumber;
    private TextView mOrderNote;
    private TextView mContact;
    private TextView mApplyRefund;
    private TextView mRefundState;
    private TextView mRate;
    private TextView mShutDownOrder;
    /**
     * Defaults to -1 when the extra is absent on the plain-extras path; on the extraMap path it
     * keeps the int field default of 0.
     */
    private int mServiceId;
    private View mDivider;
    private TextView mSellerMobile;
    private View mSellerMobileContainer;
    private View mContactNumberContainer;
    /**
     * Rebuilt on every bindData, so each reload gets buttons for the freshly loaded order.
     */
    private OrderActionButtons mButtonManager;
    private TextView mOrderOriginPrice;
    /**
     * Null until the first successful load; click handlers and role-filtered event handlers check
     * for null before using it.
     */
    private Order mOrder;
    /**
     * Overwritten only on the plain-extras path of getIntentData, so an order opened through
     * extraMap always closes with the default back type.
     */
    private int mBackType = BACK_TYPE_OTHER;
    private LoadingProgressView mLoadingProgressView;
    private View mLoadFailView;
    private View mReloadData;
    /**
     * Shows the loading view, the fail view, or neither when passed null.
     */
    private LoadingStateSwitcher mStateViewManager;
    private TextView mOrderPriceSum;
    private TextView mOrderPayment;
    private View mOrderPaymentContainer;
    private View mCheckComment;
    private View mCommentDivider1;
    private View mCommentDivider2;
    /**
     * Set after the first refetch triggered by a countdown reaching zero, so timeouts refetch at
     * most once per activity instance; event-driven reloads never reset it.
     */
    public boolean hasRefreshed = false;
    private ImageView mUserUnfoldIcon;

    /**
     * Builds the plain-extras intent (no "extraMap"), so getIntentData reads order id, back type
     * and service id from these keys; FLAG_ACTIVITY_CLEAR_TOP is added only on request.
     */
    public static void start(Context context, int backType, int serviceId, long orderId, boolean shouldClearTop) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(INTENT_KEY_ORDER_ID, orderId);
        intent.putExtra(INTENT_KEY_DETAIL_BACK_TYPE, backType);
        intent.putExtra(INTENT_KEY_SERVICE_ID, serviceId);
        if (shouldClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * The order of steps matters: extras are read before the request that needs mOrderNo, and
     * views are bound before the request that drives the state switcher. Registration comes last,
     * so events can only start refetches once the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getIntentData();
        initTitle();
        initView();
        getOrderDetail();
        EventBus.getDefault().register(this);
    }

    /**
     * Tries the JSON "extraMap" first and returns early only for a positive "order_no". For
     * example, {"order_no":"123"} sets mOrderNo to 123 and skips the rest. "0", a missing key or
     * an unparsable value falls through to the intent extras, and any exception is swallowed.
     */
    private void getIntentData() {
        String extraMapJson = getIntent().getStringExtra("extraMap");
        try {
            if (!StringUtils2.isEmpty(extraMapJson)) {
                Map<String, String> extraMap = new Gson().fromJson(extraMapJson, Map.class);
                mOrderNo = Long.valueOf(extraMap.get("order_no"));
                if (mOrderNo > 0) {
                    return;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        // Fallback path: any order number parsed above but not positive is replaced here, with 0
        // when the extra is missing.
        mOrderNo = getIntent().getLongExtra(INTENT_KEY_ORDER_ID, 0);
        mBackType = getIntent().getIntExtra(INTENT_KEY_DETAIL_BACK_TYPE, BACK_TYPE_OTHER);
        mServiceId = getIntent().getIntExtra(INTENT_KEY_SERVICE_ID, -1);
    }

    private void initTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setRightVisibility(false);
        setLeftText(R.string.order_detail);
        setContentBackground(R.color.usual_bg_gray);
    }

    /**
     * Only looks up views and sets listeners that do not depend on the order; order-dependent
     * listeners are attached in bindData after a load.
     */
    private void initView() {
        mTopContainer = findViewById(R.id.order_detail_top_container);
        mClock = (ImageView) findViewById(R.id.order_detail_clock);
        mUserAvatarContainer = findViewById(R.id.user_avatar_container);
        mUserUnfoldIcon = (ImageView) findViewById(R.id.user_unfold_icon);
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserName = (TextView) findViewById(R.id.user_name);
        mServiceThumb = (ImageView) findViewById(R.id.service_thumb);
        mServiceTitle = (TextView) findViewById(R.id.service_title);
        mServiceSlogan = (TextView) findViewById(R.id.service_slogan);
        mServicePrice = (TextView) findViewById(R.id.service_price);
        mBuyCount = (TextView) findViewById(R.id.buy_count);
        mPriceSum = (TextView) findViewById(R.id.service_sum);
        mOrderState = (TextView) findViewById(R.id.order_state);
        mOrderCountDown = (TextView) findViewById(R.id.order_count_down);
        mOrderStateText = (TextView) findViewById(R.id.order_state_text);
        mOrderNumber = (TextView) findViewById(R.id.order_number);
        mOrderCheckoutTime = (TextView) findViewById(R.id.order_checkout_time);
        mOrderPayTimeContainer = findViewById(R.id.pay_time_container);
        mOrderPayTime = (TextView) findViewById(R.id.pay_time);
        mReceiveTime = (TextView) findViewById(R.id.receive_time);
        mReceiveTimeContainer = findViewById(R.id.receive_time_container);
        mApplyRefundTime = (TextView) findViewById(R.id.apply_refund_time);
        mApplyRefundTimeContainer = findViewById(R.id.apply_refund_time_container);
        mOrderFinishTimeContainer = findViewById(R.id.finish_time_container);
        mOrderFinishTime = (TextView) findViewById(R.id.finish_Time);
        mOrderPriceSum = (TextView) findViewById(R.id.order_price_sum);
        mOrderPayment = (TextView) findViewById(R.id.order_payment);
        mOrderPaymentContainer = findViewById(R.id.order_payment_container);
        mLoadFailView = findViewById(R.id.load_fail);
        mLoadFailView.setOnClickListener(new EmptyClickListener());
        mReloadData = mLoadFailView.findViewById(R.id.reload_data);
        // Retry reruns the full request, which switches the screen back to the loading state
        // first.
        mReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderDetail();
            }
        });
        mLoadingProgressView = (LoadingProgressView) findViewById(R.id.loading_view);
        // The third state view is null; showState(null) is what hides both the loading and the
        // fail view after a successful load.
        mStateViewManager = new LoadingStateSwitcher(mLoadingProgressView, mLoadFailView, null);
        setStateViewCenter();
        mContactName = (TextView) findViewById(R.id.contact_name);
        mContactNumber = (TextView) findViewById(R.id.contact_number);
        mContactNumberContainer = findViewById(R.id.contact_number_container);
        mSellerMobile = (TextView) findViewById(R.id.seller_mobile);
        mSellerMobileContainer = findViewById(R.id.seller_mobile_container);
        mDivider = findViewById(R.id.seller_divider);
        mOrderNote = (TextView) findViewById(R.id.order_note);
        mOrderOriginPrice = (TextView) findViewById(R.id.order_origin_price);
        mContact = (TextView) findViewById(R.id.contact_seller);
        mApplyRefund = (TextView) findViewById(R.id.apply_refund);
        mRefundState = (TextView) findViewById(R.id.refund_state);
        mRate = (TextView) findViewById(R.id.text_rate);
        mShutDownOrder = (TextView) findViewById(R.id.shut_down_order);
        mCopyOrderNo = (TextView) findViewById(R.id.copy_order_no);
        // Copies mOrderNo rather than the loaded order's number, so it works even before or after
        // a failed load.
        mCopyOrderNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(String.valueOf(mOrderNo));
                UiUtils.showToast(OrderDetailActivity.this, "复制成功");
            }
        });
        mServiceContainer = findViewById(R.id.service_container);
        // Opens the first goods entry's service; taps before the order has loaded do nothing.
        mServiceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder != null) {
                    ServiceDetailActivity.start(OrderDetailActivity.this, mOrder.getGoods_list().get(0).getService_id(), false);
                }
            }
        });
        mCommentDivider1 = findViewById(R.id.comment_divider1);
        mCommentDivider2 = findViewById(R.id.comment_divider2);
        mCheckComment = findViewById(R.id.check_comment);
    }

    private void setStateViewCenter() {
        //把loadingView和loadFailView往上挪一挪
        final int heightOffset = StringUtils2.dpToPx(40f);
        mLoadFailView.setPadding(0, 0, 0, heightOffset);
        mLoadingProgressView.setPadding(0, 0, 0, heightOffset);
    }

    /**
     * Enlarges the characters from index 1 up to, but not including, the last two, leaving the
     * first character and the final two at normal size. For "¥12.50" (length 6) the span covers
     * indices 1 to 3, "12.", and leaves "¥" and "50" as they are. Input shorter than three
     * characters gives an end before the start.
     */
    private CharSequence formatOriginAmountAndPrice(CharSequence sequence) {
        SpannableString string = new SpannableString(sequence);
        string.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(16f)), 1, sequence.length() - 2,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return string;
    }

    /**
     * Called from onCreate, the retry button, the countdown timeout and the EventBus handlers.
     * Each call shows the loading state and replaces mOrder only when the response succeeds.
     */
    private void getOrderDetail() {
        mStateViewManager.showState(mLoadingProgressView);
        // Uses getValidUserToken, whereas the receive and finish actions below use getUserToken.
        HttpManager.getInstance().getApiManagerProxy().getOrderDetail(mOrderNo, UserManager.getInstance().getValidUserToken())
                .subscribe(new LifecycleSubscriber(this) {
                    public void onResult(BaseResult<Order> orderBaseResult) {
                        super.onNext(orderBaseResult);
                        // A null body or isType() false counts as a failure exactly like a network
                        // error; mOrder keeps any earlier value.
                        if (orderBaseResult == null || !orderBaseResult.isType()) {
                            mStateViewManager.showState(mLoadFailView);
                        } else {
                            mOrder = orderBaseResult.getData();
                            mStateViewManager.showState(null);
                            bindData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mStateViewManager.showState(mLoadFailView);
                    }

                    // The subscriber delivers untyped objects; this casts each one to
                    // BaseResult<Order> and routes it through onResult, which also forwards it to
                    // the base subscriber.
                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult<Order>) o);
                    }
                });
    }

    /**
     * Fills every order-dependent view. The counterparty shown is the shop for a buyer and the
     * buyer for a seller, and the avatar URL is the face path with the OSS size suffix appended.
     */
    private void bindData() {
        mButtonManager = new OrderActionButtons(this, mApplyRefund, mContact, mRate, mShutDownOrder, mRefundState, mOrder, mOrder.isBuyer());
        mButtonManager.updateButtons();
        String userAvatar = !mOrder.isBuyer() ? mOrder.getBuyer().getFace() : mOrder.getShop().getFace();
        Picasso.with(this).load(userAvatar + OssImageUrls.buyOrderSellerFace()).into(mUserAvatar);
        String userName = !mOrder.isBuyer() ? mOrder.getBuyer().getNickname() : mOrder.getShop().getShopname();
        mUserName.setText(userName);
        setServiceInfo();
        setOrderStateDescription();
        mOrderState.setText(mOrder.isBuyer() ? mOrder.getBuyerStateDescription()
                : mOrder.getSellerStateDescription());
        setOrderBottomInfo();
        mOrderPriceSum.setText(getResources().getString(R.string.rmb_symbol) + StringUtils2.formatAmount(mOrder.getAmount()));
        // Clears any pending tick before a possible restart, so repeated reloads do not stack
        // several once-per-second countdowns.
        mHandler.removeCallbacks(mCountDownRunnable);
        // The countdown runs only when no refund exists (refund state empty or "notApplied") and
        // the order is in waitPay, waitReceive or waitConfirm. For example, waitPay with refund
        // state "applied" shows no countdown.
        if ((StringUtils2.isEmpty(mOrder.getRefund_state()) || "notApplied".equals(mOrder.getRefund_state()))
                && ("waitPay".equals(mOrder.getState()) || "waitReceive".equals(mOrder.getState())
                || "waitConfirm".equals(mOrder.getState()))) {
            setCountDownState();
        }
        mContactName.setText(mOrder.getContact());
        mContactNumber.setText(mOrder.getContact_phone());
        mContactNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder != null && !StringUtils2.isEmpty(mOrder.getContact_phone())) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOrder.getContact_phone()));
                    startActivity(intent);
                }
            }
        });
        mOrderNote.setText(mOrder.getNote());
        // The avatar opens the shop's profile for a buyer and the buyer's info screen for a
        // seller, matching whose face was loaded above.
        if (mOrder.isBuyer()) {
            mUserAvatarContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.start(OrderDetailActivity.this, mOrder.getShop().getShop_id());
                }
            });
        } else {
            mUserAvatarContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyerInfoActivity.start(v.getContext(), mOrder.getBuyer().getBuyer_id(), null);
                }
            });
        }
        setSellerMobile();
        setOrderOriginPrice();
        // The comment entry appears only for finish or waitRate orders with no refund. The else
        // branch also removes the listener, so a reload into another state leaves no stale click
        // target.
        if ((mOrder.getState().equals("finish") || mOrder.getState().equals("waitRate"))
                && (StringUtils2.isEmpty(mOrder.getRefund_state()) || "notApplied".equals(mOrder.getRefund_state()))) {
            mCommentDivider1.setVisibility(View.VISIBLE);
            mCommentDivider2.setVisibility(View.VISIBLE);
            mCheckComment.setVisibility(View.VISIBLE);
            mCheckComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckOrderCommentActivity.start(OrderDetailActivity.this, mOrderNo, mOrder.isBuyer());
                }
            });
        } else {
            mCommentDivider1.setVisibility(View.GONE);
            mCommentDivider2.setVisibility(View.GONE);
            mCheckComment.setVisibility(View.GONE);
            mCheckComment.setOnClickListener(null);
        }
    }


    /**
     * 设置订单原来的价格
     */
    private void setOrderOriginPrice() {
        // Shows the original price only when it differs from the charged amount. For example,
        // original 100 and amount 80 shows the row; equal values hide it.
        if (Math.abs(mOrder.getOriginal_amount() - mOrder.getAmount()) > 0) {
            mOrderOriginPrice.setVisibility(View.VISIBLE);
            String originPrice = String.format(mServicePrice.getContext().getResources().getString(R.string.price_sum), mOrder.getOriginal_amount());
            mOrderOriginPrice.setText(originPrice);
        } else {
            mOrderOriginPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Only a buyer sees the shop's phone, and only when it is non-empty. Otherwise both the row
     * and its divider are hidden, and this method sets neither back to visible.
     */
    private void setSellerMobile() {
        if (mOrder.isBuyer() && !StringUtils2.isEmpty(mOrder.getShop().getTelephone())) {
            mSellerMobile.setText(mOrder.getShop().getTelephone());
            mSellerMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rechecks the order at tap time, including a null shop, before dialing.
                    if (mOrder.isBuyer() && mOrder.getShop() != null && !StringUtils2.isEmpty(mOrder.getShop().getTelephone())) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOrder.getShop().getTelephone()));
                        startActivity(intent);
                    }
                }
            });
        } else {
            mSellerMobileContainer.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Every timestamp uses 0 to mean "not happened yet", which hides that row. The deliver time
     * fills the row labelled as finish time.
     */
    private void setOrderBottomInfo() {
        mOrderNumber.setText(String.valueOf(mOrder.getOrder_no()));
        mOrderCheckoutTime.setText(StringUtils2.formatDate(mOrder.getOrder_time()));
        if (mOrder.getPay_time() != 0) {
            mOrderPayTimeContainer.setVisibility(View.VISIBLE);
            mOrderPayTime.setText(StringUtils2.formatDate(mOrder.getPay_time()));
        } else {
            mOrderPayTimeContainer.setVisibility(View.GONE);
        }
        if (mOrder.getReceive_time() != 0) {
            mReceiveTimeContainer.setVisibility(View.VISIBLE);
            mReceiveTime.setText(StringUtils2.formatDate(mOrder.getReceive_time()));
        } else {
            mReceiveTimeContainer.setVisibility(View.GONE);
        }
        if (mOrder.getRefund_apply_time() != 0) {
            mApplyRefundTimeContainer.setVisibility(View.VISIBLE);
            mApplyRefundTime.setText(StringUtils2.formatDate(mOrder.getRefund_apply_time()));
        } else {
            mApplyRefundTimeContainer.setVisibility(View.GONE);
        }
        if (mOrder.getDeliver_time() != 0) {
            mOrderFinishTimeContainer.setVisibility(View.VISIBLE);
            mOrderFinishTime.setText(StringUtils2.formatDate(mOrder.getDeliver_time()));

        } else {
            mOrderFinishTimeContainer.setVisibility(View.GONE);
        }
        // The payment row needs both a nonzero paid flag and a payment object, so a paid order
        // with no payment record hides the row.
        if (mOrder.getPaid() != 0 && mOrder.getPayment() != null) {
            mOrderPaymentContainer.setVisibility(View.VISIBLE);
            mOrderPayment.setText(mOrder.getPayment().getName());
        } else {
            mOrderPaymentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads only the first goods entry, so the goods list must be non-empty. With order_num 2 the
     * count reads "x2"; the unit price is the RMB symbol plus the formatted price, and the sum
     * formats the whole order amount.
     */
    private void setServiceInfo() {
        Goods goods = mOrder.getGoods_list().get(0);
        Picasso.with(this).load(goods.getThumb() + OssImageUrls.orderThumbnail())
                .placeholder(R.drawable.small_default_image).into(mServiceThumb);
        mServiceTitle.setText(goods.getTitle());
        mServiceSlogan.setText(goods.getSlogan());
        mBuyCount.setText("x" +mOrder.getGoods_list().get(0).getOrder_num());
        String price = getResources().getString(R.string.rmb_symbol) + StringUtils2.formatAmount(goods.getPrice());
        mServicePrice.setText(price);
        String sumPrice = String.format(mServicePrice.getContext().getResources().getString(R.string.order_price_sum), mOrder.getAmount());
        mPriceSum.setText(sumPrice);
    }

    /**
     * Picks the headline text by precedence: systemClose first, then refund states, then plain
     * order states, so a waitPay order with refund state "applied" shows the refunding text. An
     * unmatched state leaves the previous text as it was. The two roles differ in the
     * refund-in-progress text and in waitRate: a buyer gets its own text, while a seller sees
     * waitRate as finished.
     */
    private void setOrderStateDescription() {
        if (mOrder.isBuyer()) {
            if ("systemClose".equals(mOrder.getState())) {
                mOrderStateText.setText("订单已被系统关闭");
                mClock.setImageResource(R.drawable.order_detail_clock_red);
                mTopContainer.setBackgroundResource(R.drawable.order_detail_top_error_bg);
                // For a closed order the countdown view is reused to show the server's close
                // reason.
                mOrderCountDown.setVisibility(View.VISIBLE);
                mOrderCountDown.setText(mOrder.getState_reason());
            } else if ("applied".equals(mOrder.getRefund_state()) ||
                    "refunding".equals(mOrder.getRefund_state())) {
                mOrderStateText.setText(R.string.apply_refunding);
                mOrderCountDown.setVisibility(View.GONE);
            } else if ("finish".equals(mOrder.getRefund_state())) {
                mOrderStateText.setText(R.string.seller_already_refund);
                mOrderCountDown.setVisibility(View.GONE);
            } else if ("waitPay".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.wait_pay);
                mOrderCountDown.setVisibility(View.VISIBLE);
            } else if ("waitReceive".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.seller_handling);
                mOrderCountDown.setVisibility(View.VISIBLE);
            } else if ("waitDeliver".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.wait_seller_finish);
                mOrderCountDown.setVisibility(View.GONE);
            } else if ("waitConfirm".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.seller_delivered);
                mOrderCountDown.setVisibility(View.VISIBLE);
            } else if ("waitRate".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.wait_comment);
                mOrderCountDown.setVisibility(View.GONE);
            } else if ("cancel".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.order_already_cancel);
                mOrderCountDown.setVisibility(View.GONE);
            }
            else if ("finish".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.order_finished);
                mOrderCountDown.setVisibility(View.GONE);
            }
        } else {
            if ("systemClose".equals(mOrder.getState())) {
                mOrderStateText.setText("订单已被系统关闭");
                mClock.setImageResource(R.drawable.order_detail_clock_red);
                mTopContainer.setBackgroundResource(R.drawable.order_detail_top_error_bg);
                mOrderCountDown.setVisibility(View.VISIBLE);
                mOrderCountDown.setText(mOrder.getState_reason());
            } else if ("applied".equals(mOrder.getRefund_state()) ||
                    "refunding".equals(mOrder.getRefund_state())) {
                mOrderStateText.setText(R.string.seller_handling_refund);
                mOrderCountDown.setVisibility(View.GONE);
            } else if ("finish".equals(mOrder.getRefund_state())) {
                mOrderStateText.setText(R.string.seller_already_refund);
                mOrderCountDown.setVisibility(View.GONE);
            } else if ("waitPay".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.wait_pay);
                mOrderCountDown.setVisibility(View.VISIBLE);
            } else if ("waitReceive".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.seller_handling);
                mOrderCountDown.setVisibility(View.VISIBLE);
            } else if ("waitDeliver".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.wait_seller_finish);
                mOrderCountDown.setVisibility(View.GONE);
            } else if ("waitConfirm".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.seller_delivered);
                mOrderCountDown.setVisibility(View.VISIBLE);
            } else if ("cancel".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.order_already_cancel);
                mOrderCountDown.setVisibility(View.GONE);
            } else if ("waitRate".equals(mOrder.getState()) || "finish".equals(mOrder.getState())) {
                mOrderStateText.setText(R.string.order_finished);
                mOrderCountDown.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the countdown text and schedules the next step. Both role branches pick the same
     * string for each state. A remaining value above zero posts another tick; zero posts
     * handleTimeout instead. For example, 2 shows 2, ticks to 1, then to 0, and one second after
     * showing 0 the order is refetched.
     */
    private void setCountDownState() {
        if (mOrder.getHandle_timeout().getTimeout_in() <= 0) {
            //倒计时不显示负数
            mOrder.getHandle_timeout().setTimeout_in(0);
        }
        if (mOrder.isBuyer()) {
            if ("waitPay".equals(mOrder.getState())) {
                mOrderCountDown.setText(getOderCountDown(R.string.order_wait_pay_count_down));
            } else if ("waitReceive".equals(mOrder.getState())) {
                mOrderCountDown.setText(getOderCountDown(R.string.order_wait_receive_count_down));
            } else if ("waitConfirm".equals(mOrder.getState())) {
                mOrderCountDown.setText(getOderCountDown(R.string.order_auto_confirm_count_down));
            }
        }
        else {
            if ("waitPay".equals(mOrder.getState())) {
                mOrderCountDown.setText(getOderCountDown(R.string.order_wait_pay_count_down));
            } else if ("waitReceive".equals(mOrder.getState())) {
                mOrderCountDown.setText(getOderCountDown(R.string.order_wait_receive_count_down));
            } else if ("waitConfirm".equals(mOrder.getState())) {
                mOrderCountDown.setText(getOderCountDown(R.string.order_auto_confirm_count_down));
            }

        }
        // The timeout Runnable is a fresh instance, so removeCallbacks(mCountDownRunnable) in
        // bindData and onDestroy does not cancel it.
        if (mOrder.getHandle_timeout().getTimeout_in() <= 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleTimeout();
                }
            }, 1000);
        } else {
            mHandler.postDelayed(mCountDownRunnable, 1000);
        }
    }

    /**
     * Inserts the formatted remaining span into the given format resource, reading the value that
     * the tick has just updated.
     */
    private String getOderCountDown(int stringResId) {
        return String.format(getResources().getString(stringResId), TimeUtil.formatSpan(mOrder.getHandle_timeout().getTimeout_in()));
    }

    /**
     * 倒计时结束时重新获取一次订单信息进行刷新
     */
    private void handleTimeout() {
        // Guarded by hasRefreshed, so a reloaded order that is still at zero cannot trigger an
        // endless refetch loop.
        if (!hasRefreshed) {
            getOrderDetail();
            hasRefreshed = true;
        }
    }

    /**
     * Subtracts one unit from the loaded order's timeout each second and redraws. It does not
     * recheck state or refund, relying on bindData having started it only for eligible orders.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            mOrder.getHandle_timeout().setTimeout_in(mOrder.getHandle_timeout().getTimeout_in() - 1);
            setCountDownState();
        }
    };

    /**
     * Only the default branch calls super.finish(); the service-detail and home back types instead
     * start another screen from here.
     */
    @Override
    public void finish() {
        if (mBackType == BACK_TYPE_SERVICE_DETAIL) {
            ServiceDetailActivity.start(this, mServiceId, true);
        } else if (mBackType == BACK_TYPE_HOME) {
            MyOrderActivity.startClearTop(this);
        } else {
            super.finish();
        }
    }

    /**
     * Disables the tapped view and shows the global loading dialog, restoring both on result or
     * error. OrderReceiveEvent is posted only on a successful result, and this screen's own
     * handler for it refetches when the viewer is the seller.
     */
    public void receiveOrder(View view) {
        final View resultView = view;
        resultView.setClickable(false);
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy().receiceOrder(mOrder.getOrder_no(), UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber(this) {
                    public void onResult(BaseResult<Object> objectBaseResult) {
                        super.onNext(objectBaseResult);
                        resultView.setClickable(true);
                        LoadingManager.getInstance().dismiss(OrderDetailActivity.this);
                        if (objectBaseResult != null && objectBaseResult.isType()) {
                            EventBus.getDefault().post(new OrderReceiveEvent());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        resultView.setClickable(true);
                        LoadingManager.getInstance().dismiss(OrderDetailActivity.this);
                        super.onError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult<Object>) o);
                    }
                });
    }

    /**
     * Asks for confirmation first; the request is sent only from the dialog's submit button, which
     * then closes the dialog.
     */
    public void confirmFinish(final View view) {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(OrderDetailActivity.this);
        dialog.setTitle("提示")
                .setTips("您正在确认完成服务，买家会收到通知，记得及时联系买家进行确认哦")
                .setSubmitText("确认")
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmFinishRequest(view);
                        dialog.dismiss();
                    }
                })
                .setTipsGravity(Gravity.LEFT)
                .show();
    }

    /**
     * Same view-disabling and loading pattern as receiveOrder. OrderConfirmFinishEvent is posted
     * for every delivered result, including one that is null or has isType() false; the
     * seller-side handler below then refetches.
     */
    public void confirmFinishRequest(final View view) {
        view.setClickable(false);
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy()
                .finishOrder(mOrder.getOrder_no(), UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber(this) {
                    public void onResult(BaseResult<Object> objectBaseResult) {
                        super.onNext(objectBaseResult);
                        view.setClickable(true);
                        LoadingManager.getInstance().dismiss(OrderDetailActivity.this);
                        EventBus.getDefault().post(new OrderConfirmFinishEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setClickable(true);
                        LoadingManager.getInstance().dismiss(OrderDetailActivity.this);
                        super.onError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult<Object>) o);
                    }
                });
    }

    /**
     * Stops the pending tick and unregisters before destruction, so later ticks and events do not
     * touch this instance's views.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mCountDownRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handlers run on the main thread because they update views. None of them compare order
     * numbers, so an event about any order refetches this one. Role-filtered handlers do nothing
     * before the first load, because mOrder is still null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(AgreeRefundEvent event) {
        getOrderDetail();
    }

    /**
     * Refetches only for a buyer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ApplyRefundEvent event) {
        if (mOrder != null && mOrder.isBuyer()) {
            getOrderDetail();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CancelRefundEvent event) {
        getOrderDetail();
    }

    /**
     * Refetches only for a seller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChangePriceEvent event) {
        if (mOrder != null && !mOrder.isBuyer()) {
            getOrderDetail();
        }
    }

    /**
     * Refetches only for a buyer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfirmReceiveGoodsEvent event) {
        if (mOrder != null && mOrder.isBuyer()) {
            getOrderDetail();
        }
    }

    /**
     * Refetches only for a seller, which includes the post made by confirmFinishRequest in this
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(OrderConfirmFinishEvent event) {
        if (mOrder != null && !mOrder.isBuyer()) {
            getOrderDetail();
        }
    }

    /**
     * Refetches only for a seller, which includes the post made by receiveOrder in this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(OrderReceiveEvent event) {
        if (mOrder != null && !mOrder.isBuyer()) {
            getOrderDetail();
        }
    }

    /**
     * Refetches regardless of role, even before the first load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PayEvent event) {
        getOrderDetail();
    }

    /**
     * Refetches only for a buyer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(RatedEvent event) {
        if (mOrder != null && mOrder.isBuyer()) {
            getOrderDetail();
        }
    }

    /**
     * Refetches only for a seller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(DisagreeRefundEvent event) {
        if (mOrder != null && !mOrder.isBuyer()) {
            getOrderDetail();
        }
    }

    /**
     * Refetches regardless of role.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShutdownOrderEvent event) {
        getOrderDetail();
    }

    /**
     * Refetches only for a buyer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(RefundChangedEvent event) {
        if (mOrder != null && mOrder.isBuyer()) {
            getOrderDetail();
        }
    }
}
