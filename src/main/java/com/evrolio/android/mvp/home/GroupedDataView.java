/*
 * Contract for a screen showing string data, either as a flat list or grouped under keys.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;

import java.util.LinkedHashMap;
import java.util.List;

public interface GroupedDataView extends ActivityProvider, LoadingView, PageStateView {
    void bindData(List<String> tags);

    /**
     * LinkedHashMap preserves insertion order, so group order comes from the caller.
     */
    void bindData(LinkedHashMap<String, List<String>> result);
}
