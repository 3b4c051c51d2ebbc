/*
 * Contract for an avatar screen that shows loading, toasts and a new avatar bitmap, and can run
 * code on the UI thread or start an activity for a result.
 */
package com.evrolio.android.mvp.user;

import android.content.Intent;
import android.graphics.Bitmap;

import com.evrolio.android.ui.activity.BaseActivity;

/**
 * Declares the same members as ActivityProvider, LoadingView and ToastView without extending them,
 * so it cannot be passed where those types are expected.
 */
public interface AvatarView {
	BaseActivity getBaseActivity();

	void dismissLoading();

	void showToast(int messageResId);

	void updateUserAvatar(Bitmap result);

	void showLoading();

	/**
	 * Matches the Activity signature, so an Activity subclass satisfies it and the next method
	 * through its inherited methods.
	 */
	void runOnUiThread(Runnable runnable);

	/**
	 * The requestCode comes back with the result and tells which request answered.
	 */
	void startActivityForResult(Intent intent, int requestCode);
}
