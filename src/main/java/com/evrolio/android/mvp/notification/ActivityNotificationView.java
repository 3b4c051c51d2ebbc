/*
 * Contract for an activity notification list with page states and separate empty-view and footer
 * switches.
 */
package com.evrolio.android.mvp.notification;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.ActivityNotificationResult;

import java.util.List;

public interface ActivityNotificationView extends ActivityProvider, PageStateView {
	/**
	 * The caller chooses between the empty view and the footer to match whether the list has data.
	 */
	void bindData(List<ActivityNotificationResult> result);

	/**
	 * 有数据时的footer用于占位
	 */
	void showEmptyFooter();

	/**
	 * 有数据时的footer用于占位
	 */
	void hideEmptyFooter();

	/**
	 * 空数据显示
	 */
	void showEmptyView();

	/**
	 * 空数据显示
	 */
	void hideEmptyView();
}
