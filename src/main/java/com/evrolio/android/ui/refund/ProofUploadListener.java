/*
 * Callbacks ProofUploadHelper uses to turn a path and slot index into a tag, and to report each
 * slot's preview, uploaded URL and upload state.
 */
package com.evrolio.android.ui.refund;

import android.graphics.Bitmap;

public interface ProofUploadListener {
    String resolveTag(String path, int index);

    void showPreview(Bitmap bitmap, String tag);

    void showUploadedImage(String url, String tag);

    void setUploadState(String tag, int state);
}
