/*
 * Contract for a screen listing ServiceVideoModel entries with loading and page states.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.model.ServiceVideoModel;
import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;

import java.util.List;

/**
 * 服务视频列表数据显示
 */
public interface VideoListView extends ActivityProvider, LoadingView, PageStateView {
	/**
	 * The whole video list arrives in one call.
	 */
	void bindData(List<ServiceVideoModel> videos);
}
