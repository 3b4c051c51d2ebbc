/*
 * Contract for an image and video gallery screen that accepts either a flat list of items or items
 * grouped under string keys.
 */
package com.evrolio.android.mvp.gallery;

import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;

import java.util.LinkedHashMap;
import java.util.List;

public interface ImageVideoView extends ActivityProvider, LoadingView, PageStateView {
	/**
	 * Flat variant: one ordered list of ImageOrVideo items.
	 */
	void bindData(List<ImageOrVideo> data);

	/**
	 * Grouped variant: a LinkedHashMap keeps its keys in insertion order, so groups can be shown
	 * in the order the caller built them.
	 */
	void bindData(LinkedHashMap<String, List<ImageOrVideo>> result);

}
