/*
 * Contract for showing a HashSet of SkillProof items and clearing them.
 */
package com.evrolio.android.verify.view;

import com.evrolio.android.model.SkillProof;

import java.util.HashSet;

public interface SkillProofView {
    void showSkillProofs(HashSet<SkillProof> skillItems);

    void clearSkillProofs();
}
