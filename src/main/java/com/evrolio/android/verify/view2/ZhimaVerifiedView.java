/*
 * View contract that binds a single ZhimaVerfiedResult, with page-state handling from
 * PageStateView.
 */
package com.evrolio.android.verify.view2;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.ZhimaVerfiedResult;

public interface ZhimaVerifiedView extends ActivityProvider, PageStateView {
    void bindData(ZhimaVerfiedResult result);
}
