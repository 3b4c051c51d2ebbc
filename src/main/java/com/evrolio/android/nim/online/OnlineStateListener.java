/*
 * Callback for an account and its newly chosen client state, which may be null.
 */
package com.evrolio.android.nim.online;

/**监听用户状态
 */
public interface OnlineStateListener {
    void onStateChanged(String account, ClientOnlineInfo clientOnlineInfo);
}
