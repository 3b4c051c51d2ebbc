package com.evrolio.android.ui.verify.view;

/**
 * Progress view: score, timestamp, loading state, and item success or a failure code.
 */
public interface VerifyProgressView {
    void showItemsLoading();

    void setScore(int score);

    void setTimestamp(long timestamp);

    void showItemsSuccess();

    void showItemFail(int code);

    void hideLoading();
}
