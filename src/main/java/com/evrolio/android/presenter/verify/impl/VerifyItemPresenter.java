package com.evrolio.android.presenter.verify.impl;

import b.aa;
import b.ab;
import b.ac;
import b.e_2;
import b.v;
import b.x;

import com.google.gson.Gson;
import com.evrolio.android.model.VerifyItem;
import com.evrolio.android.mvp.verify.VerifyItemView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.VerifyItemData;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.presenter.verify.contract.VerifyItemContract;
import com.evrolio.android.ui.util.ListUtils;

import e.d_2;
import e.j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Holds the verify item list and the operations that read or patch it.
 */
public class VerifyItemPresenter implements VerifyItemContract {
    private VerifyItemView view;

    private List<VerifyItem> items;

    public VerifyItemPresenter(VerifyItemView view) {
        this.view = view;
    }

    @Override
    public void showSuccess() {
        // The page stays in full-page loading until the list arrives, and a failure switches it to
        // the page fail state.
        view.showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getVerifyListV2()
                .b(new LifecycleSubscriber<BaseResult<List<VerifyItem>>>(view.getBaseActivity()) {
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
        // Sends a request with an empty body, reads the whole response as text and parses it as a
        // BaseResult.
        d_2.a(new d_2.a_2<BaseResult>() {
            @Override
            public void a(j<? super BaseResult> subscriber) {
                x client = new x.a_2().c();
                aa.a_2 builder = new aa.a_2();
                builder.a(serviceErrMessage);
                // post an empty body
                builder.a(new ab() {
                    @Override
                    public v contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(c.d_2 bufferedSink) throws IOException {

                    }
                });
                e_2 call = client.a(builder.d());
                try {
                    ac response = call.a();
                    BaseResult baseResultVerifySuccess = null;
                    try {
                        String canshu;
                        String string = "";
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(response.h().source().f()));
                        // Lines are joined with no separator, which does no harm to JSON.
                        while ((canshu = br.readLine()) != null) {
                            string = string + canshu;
                        }
                        Gson gson = new Gson();
                        // An empty body parses to null, which onNext treats as a failure.
                        baseResultVerifySuccess = gson.fromJson(string, BaseResult.class);
                    } catch (IOException e) {
                        // A read failure still emits null, so the view shows the send failure
                        // instead of an error.
                        e.printStackTrace();
                    }
                    subscriber.onNext(baseResultVerifySuccess);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A request failure goes through onError and shows the same failure state.
                    subscriber.onError(e);
                }
            }
        }).b(e.g.a_2.b()).a(e.a.b.a_2.a()).b(new j<BaseResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                view.showSendResultFail();
            }

            @Override
            public void onNext(BaseResult baseResult) {
                if (baseResult == null) {
                    view.showSendResultFail();
                } else {
                    // The send counts as a success only when isType() is true.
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
        // items is null until showSuccess has loaded, so call this afterwards. Only the first item
        // with a matching code is updated.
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
            // The status goes onto the "zhima" item as its score, and its data object is created
            // if absent.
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
        // Returns false when the list is empty or has no "name" item.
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
        // Returns null when no item has this code.
        for (VerifyItem item : items) {
            if (item.getCode().equals(code)) {
                return item;
            }
        }
        return null;
    }
}
