/*
 * Drives a home screen that fills from two independent requests: one for home info (industries,
 * banners, modules, headlines, search keywords) and one paged service list fetched through
 * NewMultiPageManager. The callbacks of both requests share the homeLoaded and serviceListLoaded
 * flags, so view.showPageSuccess fires only once the other request has also finished, whichever
 * completes last. Later pages of the list go to bindHotServices rather than bindServices.
 * loadHomeInfoWithVersion is a variant of loadHomeInfo that also sends the app's version code,
 * configures OssManager and may open the new-version screen.
 */
package com.evrolio.android.imagepick.presenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrolio.android.application.EvroLio;
import com.evrolio.android.imagepick.view.ServiceEditContract;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.home.HomeView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.NewAppHomeInfo;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.storage.DataCache;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewVersionActivity;
import com.evrolio.android.util.StringUtils2;

import rx.Subscription;

import java.util.List;

public class HomePresenter implements ServiceEditContract, NewMultiPageManager.MultiPageInvoker {

    HomeView view;
    List<Service> services;
    /**
     * Set by the home-info callbacks and checked by the service-list callbacks (and the reverse
     * for serviceListLoaded), so the page only switches to success once both requests have
     * returned.
     */
    boolean homeLoaded = false;
    boolean serviceListLoaded = false;
    private NewMultiPageManager pageManager;

    public HomePresenter(HomeView view) {
        this.view = view;
        pageManager = new NewMultiPageManager(this);
    }

    @Override
    public void addFooterView() {
        view.setLoadMoreEnabled(true);
    }

    /**
     * Reports success only if home info already arrived; otherwise the home-info callback calls
     * showPageSuccess itself when it finds serviceListLoaded set.
     */
    @Override
    public void handleFirstPageSuccess() {
        if (homeLoaded) {
            view.showPageSuccess();
        }
    }

    @Override
    public void handleFirstPageFail() {
        view.showPageFail();
    }

    @Override
    public void removeFooterView() {
        view.setLoadMoreEnabled(false);
    }

    @Override
    public Subscription sendRequest(int currentPage) {

        // The region id falls back to 1 when no region is selected; currentPage, a fixed 20 and
        // "publish_time" go with it, and currentPage == 1 tells the subscriber it is handling the
        // first page.
        return HttpManager.getInstance()
                .getApiManagerProxy()
                .getServiceListV2(UserManager.getInstance().getSelectRegion() == null ? 1 : UserManager.getInstance().getSelectRegion().getRegion_id(), null, null, currentPage, 20, "publish_time", null, null)
                .subscribe(pageManager.new FragmentMultiPageSubscriber<Service>(view.getLoadingHost(), currentPage == 1) {
                    @Override
                    public void onNext(BaseResult<? extends BaseMultiPageResult<Service>> baseResult) {
                        super.onNext(baseResult);
                        // The first page replaces services and marks the list loaded; a later page
                        // is handed to bindHotServices without being added to services.
                        if (isFirstPage) {
                            services = baseResult.getData().getList();
                            view.bindServices(services);
                            serviceListLoaded = true;
                            if (homeLoaded) {
                                view.showPageSuccess();
                            }
                        } else {
                            view.bindHotServices(baseResult.getData().getList());
                        }
                    }
                });
    }

    @Override
    public void showPageLoading() {
        //nothing
    }

    @Override
    public void checkLoadMore(int firstPosition, int itemCount) {
        // Passes services and itemCount - firstPosition to the manager, which decides whether
        // another page is due; e.g. firstPosition 15 with itemCount 20 gives 5.
        if (pageManager!=null&&pageManager.canRequestLastPage(services, itemCount-firstPosition)){
            loadServiceList(false);
        }
    }

    @Override
    public void loadServiceList(boolean hasLoaded) {
        // hasLoaded goes straight to NewMultiPageManager.getData with false as its second
        // argument; loadDataIfNeeded and refresh pass true, and checkLoadMore passes false.
        pageManager.getData(hasLoaded, false);
    }

    @Override
    public void loadHomeInfo() {
        HttpManager.getInstance()
                .getApiManagerProxy()
                .getAppHomeInfoV2(0, null, 0, UserManager.getInstance().getSelectRegion() == null ? 1 : UserManager.getInstance().getSelectRegion().getRegion_id())
                .subscribe(new FragmentLifecycleSubscriber(view.getLoadingHost()) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showPageFail();
                    }

                    // Binds every section of the response to the view, then marks home info loaded
                    // and completes the page only if the service list is already in.
                    public void handleHomeInfo(BaseResult<NewAppHomeInfo> baseResult) {
                        super.onNext(baseResult);
                        NewAppHomeInfo appHomeInfo = baseResult.getData();
                        view.bindIndustries(appHomeInfo.getIndustry_list());
                        view.bindBanners(appHomeInfo.getBanner_list());
                        view.bindHomeModules(appHomeInfo.getModule_list(), appHomeInfo.getAd());
                        view.bindInformations(appHomeInfo.getHeadline_list());
                        view.showTip(appHomeInfo.getSearch_keywords());
                        homeLoaded = true;
                        if (serviceListLoaded) {
                            view.showPageSuccess();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The subscriber receives a plain Object; the cast to the raw BaseResult
                        // routes it into handleHomeInfo.
                        handleHomeInfo((BaseResult) o);
                    }
                });
    }

    @Override
    public void loadDataIfNeeded() {
        // Each request is started only while its own flag is still false, so calling this again
        // after one request failed repeats just that request.
        if (!homeLoaded) {
            loadHomeInfo();
        }
        if (!serviceListLoaded) {
            loadServiceList(true);
        }
    }

    @Override
    public void loadHomeInfoWithVersion() {
        PackageManager packageManager = EvroLio.application.getPackageManager();
        PackageInfo packageInfo = null;
        // getPackageInfo may throw NameNotFoundException, in which case no request is sent and the
        // page is shown as failed.
        try {
            packageInfo = packageManager.getPackageInfo(EvroLio.application.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // Same endpoint as loadHomeInfo, but with 1 in place of the two zeros and the app's
            // versionCode in place of null.
            HttpManager.getInstance()
                    .getApiManagerProxy()
                    .getAppHomeInfoV2(1, packageInfo.versionCode, 1, UserManager.getInstance().getSelectRegion() == null ? 1 : UserManager.getInstance().getSelectRegion().getRegion_id())
                    .subscribe(new FragmentLifecycleSubscriber(view.getLoadingHost()) {
                        public void handleHomeInfoWithVersion(BaseResult<NewAppHomeInfo> baseResult) {
                            super.onNext(baseResult);
                            EvroLio.debugMode = true;
                            NewAppHomeInfo newAppHomeInfo = baseResult.getData();
                            OssManager.getInstance().setInitInfo(newAppHomeInfo.getBucket());
                            // The static flag is set before the comparison, so the check runs only
                            // while it is still false; NewVersionActivity starts only when the
                            // response's current version code is lower than its latest one.
                            if (HomeActivity.sHasShowVersionDialog == false) {
                                HomeActivity.sHasShowVersionDialog = true;
                                //判断版本
                                if (newAppHomeInfo.getVersion_info().getCurrent().getVersion_code() < newAppHomeInfo.getVersion_info().getLatest().getVersion_code()) {
                                    NewVersionActivity.start(newAppHomeInfo.getVersion_info());
                                }
                            }
                            if (!StringUtils2.isEmpty(newAppHomeInfo.getIndustry_background())) {
                                DataCache.getInstance().setDraftText(newAppHomeInfo.getIndustry_background());
                            }
                            view.bindIndustries(newAppHomeInfo.getIndustry_list());
                            view.bindBanners(newAppHomeInfo.getBanner_list());
                            view.bindHomeModules(newAppHomeInfo.getModule_list(), newAppHomeInfo.getAd());
                            view.bindInformations(newAppHomeInfo.getHeadline_list());
                            view.showTip(newAppHomeInfo.getSearch_keywords());
                            homeLoaded = true;
                            if (serviceListLoaded) {
                                view.showPageSuccess();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            view.showPageFail();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleHomeInfoWithVersion((BaseResult) o);
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            view.showPageFail();
        }

    }

    @Override
    public void refresh() {
        loadServiceList(true);
        loadHomeInfo();
        // With both flags cleared, loadDataIfNeeded will start both requests again until their
        // callbacks set the flags back.
        homeLoaded = false;
        serviceListLoaded = false;
    }
}
