/*
 * Loads the user's activity notifications page by page through a MultiPageManager. The manager
 * calls back into this presenter, as its MultiPageInvoker, to send each page request, to ask
 * whether another page may be requested, and to show loading, failure, success and footer states
 * on the view. Each request asks for 20 items with the current user's token. Page 1 replaces the
 * held list, later pages append to it, and the whole list is rebound after every page.
 */
package com.evrolio.android.notification.presenter;

import com.evrolio.android.event.notification.NewNotificationEvent;
import com.evrolio.android.notification.view.NotificationActivityContract;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.notification.ActivityNotificationView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.ActivityNotificationResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.ui.util.ListUtils;

import rx.Subscription;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class NotificationActivityPresenter implements NotificationActivityContract, MultiPageManager.MultiPageInvoker {
    ActivityNotificationView view;
    /**
     * Null until the first page arrives; page 2 onward append to the list object that page 1
     * returned.
     */
    List<ActivityNotificationResult> activities;
    private MultiPageManager pageManager;

    public NotificationActivityPresenter(ActivityNotificationView view) {
        this.view = view;
        pageManager = new MultiPageManager(this);
    }

    @Override
    public void loadData(boolean isRefresh) {
        pageManager.getData(isRefresh, true);
    }

    @Override
    public boolean canRequestPage(int page) {
        // The manager judges from the currently held list and the requested page number whether
        // another request should go out.
        return pageManager.canRequestLastPage(activities, page);
    }

    @Override
    public void addFooterView() {
        view.showEmptyFooter();
    }

    @Override
    public void handleFirstPageFail() {
        view.showPageFail();
    }

    @Override
    public void handleFirstPageSuccess() {
        view.showPageSuccess();
    }

    @Override
    public void removeFooterView() {
        view.hideEmptyFooter();
    }

    @Override
    public Subscription sendRequest(final int page) {
        return HttpManager.getInstance().getApiManagerProxy()
                .getActivityNotification(UserManager.getInstance().getUserToken(), page, 20)
                .subscribe(pageManager.new MultiPageSubscriber<ActivityNotificationResult>(view.getBaseActivity(),page==1) {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }

                    @Override
                    public void onNext(BaseResult<List<ActivityNotificationResult>> baseResult) {
                        super.onNext(baseResult);
                        if (isFirstPage) {
                            activities = baseResult.getData();
                            // Only the first page decides the empty view: a null or empty page 1
                            // shows it, and appended pages never change it.
                            if(ListUtils.isEmpty(activities)){
                                view.showEmptyView();
                            }else{
                                view.hideEmptyView();
                            }
                            // NewNotificationEvent is posted to EventBus.getDefault() only on page-1 loads,
                            // not when more pages are appended.
                            EventBus.getDefault().post(new NewNotificationEvent());
                        } else {
                            activities.addAll(baseResult.getData());
                        }
                        view.bindData(activities);
                    }
                });
    }

    @Override
    public void showPageLoading() {
        view.showPageLoading();
    }
}
