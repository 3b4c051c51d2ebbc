/*
 * Contract for a service detail screen that combines activity access, a loading indicator and page
 * states.
 */
package com.evrolio.android.mvp.detail;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;

public interface ServiceDetailView extends ActivityProvider, LoadingView, PageStateView {
	/**
	 * Takes no arguments, so the implementation reads the data it shows from its own state.
	 */
	void bindData();
}
