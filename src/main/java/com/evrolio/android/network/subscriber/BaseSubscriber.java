package com.evrolio.android.network.subscriber;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.error.NetworkErrorHandler;
import com.evrolio.android.network.error.NoNetworkException;
import com.evrolio.android.ui.util.UiUtils;

import rx.Subscriber;

/**
 * Subscriber for server requests: a server error (ApiException) goes to NetworkErrorHandler,
 * IgnoreException is dropped, and any other failure goes to handleOtherError.
 */
public class BaseSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof IgnoreException) {
            return;
        }
        if (e instanceof ApiException) {
            NetworkErrorHandler.handleError((ApiException) e);
        } else {
            handleOtherError(e);
        }
    }

    @Override
    public void onNext(T t) {
    }

    /**
     * A failure that is no server answer: no network, a timeout or a broken answer.
     */
    protected void handleOtherError(Throwable e) {
        if (e instanceof NoNetworkException) {
            UiUtils.showToast(EvroLio.application, R.string.network_unavailable);
        } else {
            UiUtils.showToast(EvroLio.application, R.string.network_request_failed);
        }
    }
}
