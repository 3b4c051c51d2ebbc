/*
 * Lists the current user's own services page by page through MultiPageManager, with an optional
 * keyword sent with every request. The manager calls back into sendRequest and into the footer and
 * first-page hooks. sendRequest keeps the accumulated list in services, replacing it on the first
 * page and appending each later page. updateFavoriteNum and updateService edit that same list in
 * place, and each change rebinds the whole list to the view.
 */
package com.evrolio.android.imagepick.presenter;

import com.evrolio.android.imagepick.view.ServiceCreateContract;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.home.ServiceListView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.util.ListUtils;

import rx.Subscription;

import java.util.List;

public class MyServicesPresenter implements ServiceCreateContract, MultiPageManager.MultiPageInvoker {

    ServiceListView view;
    List<Service> services;
    private MultiPageManager pageManager;
    /**
     * Null until setKeyword is called; sendRequest reads it on every page, so a new keyword
     * applies from the next request on.
     */
    private String keyword;

    public MyServicesPresenter(ServiceListView view) {
        this.view = view;
        pageManager = new MultiPageManager(this);
    }

    @Override
    public void loadServices(boolean isRefresh, final boolean showLoading) {
        pageManager.getData(isRefresh, showLoading);
    }

    @Override
    public boolean canLoadMore(int lastVisiblePosition) {
        // Passes lastVisiblePosition and the loaded services to the manager, which decides whether
        // another page is due.
        return pageManager.canRequestLastPage(services, lastVisiblePosition);
    }

    @Override
    public void addFooterView() {
        if (!view.hasMoreData()) {
            view.refreshServices();
        }
    }

    @Override
    public void handleFirstPageSuccess() {
        view.setFavoriteEnabled(false);
        view.showPageSuccess();
    }

    @Override
    public void handleFirstPageFail() {
        view.setFavoriteEnabled(false);
        view.showPageFail();
    }

    @Override
    public void removeFooterView() {
        view.loadMore();
    }

    @Override
    public Subscription sendRequest(int currentPage) {
        return HttpManager.getInstance()
                .getApiManagerProxy()
                .getMyServices(currentPage, 20, keyword, UserManager.getInstance().getUserToken())
                .subscribe(pageManager.new FragmentMultiPageSubscriber<Service>(view.getLoadingHost(), currentPage == 1) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseResult<List<Service>> baseResult) {
                        super.onNext(baseResult);
                        if (isFirstPage) {
                            services = baseResult.getData();
                            view.bindServices(services);
                            // An empty first page shows the no-more state; a non-empty one hides
                            // the refresh indicator.
                            if (ListUtils.isEmpty(baseResult.getData())) {
                                view.showNoMore();
                            } else {
                                view.hideRefresh();
                            }
                        } else {
                            // Later pages are appended to the list the first page created, so the
                            // first page must have set services to a non-null list.
                            services.addAll(baseResult.getData());
                            view.bindServices(services);
                        }
                    }
                });
    }

    @Override
    public void showPageLoading() {
        view.showPageLoading();
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void updateFavoriteNum(int num, int serviceId) {
        // Only the first service with a matching id is changed; num may be negative, e.g. -1 turns
        // a count of 5 into 4.
        if (!ListUtils.isEmpty(services)) {
            for (Service service : services) {
                if (service.getService_id() == serviceId) {
                    service.setFavorite_num(service.getFavorite_num() + num);
                    view.bindServices(services);
                    break;
                }
            }
        }
    }

    @Override
    public void updateService(Service service) {
        if (!ListUtils.isEmpty(services)) {
            for (Service mService : services) {
                if (mService.getService_id() == service.getService_id()) {
                    mService.setTitle(service.getTitle());
                    mService.setSlogan(service.getSlogan());
                    mService.setPrice(service.getPrice());
                    mService.setThumb(service.getThumb());
                    // Title, slogan, price and thumb are copied for the matching service, but the
                    // illegal field is copied only when the incoming value is "notIllegal".
                    if ("notIllegal".equals(service.getIllegal())) {
                        mService.setIllegal(service.getIllegal());
                    }
                    view.bindServices(services);
                    return;
                }
            }
        }
    }
}
