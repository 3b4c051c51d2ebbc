/*
 * Single-method callback; implementers supply the verifyZhimaxinyong action for callers to invoke.
 */
package com.evrolio.android.ui.fragment.callback;

public interface ZhimaVerifyCallback {
    void verifyZhimaxinyong();
}
