package com.evrolio.android.network.subscriber;

import com.evrolio.android.ui.fragment.BaseLoadingFragment;

/**
 * A BaseSubscriber that lives as long as its fragment: the fragment unsubscribes it when it is
 * destroyed, and it leaves the fragment's list once it has finished.
 */
public class FragmentLifecycleSubscriber<T> extends BaseSubscriber<T> {
    private final BaseLoadingFragment mFragment;

    public FragmentLifecycleSubscriber(BaseLoadingFragment fragment) {
        mFragment = fragment;
        if (mFragment != null) {
            mFragment.addSubscription(this);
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
        if (mFragment != null) {
            mFragment.removeSubscription(this);
        }
    }
}
