/*
 * Answers hasVerified on top of ActivityProvider.
 */
package com.evrolio.android.verify.view2;

import com.evrolio.android.mvp.base.ActivityProvider;

/**
 * 是否已经提交过认证
 */

public interface VerifiedView extends ActivityProvider {
    boolean hasVerified();
}
