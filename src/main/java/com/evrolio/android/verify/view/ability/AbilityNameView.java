/*
 * Adds a text ability-name getter to the AbilityVerifyView contract.
 */
package com.evrolio.android.verify.view.ability;

public interface AbilityNameView extends AbilityVerifyView {

    /**
     * 获取技能名称
     */
    String getAbilityName();

}
