/*
 * Loads a region list for a picker, either the top level or the children of a chosen parent
 * region. setSelectedRegion sets the parent that loadRegions uses, so for a child list it must be
 * called before loadRegions; with no parent set, id 0 is requested. When a parent other than
 * region 1 is set, the loaded list gets an extra first entry that carries the parent's id and a
 * prefixed copy of its name.
 */
package com.evrolio.android.imagepick.presenter;

import com.evrolio.android.imagepick.view.RegionSelectContract;
import com.evrolio.android.mvp.home.RegionView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;

import java.util.List;

public class RegionPresenter implements RegionSelectContract {

    private List<Region> regions;
    private RegionView view;
    private Region selectedRegion = null;

    public RegionPresenter(RegionView view) {
        this.view = view;
    }


    /**
     * 为二级地区列表添加全部选项
     *
     * @param regions 二级地区列表
     */
    private void prependAllOption(List<Region> regions) {
        if (regions != null) {
            // Region 1 gets no extra entry; for another parent, e.g. id 12, the inserted entry
            // also has id 12, so picking it yields the parent's own id. The entry is inserted into
            // the response's list itself.
            if (selectedRegion != null && selectedRegion.getRegion_id() != 1) {
                Region region = new Region();
                region.setName("全" + selectedRegion.getName());
                region.setRegion_id(selectedRegion.getRegion_id());
                regions.add(0, region);
            }
        }
    }

    @Override
    public void setSelectedRegion(Region region) {
        selectedRegion = region;
    }


    @Override
    public boolean isAllRegion() {
        return selectedRegion == null;
    }

    @Override
    public void loadRegions() {
        view.showPageLoading();
        FragmentLifecycleSubscriber subscriber = new FragmentLifecycleSubscriber(view.getLoadingHost()) {
            public void handleRegions(BaseResult<List<Region>> regionResponse) {
                super.onNext(regionResponse);
                regions = regionResponse.getData();
                prependAllOption(regions);
                view.bindRegions(regions);
                view.showPageSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showPageFail();
            }

            @Override
            public void onNext(Object o) {
                handleRegions((BaseResult) o);
            }
        };
        // With no parent the request uses id 0, otherwise the parent's id; "service" is the fixed
        // second argument in both cases.
        if (selectedRegion == null) {
            HttpManager.getInstance()
                    .getApiManagerProxy()
                    .getRegionList(0, "service")
                    .subscribe(subscriber);
        } else {
            HttpManager.getInstance()
                    .getApiManagerProxy()
                    .getRegionList(selectedRegion != null ? selectedRegion.getRegion_id() : 0, "service")
                    .subscribe(subscriber);
        }
    }

    @Override
    public Region getParentCity() {
        return selectedRegion;
    }
}
