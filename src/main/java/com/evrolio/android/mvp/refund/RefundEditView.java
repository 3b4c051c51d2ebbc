/*
 * Contract for a refund form that reports a new or edited refund and can close itself.
 */
package com.evrolio.android.mvp.refund;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.ToastView;

public interface RefundEditView extends ActivityProvider, LoadingView, ToastView {
	/**
	 * A newly committed refund reports its id; an edit reports success with no id.
	 */
	void commitRefundSuccess(long refundId);

	void editRefundSuccess();

	/**
	 * Closes the screen.
	 */
	void finish();
}
