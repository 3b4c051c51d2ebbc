/*
 * Contract for a payment screen that starts a payment, receives its result and exposes the amount
 * and order number.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;

public interface PaymentView extends ActivityProvider, LoadingView, PageStateView{
	void goToWeixin();

	/**
	 * Receives whether the payment succeeded together with an order string.
	 */
	void alipayResult(boolean isSuccess, String orderString);

	void updateAmount(double amount);

	/**
	 * getAmount and getOrderNo let the implementation supply payment inputs; updateAmount changes
	 * what getAmount returns.
	 */
	double getAmount();

	/**
	 * The order number is a long.
	 */
	long getOrderNo();
}
