// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, not served by any registry):
// the listener for taps anywhere on a PhotoView.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {

    /**
     * @param view the PhotoView that was tapped
     * @param x    tap position in view pixels
     * @param y    tap position in view pixels
     */
    void onViewTap(View view, float x, float y);
}
