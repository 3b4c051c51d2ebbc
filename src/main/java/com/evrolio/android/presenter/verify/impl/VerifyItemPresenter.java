/*
 * Loads the list of verification items and lets other code update or look up single items by code.
 * showSuccess must complete before the item methods are used, because those methods walk the
 * stored list. showError does not touch the list: it posts an empty body to the URL it is given,
 * parses the JSON reply and reports success or failure to the view. Item updates rebind through
 * bindDataWithoutNotify.
 */
package com.evrolio.android.presenter.verify.impl;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.google.gson.Gson;
import com.evrolio.android.model.VerifyItem;
import com.evrolio.android.verify.view2.VerifyItemView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.VerifyItemData;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.util.ListUtils;

import rx.Observable;
import rx.Subscriber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class VerifyItemPresenter implements com.evrolio.android.verify.view.VerifyItemView {
    private VerifyItemView view;

    /**
     * Set only by showSuccess; the update and lookup methods need it loaded first.
     */
    private List<VerifyItem> items;

    public VerifyItemPresenter(VerifyItemView view) {
        this.view = view;
    }

    @Override
    public void showSuccess() {
        view.showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getVerifyListV2()
                .subscribe(new LifecycleSubscriber<BaseResult<List<VerifyItem>>>(view.getBaseActivity()) {
                    @Override
                    public void onNext(BaseResult<List<VerifyItem>> result) {
                        super.onNext(result);
                        items = result.getData();
                        view.bindData(items);

                        view.showPageSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        view.showPageFail();
                    }
                });
    }

    @Override
    public void showError(final String serviceErrMessage) {
        // The blocking call runs on an IO thread, and the result is reported on the main thread.
        Observable.create(new Observable.OnSubscribe<BaseResult>() {
            @Override
            public void call(Subscriber<? super BaseResult> subscriber) {
                OkHttpClient client = new OkHttpClient.Builder().build();
                Request.Builder builder = new Request.Builder();
                builder.url(serviceErrMessage);
                // post an empty body
                builder.post(new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(okio.BufferedSink bufferedSink) throws IOException {

                    }
                });
                Call call = client.newCall(builder.build());
                try {
                    Response response = call.execute();
                    BaseResult baseResultVerifySuccess = null;
                    try {
                        String canshu;
                        String string = "";
                        // Lines are joined with their line breaks dropped, which JSON accepts
                        // outside string values.
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(response.body().source().inputStream()));
                        while ((canshu = br.readLine()) != null) {
                            string = string + canshu;
                        }
                        Gson gson = new Gson();
                        baseResultVerifySuccess = gson.fromJson(string, BaseResult.class);
                    } catch (IOException e) {
                        // A read failure leaves the result null; it is still emitted, and onNext
                        // below shows it as a failure.
                        e.printStackTrace();
                    } finally {
                        response.close();
                    }
                    subscriber.onNext(baseResultVerifySuccess);
                } catch (IOException e) {
                    // A failed request goes to onError, which also shows the failure.
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                view.showSendResultFail();
            }

            @Override
            public void onNext(BaseResult baseResult) {
                // Success needs a parsed result whose isType() is true; a null result or a false
                // flag shows failure.
                if (baseResult == null) {
                    view.showSendResultFail();
                } else {
                    if (baseResult.isType()) {
                        view.showSendResultSuccess();
                    } else {
                        view.showSendResultFail();
                    }
                }
            }
        });
    }

    @Override
    public void showMessage(String code, String message) {
        // Only the first item with a matching code is changed; an unknown code changes nothing and
        // does not rebind.
        for (VerifyItem item : items) {
            if (item.getCode().equals(code)) {
                item.setVerify_state(message);
                view.bindDataWithoutNotify(items);
                break;
            }
        }
    }

    @Override
    public void setItemStatus(int status) {
        for (VerifyItem item : items) {
            // Targets the first item with code zhima and creates its data holder when absent so
            // the score can be set; for example, status 650 sets score 650.
            if (item.getCode().equals("zhima")) {
                if (item.getData() == null) {
                    item.setData(new VerifyItemData());
                }
                item.getData().setScore(status);
                view.bindDataWithoutNotify(items);
                break;
            }
        }
    }

    @Override
    public boolean isChecked() {
        // False when the list is empty or has no item with code name; otherwise the verified flag
        // of the first such item.
        if (!ListUtils.isEmpty(items)) {
            for (VerifyItem item : items) {
                if (item.getCode().equals("name")) {
                    return item.isVerified();
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public VerifyItem findItem(String code) {
        // Linear search that returns the first match, or null when none matches.
        for (VerifyItem item : items) {
            if (item.getCode().equals(code)) {
                return item;
            }
        }
        return null;
    }
}
