/*
 * Switches a screen between loading, content and empty states by showing one of three views and
 * hiding the others; the empty view is optional.
 */
package com.evrolio.android.ui.util;

import android.view.View;

import com.evrolio.android.ui.widget.LoadingProgressView;

public class LoadingStateSwitcher {

    private LoadingProgressView loadingView;
    private View contentView;
    private View emptyView;

    public LoadingStateSwitcher(LoadingProgressView loadingView, View contentView, View emptyView) {
        this.loadingView = loadingView;
        this.contentView = contentView;
        this.emptyView = emptyView;
    }

    /**
     * The argument is compared by identity with the stored views. null also selects the empty
     * state, and any other view changes nothing. The loading view's start and stop calls follow
     * its visibility, so it runs only while shown.
     */
    public void showState(View view) {
        if (view == loadingView) {
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else if (view == contentView) {
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else if (view == emptyView) {
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (view == null) {
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

}
