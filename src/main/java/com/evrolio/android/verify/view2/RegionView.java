/*
 * View contract for region screens; besides loading and page-state handling, it receives either
 * one Region or a list of them.
 */
package com.evrolio.android.verify.view2;

import com.evrolio.android.mvp.base.LoadingHostProvider;
import com.evrolio.android.mvp.base.LoadingView;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.Region;

import java.util.List;

/**
 * 地区接口
 */

public interface RegionView extends LoadingHostProvider, LoadingView, PageStateView{
    void bindRegion(Region result);

    void bindRegions(List<Region> results);
}
