// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, not served by any registry):
// the listener for taps that land on the shown image.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * @param view the PhotoView that was tapped
     * @param x    tap position as a fraction (0..1) of the shown image's width
     * @param y    tap position as a fraction (0..1) of the shown image's height
     */
    void onPhotoTap(ImageView view, float x, float y);
}
