/*
 * Callbacks for score actions: one for a successful fetch, one reporting a query's outcome and
 * score.
 */
package com.evrolio.android.verify.view2;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.PageStateView;

/**
 * 芝麻分相关动作
 */
public interface ZhimaScoreView extends ActivityProvider, PageStateView {
    void getZhimaScoreSuccess();

    void queryZhimaXinyongSuccess(boolean isOk, int score);
}
