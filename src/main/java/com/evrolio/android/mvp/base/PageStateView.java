/*
 * Contract for switching a page between its loading, failed and loaded states.
 */
package com.evrolio.android.mvp.base;

/**
 * The three methods stand for separate states, so a caller picks exactly one for each outcome.
 */
public interface PageStateView {
	void showPageLoading();

	void showPageFail();

	void showPageSuccess();
}
