/*
 * Shows cancelled orders by hosting an OrderListFragment2, created with the argument cancel, in
 * the fragment container.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrolio.android.R;
import com.evrolio.android.ui.fragment.OrderListFragment2;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

/**
 * 已取消订单页面
 */
public class CanceledOrderActivity extends BaseTitleActivity {

    private OrderListFragment2 mSoldOrderStateFragment;

    /**
     * 跳转页面
     **/
    public static void start(Context context) {
        Intent intent = new Intent(context, CanceledOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canceled_order);
        setTitle();
        init();
    }


    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.canceled_order);
    }

    private void init() {
        // After the activity is recreated, the fragment manager already holds the fragment, so it
        // is reused rather than added a second time. Both paths call markNeedLoad, so the list
        // loads either way.
        Object existing = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (existing instanceof OrderListFragment2) {
            mSoldOrderStateFragment = (OrderListFragment2) existing;
            mSoldOrderStateFragment.markNeedLoad();
            return;
        }
        mSoldOrderStateFragment = OrderListFragment2.newInstance("cancel");
        mSoldOrderStateFragment.markNeedLoad();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mSoldOrderStateFragment)
                .commit();
    }
}
