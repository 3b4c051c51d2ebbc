/*
 * Pages through the user's system notifications with a MultiPageManager, which uses this presenter
 * as its MultiPageInvoker for requests, the more-pages check and every view state change. Each
 * request carries the user token and a page size of 20. A page-1 response becomes the held list,
 * later responses are added to its end, and the view is rebound with the full list each time.
 */
package com.evrolio.android.notification.presenter;

import com.evrolio.android.event.notification.NewNotificationEvent;
import com.evrolio.android.notification.view.NotificationSystemContract;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.notification.SystemNotificationView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.SystemNotificationResult;
import com.evrolio.android.ui.util.ListUtils;

import rx.Subscription;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class NotificationSystemPresenter implements NotificationSystemContract, MultiPageManager.MultiPageInvoker {
    SystemNotificationView view;
    /**
     * Starts null; it is set by the first page and then only grown, never cleared, until page 1 is
     * loaded again.
     */
    List<SystemNotificationResult> notifications;
    private MultiPageManager pageManager;

    public NotificationSystemPresenter(SystemNotificationView view) {
        this.view = view;
        pageManager = new MultiPageManager(this);
    }

    @Override
    public void loadData(boolean isRefresh) {
        pageManager.getData(isRefresh, true);
    }

    @Override
    public boolean canRequestPage(int page) {
        // Passes the held list to the manager, which uses it with the page number to decide
        // whether the request is allowed.
        return pageManager.canRequestLastPage(notifications, page);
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
                .getSystemNotification(UserManager.getInstance().getUserToken(), page, 20)
                .subscribe(pageManager.new MultiPageSubscriber<SystemNotificationResult>(view.getBaseActivity(),page==1) {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }

                    @Override
                    public void onNext(BaseResult<List<SystemNotificationResult>> baseResult) {
                        super.onNext(baseResult);
                        if (isFirstPage) {
                            notifications = baseResult.getData();
                            // The empty view is set from page 1 alone; a later page with no items
                            // leaves it as it was.
                            if(ListUtils.isEmpty(notifications)){
                                view.showEmptyView();
                            }else{
                                view.hideEmptyView();
                            }
                            // NewNotificationEvent is posted to EventBus.getDefault() only on page-1 loads,
                            // not when more pages are appended.
                            EventBus.getDefault().post(new NewNotificationEvent());
                        } else {
                            notifications.addAll(baseResult.getData());
                        }
                        view.bindData(notifications);
                    }
                });
    }

    @Override
    public void showPageLoading() {
        view.showPageLoading();
    }
}
