/*
 * Adds free text with an editor and a validation step.
 */
package com.evrolio.android.publish.item.contract;

public interface TextItem extends PublishItem {
    String getText();

    void openTextEditor();

    boolean validateText();
}
