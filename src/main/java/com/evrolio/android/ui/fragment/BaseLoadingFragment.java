/*
 * Switches a page between a loading view, a failure view and a success view, and keeps a list of
 * Rx subscribers that are unsubscribed when the fragment is destroyed. A subclass calls
 * setupLoadingViews while building its view, passing the listener for the reload button; after
 * that, showPageLoading, showPageFail and showPageSuccess pass the chosen view to a
 * LoadingStateSwitcher built over all three. The subscriber list exists only from onCreate(Bundle)
 * on, so adding or removing a subscriber works only after that.
 */
package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.LoadingStateSwitcher;
import com.evrolio.android.ui.widget.LoadingProgressView;

import java.util.ArrayList;
import java.util.List;

public class BaseLoadingFragment extends android.support.v4.app.Fragment {
    protected LoadingProgressView loadingView;
    protected View loadFailView;
    protected View reloadButton;
    private View successView;
    private LoadingStateSwitcher loadingStateManager;
    private List<rx.Subscriber> subscriptions;

    protected void setupLoadingViews(View parent, View.OnClickListener listener) {
        setupLoadingViews(parent, null, listener);
    }

    /**
     * Both ids must exist under parent: if load_fail is missing, findViewById returns null and the
     * reload_data lookup inside it throws a NullPointerException.
     */
    protected void setupLoadingViews(View parent, View successView, View.OnClickListener listener) {
        loadingView = (LoadingProgressView) parent.findViewById(R.id.loading_view);
        loadFailView = parent.findViewById(R.id.load_fail);
        reloadButton = loadFailView.findViewById(R.id.reload_data);
        loadFailView.setOnClickListener(new EmptyClickListener());
        reloadButton.setOnClickListener(listener);
        // With the two-argument overload successView is null, and that null is passed on to the
        // switcher as the success state.
        this.successView = successView;
        loadingStateManager = new LoadingStateSwitcher(loadingView, loadFailView, this.successView);
    }

    public void addSubscription(rx.Subscriber subscriber) {
        // The list is created in onCreate(Bundle); adding before that throws a NullPointerException.
        subscriptions.add(subscriber);
    }

    public void removeSubscription(rx.Subscriber subscriber) {
        // ArrayList.remove(Object) matches by equals; a subscriber that was never added leaves the
        // list unchanged.
        subscriptions.remove(subscriber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each tracked subscriber is unsubscribed before the list is emptied, so requests still
        // running stop delivering to a fragment that is gone.
        for (rx.Subscriber subscriber : subscriptions) {
            subscriber.unsubscribe();
        }
        subscriptions.clear();
    }

    /**
     * These three methods need setupLoadingViews to have run first; until then loadingStateManager
     * is null.
     */
    protected void showPageFail() {
        loadingStateManager.showState(loadFailView);
    }

    protected void showPageLoading() {
        loadingStateManager.showState(loadingView);
    }

    protected void showPageSuccess() {
        loadingStateManager.showState(successView);
    }
}
