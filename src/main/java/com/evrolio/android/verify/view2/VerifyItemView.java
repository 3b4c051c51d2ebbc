/*
 * View contract for verification items: binds item lists with or without a change notification,
 * and shows the success or failure of sending results.
 */
package com.evrolio.android.verify.view2;

import com.evrolio.android.model.VerifyItem;
import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.PageStateView;

import java.util.List;

/**
 * 我的认证信息
 */

public interface VerifyItemView extends ActivityProvider, PageStateView {
    void bindData(List<VerifyItem> items);

    void bindDataWithoutNotify(List<VerifyItem> items);

    void showSendResultSuccess();

    void showSendResultFail();
}
