/*
 * Shows a toast from a message string or a resource id.
 */
package com.evrolio.android.wallet.view;

import com.evrolio.android.mvp.base.ActivityProvider;

public interface ToastView extends ActivityProvider{
    void showToast(String message);

    void showToast(int resId);
}
