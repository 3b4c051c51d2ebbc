/*
 * Contract for a region list screen that binds regions and reports a completed update.
 */
package com.evrolio.android.mvp.user;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.Region;

import java.util.List;

public interface RegionListView extends ActivityProvider, LoadingView, PageStateView {
	void bindData(List<Region> result);

	/**
	 * Separate from bindData; signals that a chosen region was saved.
	 */
	void notifyUpdateSuccess();
}
