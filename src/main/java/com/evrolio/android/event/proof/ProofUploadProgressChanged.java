/*
 * Carries a float progress and a uuid string, both public and set by the constructor.
 */
package com.evrolio.android.event.proof;

/**
 * 上传凭证进度改变发送这个event，并说明更新进度的uuid
 */

public class ProofUploadProgressChanged {

    public float progress;
    public String uuid;

    public ProofUploadProgressChanged(float progress, String uuid) {
        this.progress = progress;
        this.uuid = uuid;
    }
}
