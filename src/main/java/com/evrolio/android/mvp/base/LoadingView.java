/*
 * Contract for showing and hiding a loading indicator, with both calls meant to be used as a pair.
 */
package com.evrolio.android.mvp.base;

public interface LoadingView {
	void showLoading();

	/**
	 * Undoes a preceding showLoading; each showLoading should be matched by one call here.
	 */
	void dismissLoading();
}
