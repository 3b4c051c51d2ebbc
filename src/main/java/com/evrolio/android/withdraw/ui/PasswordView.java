/*
 * Password view contract: setEnabled takes a flag, and isValidCode takes a code length.
 */
package com.evrolio.android.withdraw.ui;

public interface PasswordView {
    void setEnabled(boolean enable);
    boolean isValidCode(int codeLength);
}
