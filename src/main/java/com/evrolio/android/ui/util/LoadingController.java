/*
 * Shows a centred loading indicator inside a container view. The first show adds the indicator and
 * starts its animation; later calls only unhide it. setHidden changes visibility only while the
 * indicator is attached. hide stops and detaches it, so a later show adds and starts it again.
 */
package com.evrolio.android.ui.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrolio.android.ui.widget.LoadingProgressView;

public class LoadingController {

    private ViewGroup container;
    private LoadingProgressView progressView;
    private FrameLayout.LayoutParams layoutParams;

    public LoadingController(ViewGroup container) {
        this.container = container;
        progressView = new LoadingProgressView(this.container.getContext());
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
    }

    public void show() {
        if (progressView.getParent() == null) {
            container.addView(progressView, layoutParams);
            progressView.start();
        }else {
            setHidden(false);
        }
    }

    public void setHidden(boolean hidden) {
        if (progressView.getParent() != null) {
            if (hidden) {
                progressView.setVisibility(View.GONE);
            }else {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        progressView.stop();
        container.removeView(progressView);
    }
}
