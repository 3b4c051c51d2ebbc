package com.evrolio.android.ui.verify.view;

/**
 * Order payment presenter (PaymentActivity -> PaymentPresenterImpl): showItemsLoading loads the
 * payment methods, setScore and showItemFail take the back type and service id, showItemsSuccess
 * and hideLoading pick the first (Alipay) or second (WeChat) method, setTimestamp pays the order.
 */
public interface VerifyProgressView {
    void showItemsLoading();

    void setScore(int score);

    void setTimestamp(long timestamp);

    void showItemsSuccess();

    void showItemFail(int code);

    void hideLoading();
}
