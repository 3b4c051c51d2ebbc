/*
 * Contract for a tabbed selection screen that can set its tab count and select a tab.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;

public interface SelectionView extends ActivityProvider, LoadingView {
	void selectTab(int position);

	/**
	 * Positions passed to selectTab should stay below the count given here.
	 */
	void setTabCount(int count);
}
