/*
 * Contract for a tag screen that shows tags as a flat list or as groups keyed by string.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 标签view
 */

public interface TagListView  extends ActivityProvider, LoadingView, PageStateView {
    void bindData(List<String> tags);

    /**
     * LinkedHashMap keeps groups in the order the caller inserted them.
     */
    void bindData(LinkedHashMap<String, List<String>> result);
}
