/*
 * Contract for a region list hosted by a loading fragment, with loading and page states.
 */
package com.evrolio.android.mvp.home;

import com.evrolio.android.mvp.base.LoadingHostProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.Region;

import java.util.List;

public interface RegionView extends LoadingHostProvider, LoadingView, PageStateView {
    void bindRegions(List<Region> result);
}
