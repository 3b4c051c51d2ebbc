/*
 * Contract for a view that exposes a BaseLoadingFragment acting as its loading host.
 */
package com.evrolio.android.mvp.base;

import com.evrolio.android.ui.fragment.BaseLoadingFragment;

public interface LoadingHostProvider {
	/**
	 * Used by HomeView, RegionView, ServiceListView and RegionPickerView in place of
	 * ActivityProvider.
	 */
	BaseLoadingFragment getLoadingHost();
}
