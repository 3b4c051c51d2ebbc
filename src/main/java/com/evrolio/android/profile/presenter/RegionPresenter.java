/*
 * Shows the service region list and saves the user's chosen region by id. The list is served from
 * DataCache when present; otherwise it is fetched and stored there. Once a fetch succeeds, later
 * calls bind the cached list without a request, for as long as DataCache returns it.
 */
package com.evrolio.android.profile.presenter;

import com.evrolio.android.ui.verify.view.ShopVerifyLoadView;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.user.RegionListView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.storage.DataCache;

import java.util.List;

public class RegionPresenter implements ShopVerifyLoadView {
    private RegionListView view;
    private List<Region> regions;

    public RegionPresenter(RegionListView v) {
        this.view = v;
    }

    @Override
    public void showLoading() {
        // The cached path binds directly and never calls showPageLoading or showPageSuccess, so
        // the view must not rely on those callbacks to reveal the list.
        if (DataCache.getInstance().getRegions() != null) {
            regions = DataCache.getInstance().getRegions();
            view.bindData(regions);
        } else {
            view.showPageLoading();
            // Parent id 0 and "service" are sent as given. The response is cached only when
            // isType() holds.
            HttpManager.getInstance().getApiManagerProxy().getRegionList(0, "service").subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
                public void handleResult(BaseResult<List<Region>> baseResult) {
                    super.onNext(baseResult);
                    if (baseResult != null && baseResult.isType()) {
                        DataCache.getInstance().setRegions(baseResult.getData());
                        regions = baseResult.getData();
                        view.bindData(regions);
                        view.showPageSuccess();
                    } else {
                        // This branch also covers a null result, so any unsuccessful reply shows
                        // the failure page.
                        view.showPageFail();
                    }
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
    }

    @Override
    public void setStatus(int id) {
        view.showLoading();
        // Sends the region id with the user token. notifyUpdateSuccess fires only when isType()
        // holds, while the loading dialog closes on completion or error either way.
        HttpManager.getInstance().getApiManagerProxy().updateSelectedRegion(id,UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
            public void handleResult(BaseResult baseResult) {
                super.onNext(baseResult);
                if (baseResult != null && baseResult.isType()) {
                    view.notifyUpdateSuccess();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                view.dismissLoading();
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
}
