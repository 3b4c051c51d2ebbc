/*
 * Contract for an editing screen over string data, flat or grouped, with loading and page states.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;

import java.util.LinkedHashMap;
import java.util.List;

public interface GroupedEditView extends ActivityProvider, LoadingView, PageStateView {
    void bindData(List<String> result);
    /**
     * Same pair of overloads as GroupedDataView and TagListView, told apart only by argument type.
     */
    void bindData(LinkedHashMap<String, List<String>> result);
}
