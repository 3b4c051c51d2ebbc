/*
 * Hosts one order-list fragment chosen by the intent: OrderTabsFragment for bought orders (the
 * default) or OrderTabFragment for sold ones. Each is given a first state string, which is
 * "waitPay" when none was passed. startClearTop brings an existing instance to the top instead of
 * creating a new one.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrolio.android.R;
import com.evrolio.android.ui.fragment.OrderTabFragment;
import com.evrolio.android.ui.fragment.OrderTabsFragment;
import com.evrolio.android.util.StringUtils2;

/**
 * 此界面显示了我的买任务和我的卖任务，订单按照不同的状态列表，从而加载不同的订单列表
 */
public class MyOrderActivity extends BaseTitleActivity {

    public static final int BOUGHT_ORDER = 1;
    public static final int SOLD_ORDER = 2;
    private static final String INTENT_KEY_WHICH_ORDER = "which_order";
    private OrderTabsFragment mBoughtOderFragment;
    private OrderTabFragment mSoldOrderFragment;
    private int mWhichOrder;
    private String mFirstState;

    private void getIntentData() {
        // Any value other than BOUGHT_ORDER (1), including an unknown one, leads to the sold-order
        // fragment.
        mWhichOrder = getIntent().getIntExtra(INTENT_KEY_WHICH_ORDER, BOUGHT_ORDER);
        mFirstState = getIntent().getStringExtra("state");
        // startClearTop passes neither extra, so a fresh instance started that way shows bought
        // orders in "waitPay".
        if (StringUtils2.isEmpty(mFirstState)) {
            mFirstState = "waitPay";
        }
    }

    public static void start(Context context, int whichOrder, String state) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        intent.putExtra(INTENT_KEY_WHICH_ORDER, whichOrder);
        intent.putExtra("state", state);
        context.startActivity(intent);
    }

    /**
     * 启动此Activity，同时清除其上的所有Activity
     *
     * @param context 上下文
     */
    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        // With CLEAR_TOP and SINGLE_TOP an existing instance is reused and gets onNewIntent, which
        // only calls super, so its fragment and state stay unchanged.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        setTitle();
        getIntentData();
        // After recreation the fragment manager has already restored the fragment, so returning
        // here avoids stacking a second one; both fragment fields then stay null.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        if (mWhichOrder == BOUGHT_ORDER) {
            mBoughtOderFragment = OrderTabsFragment.newInstance(mFirstState);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mBoughtOderFragment).commit();
        } else {
            mSoldOrderFragment = OrderTabFragment.newInstance(mFirstState);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mSoldOrderFragment).commit();
        }
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
