/*
 * Contract for a screen that shows and reports a completed change.
 */
package com.evrolio.android.mvp.user;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;

/**
 * 修改完成View
 */
public interface UpdateSuccessView extends ActivityProvider, LoadingView {
	void showSuccess();

	/**
	 * Separate from showSuccess so the display and the notification can happen apart.
	 */
	void notifySuccess();


}
