/*
 * Contract for showing a short message taken from a string resource.
 */
package com.evrolio.android.mvp.base;

public interface ToastView {
	/**
	 * Takes an Android string resource id rather than text; contrast UserInfoView, whose showToast
	 * takes a String.
	 */
	void showToast(int messageResId);
}
