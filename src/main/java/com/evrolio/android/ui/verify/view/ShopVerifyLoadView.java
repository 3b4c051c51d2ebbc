/*
 * View callbacks for showing a loading state and setting an integer status.
 */
package com.evrolio.android.ui.verify.view;

public interface ShopVerifyLoadView {
    void showLoading();
    void setStatus(int status);

}
