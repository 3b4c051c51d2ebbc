/*
 * Adds a title with an editor and a validation step.
 */
package com.evrolio.android.publish.item.contract;

public interface TitleItem extends PublishItem {
    void openTitleEditor();

    String getTitle();

    boolean validateTitle();
}
