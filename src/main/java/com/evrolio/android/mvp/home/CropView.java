/*
 * Contract for an image cropping screen that can reach its activity and abandon a crop.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.ActivityProvider;

/**
 * 裁剪图片view
 */
public interface CropView extends ActivityProvider {
	void cancelCrop();
}
