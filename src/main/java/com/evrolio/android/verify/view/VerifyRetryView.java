/*
 * Single-method contract for a component that can be asked to retry.
 */
package com.evrolio.android.verify.view;

public interface VerifyRetryView {
    void retry();
}
