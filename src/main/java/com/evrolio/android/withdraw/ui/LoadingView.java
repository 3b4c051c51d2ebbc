package com.evrolio.android.withdraw.ui;

/**
 * Loading-state contract; hasData lets onRetry skip reloading.
 */
public interface LoadingView {
    void onStart();
    void showLoading();
    void hideLoading();
    void onRetry();
    boolean hasData();
}
