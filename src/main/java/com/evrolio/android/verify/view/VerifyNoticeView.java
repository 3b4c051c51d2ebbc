/*
 * Contract for a notice that can be shown, hidden and read as text.
 */
package com.evrolio.android.verify.view;

public interface VerifyNoticeView {

    void hideNotice();

    String getNoticeText();

    void showNotice();
}
