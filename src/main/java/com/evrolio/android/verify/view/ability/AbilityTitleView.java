/*
 * Adds a text ability-title getter to the AbilityVerifyView contract.
 */
package com.evrolio.android.verify.view.ability;

public interface AbilityTitleView extends AbilityVerifyView {

    /**
     * 获取技能头衔
     */
    String getAbilityTitle();

}
