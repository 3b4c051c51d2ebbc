/*
 * Adds level access to AbilityVerifyView, as text and by int index.
 */
package com.evrolio.android.verify.view.ability;

public interface AbilityLevelView extends AbilityVerifyView{

    /**
     * 获取技能级别
     */
    String getAbilityLevel();

    void setAbilityLevel(int index);

    int getLevelIndex();
}
