/*
 * Presents one service's detail screen: it loads the service by id or code, refreshes it, toggles
 * its favorite state and keeps a purchase quantity between 1 and 99. setServiceId and
 * setServiceCode must be called before loadServiceDetail or refreshService, because both send
 * those fields. All later steps share the loaded service, so toggleFavorite and increaseQuantity
 * need a successful load first. Quantity changes go to the ItemSelector listener when one is
 * present.
 */
package com.evrolio.android.imagepick.presenter;

import android.os.Handler;
import android.os.Looper;

import com.evrolio.android.R;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.imagepick.view.ServiceManageContract;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.home.ItemSelector;
import com.evrolio.android.mvp.home.ServiceOrderView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FavoriteResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.util.ToastHelper;
import com.evrolio.android.ui.util.UiUtils;

import org.greenrobot.eventbus.EventBus;

public class ServiceDetailPresenter implements ServiceManageContract {
    private ServiceOrderView view;
    private Service service;
    private int quantity = 1;
    /**
     * Each flag stays true for 3 seconds after its warning is shown, so repeated taps within that
     * window show the warning once; a main-thread Handler clears it.
     */
    private boolean buyTooMuchShown = false;
    private boolean buySumTooMuchShown = false;
    private Handler mainHandler;
    private ItemSelector listener;
    private String serviceCode=null;//服务代码
    private int serviceId;

    public ServiceDetailPresenter(ServiceOrderView view) {
        this.view = view;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void loadServiceDetail() {
        view.showPageLoading();

        HttpManager.getInstance()
                .getApiManagerProxy()
                .getSeviceDetailV2(serviceId,serviceCode)
                .subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
                    public void handleServiceDetail(BaseResult<Service> baseResult) {
                        super.onNext(baseResult);
                        // A response whose isType() is false counts as a failure even though the
                        // call itself succeeded.
                        if (baseResult != null && baseResult.isType()) {
                            service = baseResult.getData();
                            view.bindData(service, quantity);
                            view.showPageSuccess();
                        } else {
                            view.showPageFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Error code 200001 is not shown as a load failure: the page switches to
                        // its success state and then to the expired-service display.
                        if (e instanceof ApiException && ((ApiException) e).getErrorCode() == 200001) {
                            view.showPageSuccess();
                            view.showServiceExpired();
                        } else {
                            view.showPageFail();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleServiceDetail((BaseResult) o);
                    }
                });
    }

    @Override
    public void setServiceId(int serviceId) {
        this.serviceId=serviceId;
    }

    @Override
    public void setServiceCode(String serviceCode) {
        this.serviceCode=serviceCode;
    }

    @Override
    public void refreshService() {
        HttpManager.getInstance()
                .getApiManagerProxy()
                .getServiceInfo(serviceId,serviceCode, UserManager.getInstance().getValidUserToken())
                .subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
                    public void handleRefreshResult(BaseResult<Service> baseResult) {
                        super.onNext(baseResult);
                        if (baseResult != null && baseResult.isType()) {
                            service = baseResult.getData();
                            view.refreshData(service);
                            if (listener != null) {
                                listener.reset();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handler receives IgnoreException in place of the real error,
                        // and the current data stays as it is.
                        super.onError(new IgnoreException());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleRefreshResult((BaseResult) o);
                    }
                });
    }

    @Override
    public void toggleFavorite() {
        ToastHelper.getInstance().cancel();
        view.showLoading();
        HttpManager.getInstance()
                .getApiManagerProxy()
                .favorite(service.getService_id(), UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
                    public void handleFavoriteResult(BaseResult<FavoriteResult> baseResult) {
                        super.onNext(baseResult);
                        view.notifyFavoriteFinish();
                        // The server decides the direction: act "add" means the service is now a
                        // favorite, and any other value is treated as removed. The count moves by
                        // the same +1 or -1 that is posted with the service id, the delta-and-id
                        // pair MyServicesPresenter.updateFavoriteNum takes.
                        if (baseResult.getData().getAct().equals("add")) {
                            service.setIs_favorite(true);
                            service.setFavorite_num(service.getFavorite_num() + 1);
                            view.showToast(R.string.favorite_service_success);
                            EventBus.getDefault().post(new ServiceFavoriteCountChangedEvent(1, service.getService_id()));
                            view.notifyFavorite(true);
                        } else {
                            service.setIs_favorite(false);
                            service.setFavorite_num(service.getFavorite_num() - 1);
                            view.showToast(R.string.cancel_favorite_service_success);
                            EventBus.getDefault().post(new ServiceFavoriteCountChangedEvent(-1, service.getService_id()));
                            view.notifyFavorite(false);
                        }
                        if (listener != null) {
                            listener.reset();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // For error code 200001 the server's message is shown as a toast and the
                        // base handler receives IgnoreException; both branches end the favorite
                        // action and dismiss the loading view.
                        if (e instanceof ApiException && ((ApiException) e).getErrorCode() == 200001) {
                            UiUtils.showToast(view.getBaseActivity(), ((ApiException) e).getMsg());
                            super.onError(new IgnoreException());
                            view.notifyFavoriteFinish();
                            view.dismissLoading();
                        } else {
                            super.onError(e);
                            view.notifyFavoriteFinish();
                            view.dismissLoading();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Loading is dismissed here on completion as well as in onError.
                        super.onCompleted();
                        view.dismissLoading();

                    }

                    @Override
                    public void onNext(Object o) {
                        handleFavoriteResult((BaseResult) o);
                    }
                });
    }

    @Override
    public Service getService() {
        return service;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    @Override
    public boolean isQuantityAdjustable() {
        // True only strictly inside the range, so quantities of 1 and 99 both return false.
        return quantity > 1 && quantity < 99;
    }

    @Override
    public void increaseQuantity() {
        // Two limits are checked in turn: the quantity cap of 99, then the total cap. E.g. with
        // price 1200, going from 83 to 84 gives 100800 > 99999.99, so the total warning shows and
        // quantity stays 83.
        if (quantity >= 99) {
            if (!buyTooMuchShown) {
                view.notifyBuyTooMuch();
                buyTooMuchShown = true;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buyTooMuchShown = false;
                    }
                }, 3000);
            }
        } else {
            if ((quantity + 1) * service.getPrice() > 99999.99) {
                if (!buySumTooMuchShown) {
                    view.notifyBuySumTooMuch();
                    buySumTooMuchShown = true;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buySumTooMuchShown = false;
                        }
                    }, 3000);
                }
            } else {
                quantity++;
                if (listener != null) listener.selectItem(quantity);
            }
        }
    }

    @Override
    public void decreaseQuantity() {
        // Quantity never drops below 1; at 1 the call returns without notifying the listener.
        if (quantity > 1) {
            quantity--;
        } else {
            return;
        }
        if (listener != null)
            listener.selectItem(quantity);
    }

    @Override
    public void notifyQuantityChanged() {
        // Only resets the listener; quantity itself is left unchanged.
        if (listener != null) {
            listener.reset();
        }
    }
}
