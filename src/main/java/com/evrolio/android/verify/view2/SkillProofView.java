/*
 * View contract for skill proofs, received either as a flat list or grouped by string key in a
 * LinkedHashMap that iterates in insertion order.
 */
package com.evrolio.android.verify.view2;

import com.evrolio.android.model.SkillProof;
import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 我的技能认证信息
 */

public interface SkillProofView extends ActivityProvider, LoadingView, PageStateView {
    void bindData(List<SkillProof> skillProofs);
    void bindData(LinkedHashMap<String, List<SkillProof>> groupResults);
}
