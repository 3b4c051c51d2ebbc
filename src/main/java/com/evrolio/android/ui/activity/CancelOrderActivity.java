/*
 * Lets a user pick a reason and then cancel, refuse or close an order. The cancel type passed in
 * the launch intent picks the operation. The type sets the title, the reason map given to the
 * adapter and the API call made on submit: type 1 gives the buyer cancel flow, type 2 the refuse
 * flow, and any other value the close flow. Submitting hides the keyboard, then runs verify, which
 * copies the selection into mCancelReason and mIsOther, and then cancelOrder dispatches the
 * request. On success each request shows a toast, posts a ShutdownOrderEvent and finishes the
 * page; on error it only dismisses the loading dialog.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evrolio.android.R;
import com.evrolio.android.event.order.ShutdownOrderEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter.CancelReasonAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SoftInputPaddingListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 取消订单页面
 */
public class CancelOrderActivity extends BaseTitleActivity {
    /**
     * Display labels for the buyer reasons. Each label is a key in the map built by
     * createBuyerCancelMap, paired with one of the codes below as its value.
     */
    private static final String BUYER_SHUT_DOWN_CAUSE_SERVICE_LONG_TIME = "服务时间太长，不想等";
    private static final String BUYER_SHUT_DOWN_CAUSE_CHOOSE_WRONG = "选错了，重新下单";
    private static final String BUYER_SHUT_DOWN_CAUSE_EXPENSIVE = "价格略高，忽现经济危机";
    private static final String BUYER_SHUT_DOWN_CAUSE_OTHER = "其他";
    private static final String BUYER_SHUT_DOWN_CAUSE_NO_NEED = "计划有变，暂不需要服务";


    /**
     * Reason codes paired with the labels above; they are the values of the buyer reason map.
     */
    private static final String BUYER_SHUT_DOWN_CHOOSE_WRONG = "chooseWrong";
    private static final String BUYER_SHUT_DOWN_EXPENSIVE = "expensive";
    private static final String BUYER_SHUT_DOWN_OTHER = "other";
    private static final String BUYER_SHUT_DOWN_NO_NEED = "noNeed";
    private static final String BUYER_SHUT_DOWN_SERVICE_LONG_TIME = "serviceLongTime";
    /**
     * Sent as the first reason whenever the selected item is the last one in the adapter; the
     * item's own text then goes as the second reason.
     */
    private static final String CANCEL_REASON_OTHER = "other";


    /**
     * Labels and codes for the close list built by createWaitPayMap, which is used for any cancel
     * type other than 1 or 2.
     */
    private static final String WAIT_PAY_REJECT_REASON_CAUSE_BUSY = "暂忙，无法提供服务";
    private static final String WAIT_PAY_REJECT_REASON_CAUSE_ICONFORMITY = "需求与服务不符 ";
    private static final String WAIT_PAY_REJECT_REASON_ICONFORMITY = "inconformity";
    private static final String WAIT_PAY_REJECT_REASON_BUSY = "busy";

    /**
     * Codes and labels for the refuse list built by createWaitReceiveMap, which is used for cancel
     * type 2.
     */
    private static final String WAIT_RECEIVE_REJECT_REASON_BUSY = "makeshift";
    private static final String WAIT_RECEIVE_REJECT_REASON_CAUSE_BUSY = "临时有事，不能赴约";
    private static final String WAIT_RECEIVE_REJECT_REASON_REQUIRE_ODD = "unableToComplete";
    private static final String WAIT_RECEIVE_REJECT_REASON_CAUSE_REQUIRE_ODD = "买家要求太过个性，无法满足";
    private static final String WAIT_RECEIVE_REJECT_REASON_TOO_MUCH_MONEY = "rich";
    private static final String WAIT_RECEIVE_REJECT_REASON_CAUSE_TOO_MUCH_MONEY = "本月钱够了，需要休息";


    private long mOrderNo;
    /**
     * Read from the intent, defaulting to true when the extra is missing.
     */
    private boolean mIsBuyer;
    /**
     * Set by verify: true when the selected position is the last adapter item.
     */
    private boolean mIsOther = false;
    /**
     * Read from the intent before setTitle and initView, because the title, the reason map and the
     * request all depend on it.
     */
    private int mCancelOrderType;//订单取消的类型 1.买家取消订单  2.卖家拒绝订单  其他.卖家关闭订单
    private LinearLayout mContainer;//装载订单取消原因的容器
    private CancelReasonAdapter mAdapter;
    /**
     * Set by verify from the adapter item at the selected position; cancelOrder passes it on to
     * the request.
     */
    private String mCancelReason = "";

    private ScrollView mScrollView;


    /**
     * 跳转页面
     */
    public static void start(Context context, boolean isBuyer, int cancelTyp, long orderId) {
        // Stores the flag, the type and the order id under the keys that getIntentData reads back.
        Intent intent = new Intent(context, CancelOrderActivity.class);
        intent.putExtra("order_is_buyer", isBuyer);
        intent.putExtra("cancel_order_type", cancelTyp);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);
        // Must run before setTitle and initView, since both pick their content from
        // mCancelOrderType.
        getIntentData();
        setTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //弹起键盘
        final View findView = mContainer.findFocus();
        // findFocus returns the focused descendant of the container. The keyboard is reopened only
        // when that view is an EditText, and the call is posted so it runs after the resumed view
        // has been laid out.
        if (findView != null && findView instanceof EditText) {
            findView.post(new Runnable() {
                @Override
                public void run() {
                    findView.requestFocus();
                    UiUtils.showKeyboard((EditText) findView);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard while the page is paused; onResume reopens it if a text field still
        // has focus.
        UiUtils.hideKeyboard(this, mContainer);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Missing extras default to buyer true, order id -1 and cancel type 1, which selects the
        // buyer cancel flow.
        mIsBuyer = intent.getBooleanExtra("order_is_buyer", true);
        mOrderNo = intent.getLongExtra("order_id", -1);
        mCancelOrderType = intent.getIntExtra("cancel_order_type", 1);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(getCancelTitle());
        setRightText(R.string.submit_string);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(CancelOrderActivity.this, mContainer);
                // verify must pass first, because it fills mIsOther and mCancelReason, the values
                // the request sends.
                if (!verify()) return;
                cancelOrder(mIsOther, mCancelReason);
            }
        });
    }

    private void initView() {
        mContainer = (LinearLayout) findViewById(R.id.cancel_order_container);
        mAdapter = new CancelReasonAdapter(this);
        // The map comes from mCancelOrderType, so getIntentData must already have run.
        mAdapter.setReasons(getCancelReasonMap());
        populateLayout();//初始化时需要填充布局

        //设置中间scrollview浮动时布局跟随移动
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        // The listener is called on every global layout pass of the scroll view's tree, including
        // when the soft keyboard changes the window size.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SoftInputPaddingListener(mScrollView));
    }

    /**
     * 每次修改数据后  更新容器中view
     */
    public void populateLayout() {
        // No rows are built when the adapter is empty.
        if (mAdapter.getCount() <= 0) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Existing children are passed back to getView to be rebound, so repeated calls
            // refresh rows in place and add views only for positions beyond the current child
            // count. Example: with three reasons and two children, rows 0 and 1 are rebound and
            // one new view is added for row 2.
            if (mContainer.getChildCount() > i) {
                mAdapter.getView(i, mContainer.getChildAt(i), mContainer);
            } else {
                View v = mAdapter.getView(i, null, mContainer);
                mContainer.addView(v);
            }
        }

    }

    /**
     * 卖家关闭接单
     */
    private void cancelSellerOrder(boolean isOther, final String cancelFirstReason) {
        // When the last item is selected, the server gets the code other as the first reason and
        // the user's text as the second. Otherwise the selected reason goes first and the second
        // is null. Example: choosing the last item with text A sends (order, other, token, A).
        String cancelSecondReason = null;
        if (isOther) {
            cancelSecondReason = cancelFirstReason;
        }
        // This loading dialog is dismissed both in handleResult and in onError.
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy()
                .shutDownOrder(mOrderNo, isOther ? CANCEL_REASON_OTHER : cancelFirstReason, UserManager.getInstance().getUserToken(), cancelSecondReason)
                .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult baseResult) {
                        // Runs the base subscriber's onNext before the page reacts to the result.
                        super.onNext(baseResult);
                        LoadingManager.getInstance().dismiss(CancelOrderActivity.this);
                        // The event flag is false here and in refuseOrder, and true only in
                        // cancelBuyerOrder.
                        UiUtils.showToast(CancelOrderActivity.this, "关闭订单成功");
                        //关闭订单成功 需要刷新订单状态并退出页面
                        EventBus.getDefault().post(new ShutdownOrderEvent(false));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(CancelOrderActivity.this);
                    }
                });
    }

    /**
     * 买家取消订单API
     *
     * @param isOther           用户选择的是"其他"
     * @param cancelFirstReason 订单取消原因
     */
    private void cancelBuyerOrder(boolean isOther, final String cancelFirstReason) {
        // Maps the reasons the same way as cancelSellerOrder; only the endpoint, the toast text
        // and the event flag differ.
        String cancelSecondReason = null;
        if (isOther) {
            cancelSecondReason = cancelFirstReason;
        }
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy()
                .shutDownOrderByBuyer(mOrderNo, isOther ? CANCEL_REASON_OTHER : cancelFirstReason, UserManager.getInstance().getUserToken(), cancelSecondReason)
                .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult baseResult) {
                        super.onNext(baseResult);
                        LoadingManager.getInstance().dismiss(CancelOrderActivity.this);
                        UiUtils.showToast(CancelOrderActivity.this, "取消订单成功");
                        //订单取消成功 需要刷新订单状态并退出页面
                        EventBus.getDefault().post(new ShutdownOrderEvent(true));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(CancelOrderActivity.this);
                    }
                });
    }

    /**
     * 拒绝订单API
     */
    private void refuseOrder(boolean isOther, final String cancelFirstReason) {
        // Refuse request for cancel type 2, built the same way as the other two requests.
        String cancelSecondReason = null;
        if (isOther) {
            cancelSecondReason = cancelFirstReason;
        }
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy()
                .refuseOrder(mOrderNo, isOther ? CANCEL_REASON_OTHER : cancelFirstReason, UserManager.getInstance().getUserToken(), cancelSecondReason)
                .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult baseResult) {
                        super.onNext(baseResult);
                        LoadingManager.getInstance().dismiss(CancelOrderActivity.this);
                        UiUtils.showToast(CancelOrderActivity.this, "拒绝订单成功");
                        //拒绝订单成功 需要刷新订单状态并退出页面
                        EventBus.getDefault().post(new ShutdownOrderEvent(false));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(CancelOrderActivity.this);
                    }
                });
    }

    /**
     * 取消订单
     */
    private void cancelOrder(boolean isOther, final String cancelFirstReason) {
        // Type 1 goes to the buyer endpoint, 2 to refuse, and every other value to the close
        // endpoint, the same split that getCancelTitle and getCancelReasonMap use.
        if (mCancelOrderType == 1) {
            //买家取消订单
            cancelBuyerOrder(isOther, cancelFirstReason);
        } else if (mCancelOrderType == 2) {
            refuseOrder(isOther, cancelFirstReason);
        } else {
            cancelSellerOrder(isOther, cancelFirstReason);
        }
    }

    private String getCancelTitle() {
        return mCancelOrderType == 1 ? "取消订单" :
                (mCancelOrderType == 2 ? "拒绝订单" : "关闭订单");
    }

    private LinkedHashMap<String, String> getCancelReasonMap() {
        // Type 1 gets the buyer list, type 2 the refuse list and any other value the close list.
        return mCancelOrderType == 1 ? createBuyerCancelMap() :
                (mCancelOrderType == 2 ? createWaitReceiveMap() : createWaitPayMap());
    }

    private LinkedHashMap<String, String> createBuyerCancelMap() {
        // LinkedHashMap keeps insertion order, so the reasons reach the adapter in the order of
        // these put calls, with labels as keys and codes as values.
        LinkedHashMap<String, String> reason = new LinkedHashMap<>();
        reason.put(BUYER_SHUT_DOWN_CAUSE_CHOOSE_WRONG, BUYER_SHUT_DOWN_CHOOSE_WRONG);
        reason.put(BUYER_SHUT_DOWN_CAUSE_SERVICE_LONG_TIME, BUYER_SHUT_DOWN_SERVICE_LONG_TIME);
        reason.put(BUYER_SHUT_DOWN_CAUSE_NO_NEED, BUYER_SHUT_DOWN_NO_NEED);
        reason.put(BUYER_SHUT_DOWN_CAUSE_EXPENSIVE, BUYER_SHUT_DOWN_EXPENSIVE);
        return reason;
    }

    private LinkedHashMap<String, String> createWaitReceiveMap() {
        LinkedHashMap<String, String> reason = new LinkedHashMap<>();
        reason.put(WAIT_RECEIVE_REJECT_REASON_CAUSE_BUSY, WAIT_RECEIVE_REJECT_REASON_BUSY);
        reason.put(WAIT_RECEIVE_REJECT_REASON_CAUSE_REQUIRE_ODD, WAIT_RECEIVE_REJECT_REASON_REQUIRE_ODD);
        reason.put(WAIT_RECEIVE_REJECT_REASON_CAUSE_TOO_MUCH_MONEY, WAIT_RECEIVE_REJECT_REASON_TOO_MUCH_MONEY);
        return reason;
    }

    private LinkedHashMap<String, String> createWaitPayMap() {
        LinkedHashMap<String, String> reason = new LinkedHashMap<>();
        reason.put(WAIT_PAY_REJECT_REASON_CAUSE_BUSY, WAIT_PAY_REJECT_REASON_BUSY);
        reason.put(WAIT_PAY_REJECT_REASON_CAUSE_ICONFORMITY, WAIT_PAY_REJECT_REASON_ICONFORMITY);
        return reason;
    }


    private boolean verify() {
        // A position of -1 means nothing is selected and blocks the submission.
        int position = mAdapter.getSelectedPosition();
        if (position == -1) {
            UiUtils.showToast(this, "请选择个原因吧");
            return false;
        } else {
            mCancelReason = (String) mAdapter.getItem(position);
            // The last adapter position counts as the free-text option. Example: with five items,
            // only position 4 sets mIsOther.
            mIsOther = position == mAdapter.getCount() - 1;
            // Empty text on that option is rejected with the same toast as having no selection.
            if (mIsOther && StringUtils2.isEmpty(mCancelReason)) {
                UiUtils.showToast(this, "请选择个原因吧");
                return false;
            }
        }
        return true;
    }
}
