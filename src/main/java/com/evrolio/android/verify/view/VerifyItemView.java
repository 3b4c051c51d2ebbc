/*
 * Verification screen contract: show success, errors or messages, set an int status, find a
 * VerifyItem by code.
 */
package com.evrolio.android.verify.view;

import com.evrolio.android.model.VerifyItem;

public interface VerifyItemView {

    void showSuccess();

    void setItemStatus(int pass);

    void showError(String message);

    void showMessage(String value, String value2);

    VerifyItem findItem(String code);

    boolean isChecked();
}
