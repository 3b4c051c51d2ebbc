/*
 * Contract for a user tag screen with loading, page states, toasts and an age update callback.
 */
package com.evrolio.android.mvp.user;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.mvp.base.ToastView;

import java.util.List;

public interface UserTagView extends ActivityProvider, LoadingView, PageStateView, ToastView {
	void bindData(List<String> result);

	/**
	 * Reports a successful age change with the new value.
	 */
	void updateAgeSuccess(String data);
}
