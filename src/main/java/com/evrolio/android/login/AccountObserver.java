package com.evrolio.android.login;

/**
 * 账户状态监听者
 */

public interface AccountObserver {
}
