/*
 * Adds a tag picker, selection from a string list, a count and text form of the tags, and
 * resetting or clearing them.
 */
package com.evrolio.android.publish.item.contract;

import java.util.ArrayList;

public interface TagItem extends PublishItem {
    void openTagPicker();

    boolean selectTags(ArrayList<String> tags);

    void resetTags();

    boolean hasTags();

    String getTagText();

    void clearTags();

    int getTagCount();

    void clearSelection();
}
