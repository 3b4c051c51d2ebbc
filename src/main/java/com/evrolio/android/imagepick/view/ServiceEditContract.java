package com.evrolio.android.imagepick.view;

/**
 * Service edit screen: submit state, price range and error display.
 */
public interface ServiceEditContract {
    void showEdit();

    void finish();

    void setSubmitEnabled(boolean enabled);

    void submit();

    void updateRange(int min, int max);

    void showError();
}
