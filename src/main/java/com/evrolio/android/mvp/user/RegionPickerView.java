/*
 * Contract for a picker that loads provinces and then narrows by the chosen province and city.
 */
package com.evrolio.android.mvp.user;

import com.evrolio.android.mvp.base.LoadingHostProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.Region;

import java.util.List;

/**
 * 查询地区View(省、市、县)
 */
public interface RegionPickerView extends LoadingHostProvider, LoadingView, PageStateView {
	/**
	 * Top level of the picker.
	 */
	void bindProvinces(List<Region> result);

	/**
	 * Picking a province comes before picking a city.
	 */
	void selectProvince(Region region);

	void selectCity(Region region);
}
