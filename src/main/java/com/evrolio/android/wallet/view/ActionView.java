/*
 * Adds show and hide loading calls to ActivityProvider.
 */
package com.evrolio.android.wallet.view;

import com.evrolio.android.mvp.base.ActivityProvider;

/**
 * 封装Activity 相关动作
 */

public interface ActionView extends ActivityProvider {
    void showLoading();

    void hideLoading();
}
