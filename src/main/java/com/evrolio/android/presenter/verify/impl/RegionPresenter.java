/*
 * Drives a region picker. It loads the region list under the selected region, or under the top
 * level when no region has been set. It also fetches a separate region located by IP. The view
 * shows a full-page loading state when no region is set and a smaller one otherwise.
 */
package com.evrolio.android.presenter.verify.impl;

import com.evrolio.android.verify.view2.RegionView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;

import java.util.List;

public class RegionPresenter implements com.evrolio.android.verify.view.RegionView {

    private RegionView view;
    private Region locatedRegion;
    /**
     * Null until setRegion is called; whether it is set decides both the id sent with the request
     * and the loading style.
     */
    private Region selectedRegion = null;
    private List<Region> regions;

    public RegionPresenter(RegionView view) {
        this.view = view;
    }

    @Override
    public void setRegion(Region region) {
        this.selectedRegion = region;
    }

    @Override
    public boolean isRegionSelected() {
        // True only while selectedRegion is null; callers treat true as the first, full-page load.
        return selectedRegion == null;
    }

    @Override
    public void showRegionPicker() {
        if (isRegionSelected()) {
            view.showPageLoading();
        } else {
            view.showLoading();
        }
        // With no region set, the list is requested with id 1; otherwise with the selected
        // region's id, so a region with id 42 requests with 42.
        HttpManager.getInstance().getApiManagerProxy()
                .getRegionList(selectedRegion == null ? 1 : selectedRegion.getRegion_id(), "shopVerify")
                .subscribe(new FragmentLifecycleSubscriber<BaseResult<List<Region>>>(view.getLoadingHost()) {
                    @Override
                    public void onNext(BaseResult<List<Region>> result) {
                        super.onNext(result);
                        regions = result.getData();
                        view.bindRegions(regions);

                        // The check is made again here rather than remembered, so a setRegion call
                        // made while the request is in flight changes which finishing call runs.
                        if (isRegionSelected()) {
                            view.showPageSuccess();
                        } else {
                            view.dismissLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRegionSelected()) {
                            view.showPageFail();
                        } else {
                            view.dismissLoading();
                        }
                    }
                });
    }

    @Override
    public void clearRegion() {
        // Only stores and binds the IP-located region; selectedRegion is left as it was, so
        // getRegion still returns whatever setRegion last stored.
        HttpManager.getInstance().getApiManagerProxy()
                .getLocationByIp("shopVerify")
                .subscribe(new FragmentLifecycleSubscriber<BaseResult<Region>>(view.getLoadingHost()) {
                    @Override
                    public void onNext(BaseResult<Region> result) {
                        super.onNext(result);
                        locatedRegion = result.getData();
                        view.bindRegion(locatedRegion);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public Region getRegion() {
        return selectedRegion;
    }
}
