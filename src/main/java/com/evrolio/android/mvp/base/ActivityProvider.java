/*
 * Contract for a view that can return the BaseActivity hosting it.
 */
package com.evrolio.android.mvp.base;

import com.evrolio.android.ui.activity.BaseActivity;

/**
 * 提供当前的Activity.
 */
public interface ActivityProvider {
	/**
	 * Most view contracts in these packages extend this interface to get their host activity.
	 */
	BaseActivity getBaseActivity();
}
