/*
 * Contract for a paged, refreshable service list hosted by a loading fragment. It exposes
 * hasMoreData so the caller can decide whether loadMore may run, then showNoMore once pages run
 * out.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.LoadingHostProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.Service;

import java.util.List;

/**
 * 服务列表View
 */
public interface ServiceListView extends LoadingHostProvider, LoadingView, PageStateView {
	/**
	 * Fills the list with one batch of services.
	 */
	void bindServices(List<Service> result);

	void refreshServices();

	/**
	 * Checked before loadMore to avoid requesting pages past the end.
	 */
	boolean hasMoreData();

	void loadMore();

	void showNoMore();

	/**
	 * Ends a refresh indicator started by refreshServices.
	 */
	void hideRefresh();

	void setFavoriteEnabled(boolean result);
}
