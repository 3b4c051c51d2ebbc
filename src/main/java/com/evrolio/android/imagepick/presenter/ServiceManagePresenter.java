/*
 * Sends two kinds of request for the service chosen in the view: a flush that marks the service
 * flushed and reselects its tab, and a state update that posts a shelf event on EventBus. Both
 * show the view's loading state first and dismiss it on success and on error. A state update
 * refused with error code 200111 does not go to the default error handling. It opens a two-button
 * dialog whose second button starts VerifyZhimaTipsActivity.
 */
package com.evrolio.android.imagepick.presenter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.google.gson.JsonObject;
import com.evrolio.android.event.service.ServiceOffShelfEvent;
import com.evrolio.android.event.service.ServiceUpShelfEvent;
import com.evrolio.android.imagepick.view.ServiceDetailContract;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.home.SelectionView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.activity.VerifyZhimaTipsActivity;
import com.evrolio.android.ui.dialog.TwoButtonTipsDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles flush and shelf state changes for the service given to setService. That must be
 * called before either action, since both read it without a null check.
 */
public class ServiceManagePresenter implements ServiceDetailContract {
    private SelectionView view;
    private Service selectedService;

    public ServiceManagePresenter(SelectionView view) {
        this.view = view;
    }

    @Override
    public void setService(Service selectedService) {
        this.selectedService = selectedService;
    }

    @Override
    public void refreshService() {
       view.showLoading();
       // The service is copied into a local before the request, so a later setService call does
       // not change which service the callback marks as flushed.
       Service temp=selectedService;
        HttpManager.getInstance()
                .getApiManagerProxy()
                .flushService(UserManager.getInstance().getUserToken(),temp.getService_id())
                .subscribe(new LifecycleSubscriber(view.getBaseActivity()){
                    public void handleFlushSuccess(BaseResult baseResult) {
                        super.onNext(baseResult);
                        view.dismissLoading();
                        temp.setIs_flushed(true);
                        view.selectTab(temp.getService_id());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Loading is dismissed before the base error handler runs.
                        view.dismissLoading();
                        super.onError(e);

                    }

                    @Override
                    public void onNext(Object o) {
                        handleFlushSuccess((BaseResult) o);
                    }
                });
    }

    @Override
    public void operateService(final String state,final int tabCount) {
        view.showLoading();
        Service temp=selectedService;
        // The request body is a JSON object holding service_id and the requested state string.
        JsonObject json=new JsonObject();
        json.addProperty("service_id",temp.getService_id());
        json.addProperty("state",state);
        HttpManager.getInstance()
                .getApiManagerProxy()
                .updateServiceStateV2(json)
                .subscribe(new LifecycleSubscriber(view.getBaseActivity()){
                    public void handleUpdateResult(BaseResult baseResult) {
                        super.onNext(baseResult);
                        // tabCount comes unchanged from the caller and is applied only after the
                        // server accepts the change.
                        view.setTabCount(tabCount);
                        // Only the exact states "upshelf" and "offshelf" post an event; any other
                        // state still sets the tab count but posts nothing.
                        if ("upshelf".equals(state)){
                            EventBus.getDefault().post(new ServiceUpShelfEvent());
                        }else if ("offshelf".equals(state)){
                            EventBus.getDefault().post(new ServiceOffShelfEvent());
                        }
                        view.dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissLoading();
                        if (e instanceof ApiException){
                            // Error 200111 is handled here alone and never reaches the base
                            // handler; every other error, ApiException or not, goes to
                            // super.onError.
                            if (((ApiException) e).getErrorCode()==200111){
                                final TwoButtonTipsDialog dialog=new TwoButtonTipsDialog(view.getBaseActivity());
                                dialog.setTitle("提示");
                                dialog.setTips("完成实名认证后即可上架服务");
                                dialog.setTipsGravity(Gravity.CENTER);
                                dialog.setSecondButtonText("实名认证");
                                dialog.setSecondButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(view.getBaseActivity(), VerifyZhimaTipsActivity.class);
                                        // Started for a result with request code 4372, so the
                                        // activity's onActivityResult receives the outcome under
                                        // that code.
                                        view.getBaseActivity().startActivityForResult(intent, 4372);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setFirstButtonText("取消");
                                dialog.setFirstButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The first button only closes the dialog and leaves the
                                        // service's state unchanged.
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }else{
                                super.onError(e);
                            }
                        }else{
                        super.onError(e);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleUpdateResult((BaseResult) o);
                    }
                });
    }
}
