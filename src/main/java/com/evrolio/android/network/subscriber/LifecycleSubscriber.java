package com.evrolio.android.network.subscriber;

import com.evrolio.android.ui.activity.BaseActivity;

/**
 * A BaseSubscriber that lives as long as its activity: the activity unsubscribes it when it is
 * destroyed, and it leaves the activity's list once it has finished.
 */
public class LifecycleSubscriber<T> extends BaseSubscriber<T> {
    private final BaseActivity mActivity;

    public LifecycleSubscriber(BaseActivity activity) {
        mActivity = activity;
        if (mActivity != null) {
            mActivity.addSubscriber(this);
        }
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        release();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        release();
    }

    private void release() {
        if (mActivity != null) {
            mActivity.removeSubscriber(this);
        }
    }
}
