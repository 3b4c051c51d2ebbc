/*
 * Gives a large-image view a region decoder over an in-memory encoded image, plus the width and
 * height supplied by the caller.
 */
package com.evrolio.android.network.image;

import android.graphics.BitmapRegionDecoder;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

import java.io.IOException;

public class BytesDecoderFactory implements BitmapDecoderFactory {

    private byte[] mBytes;

    private int mHeight, mWidth;

    public BytesDecoderFactory(byte[] bytes, int width, int height) {
        mBytes = bytes;
        mWidth = width;
        mHeight = height;
    }

    public int[] getImageInfo() {
        // Order is width then height; the values are the constructor's, not read from the bytes.
        return new int[]{mWidth, mHeight};
    }

    @Override
    public BitmapRegionDecoder made() throws IOException {
        return BitmapRegionDecoder.newInstance(mBytes, 0, mBytes.length, false);
    }

}
