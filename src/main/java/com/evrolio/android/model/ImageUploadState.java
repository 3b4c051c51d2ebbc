/*
 * Mutable upload status for one image: a state code, a progress fraction and the OSS task handle,
 * all public fields. Both factories start progress at 0, one in progress and one already
 * successful, and task stays null until assigned.
 */
package com.evrolio.android.model;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

public class ImageUploadState {
    public static final int STATE_IN_PROGRESS = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;

    public int state = STATE_IN_PROGRESS;
    public float progress = 0.0f;
    public OSSAsyncTask task;

    public ImageUploadState(int state, float progress) {
        this.state = state;
        this.progress = progress;
    }

    public static ImageUploadState createUploadingState() {
        return new ImageUploadState(STATE_IN_PROGRESS, 0.0f);
    }

    public static ImageUploadState createUploadedState() {
        return new ImageUploadState(STATE_SUCCESS, 0.0f);
    }
}
