/*
 * Contract for the home page, which fills separate sections (banners, industries, informations,
 * hot services, modules) and a paged service list. It reaches its host through a loading fragment
 * instead of an activity and reports messages by resource id or as free text. Each bind method
 * receives one list for its own section, so sections can be filled independently.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.LoadingHostProvider;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.mvp.base.ToastView;
import com.evrolio.android.network.result.BannerImage;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.network.result.HomeAd;
import com.evrolio.android.network.result.HomeModuleItem;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.Service;

import java.util.List;

/**
 * 首页View
 */
public interface HomeView extends LoadingHostProvider, PageStateView, ToastView {
	/**
	 * Fills the paged service list; setLoadMoreEnabled decides whether further pages may be
	 * requested.
	 */
	void bindServices(List<Service> data);

	/**
	 * Turns the service list's load-more behaviour on or off.
	 */
	void setLoadMoreEnabled(boolean enable);

	void bindBanners(List<BannerImage> result);

	void bindIndustries(List<Industry> result);

	void bindInformations(List<FenjieInformation> result);

	/**
	 * Takes the same Service type as bindServices but feeds a separate section.
	 */
	void bindHotServices(List<Service> result);

	/**
	 * Module items arrive together with a HomeAd, so both are bound in one call.
	 */
	void bindHomeModules(List<HomeModuleItem> result, HomeAd ads);

	/**
	 * Shows raw text, unlike the resource-id showToast inherited from ToastView.
	 */
	void showTip(String result);
}
