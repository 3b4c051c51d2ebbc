/*
 * Contract for a shop screen with loading and page states that binds one MyShop.
 */
package com.evrolio.android.mvp.user;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.MyShop;

public interface ShopView extends ActivityProvider, LoadingView, PageStateView {
	void bindData(MyShop result);
}
