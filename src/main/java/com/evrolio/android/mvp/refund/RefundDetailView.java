/*
 * Contract for a refund detail screen with loading, page states and resource-id toasts.
 */
package com.evrolio.android.mvp.refund;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.mvp.base.ToastView;
import com.evrolio.android.network.result.RefundDetail;

public interface RefundDetailView extends ActivityProvider, LoadingView, PageStateView, ToastView {
	/**
	 * Shows one RefundDetail.
	 */
	void bindData(RefundDetail result);
}
