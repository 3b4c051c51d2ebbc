// Stand-in for shizhefei LargeImageView (com.shizhefei.view.largeimage, not served by any
// registry): the source of a large image, as the app's network/image/BytesDecoderFactory
// implements it.
package com.shizhefei.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface BitmapDecoderFactory {

    /**
     * A new region decoder over the whole image.
     */
    BitmapRegionDecoder made() throws IOException;

    /**
     * {width, height} of the image in pixels.
     */
    int[] getImageInfo();
}
