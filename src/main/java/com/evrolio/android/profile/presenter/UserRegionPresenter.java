/*
 * Drives a region picker in three steps. It lists the child regions of the held region, or of id 1
 * when none is held. It asks the server for a region by IP and preselects it as a province. It
 * saves a chosen region to the user's profile. The held region is set from outside through
 * setRegion and decides which level showRegionLoading fetches. All three requests use
 * FragmentLifecycleSubscriber bound to the view's loading host.
 */
package com.evrolio.android.profile.presenter;

import com.google.gson.JsonObject;
import com.evrolio.android.ui.verify.view.RegionPickView;
import com.evrolio.android.mvp.user.RegionPickerView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;

import java.util.List;

public class UserRegionPresenter implements RegionPickView {
    private RegionPickerView view;
    /**
     * Null means no parent is chosen, and showRegionLoading then requests the children of id 1.
     */
    private Region region = null;
    private List<Region> regions;
    private Region locatedRegion;

    public UserRegionPresenter(RegionPickerView v) {
        this.view = v;
    }


    @Override
    public void setRegion(Region r) {
        region = r;
    }

    @Override
    public boolean hasRegion() {
        // Returns true only while no region is set: before any setRegion call or after
        // setRegion(null).
        return region == null;
    }

    @Override
    public void showRegionLoading() {
        view.showPageLoading();
        // With no region set, the request asks for parent 1; after setRegion with a region whose
        // id is 5, it asks for parent 5.
        HttpManager.getInstance().getApiManagerProxy().getRegionList((region == null) ? 1 : region.getRegion_id(), "userProfile").
                subscribe(new FragmentLifecycleSubscriber(view.getLoadingHost()) {
                    public void handleResult(BaseResult<List<Region>> baseResult) {
                        super.onNext(baseResult);
                        // There is no isType() check: the data is bound as provinces and the page
                        // marked successful for any delivered result.
                        regions = baseResult.getData();
                        view.bindProvinces(regions);
                        view.showPageSuccess();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        view.showPageFail();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }
                });
    }

    @Override
    public void showLocatedRegion( final Region r) {
        view.showLoading();
        JsonObject params = new JsonObject();
        // Only the region's id is sent. On a delivered result, the dialog closes before selectCity
        // receives the same Region that was passed in.
        params.addProperty("region_id",r.getRegion_id());
        HttpManager.getInstance().getApiManagerProxy().updateUserDataV2(params)
                .subscribe(new FragmentLifecycleSubscriber(view.getLoadingHost()) {
                    public void handleResult(BaseResult baseResult) {
                        super.onNext(baseResult);
                        view.dismissLoading();
                        view.selectCity(r);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        view.dismissLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }
                });
    }

    @Override
    public void dismissRegionLoading() {
        HttpManager.getInstance().getApiManagerProxy().getLocationByIp("userProfile").
                subscribe(new FragmentLifecycleSubscriber(view.getLoadingHost()) {
                    public void handleResult(BaseResult<Region> baseResult) {
                        super.onNext(baseResult);
                        // The located region is kept in a field and passed to selectProvince. On
                        // an error nothing beyond the base handling runs, so the view keeps its
                        // current selection.
                        locatedRegion = baseResult.getData();
                        view.selectProvince(locatedRegion);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }
                });
    }

    @Override
    public Region getRegion() {
        return region;
    }

}
