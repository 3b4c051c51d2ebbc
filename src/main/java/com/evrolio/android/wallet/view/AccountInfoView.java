/*
 * View contract whose bindData takes no arguments, with toasts shown by text or by string resource
 * id.
 */
package com.evrolio.android.wallet.view;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.PageStateView;

/**
 * 我的钱包
 */
public interface AccountInfoView extends ActivityProvider, PageStateView{
    void bindData();

    void showToast(String msg);

    void showToast(int msgRes);
}
