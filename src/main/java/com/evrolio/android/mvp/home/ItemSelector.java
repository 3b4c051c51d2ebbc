/*
 * Contract for anything that can select an item by position and clear that selection.
 */
package com.evrolio.android.mvp.home;

public interface ItemSelector {
	void selectItem(int position);
	/**
	 * Clears the state set by selectItem.
	 */
	void reset();
}
