/*
 * Contract for a service order screen that shows a Service, warns about limits or expiry and
 * tracks favorite state.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.mvp.base.ToastView;
import com.evrolio.android.network.result.Service;

public interface ServiceOrderView extends ActivityProvider, LoadingView, PageStateView, ToastView {
	/**
	 * The int type travels with the Service for the implementation to interpret.
	 */
	void bindData(Service result, int type);

	void showServiceExpired();

	void notifyBuySumTooMuch();

	void notifyBuyTooMuch();

	/**
	 * Updates the view from an already shown Service, unlike the initial bindData.
	 */
	void refreshData(Service result);

	void notifyFavorite(boolean data);

	/**
	 * Called after a favorite request finishes, separately from notifyFavorite, which carries the
	 * boolean outcome.
	 */
	void notifyFavoriteFinish();
}
