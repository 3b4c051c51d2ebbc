/*
 * Plain data copy of a holder's file name, proof, state, type and video id, without any upload
 * machinery. CertifySkillInfo.createFromSpec copies each field into a new
 * CertifyBitmapAndVideoHolder, so the restored state is exactly what was stored here.
 */
package com.evrolio.android.model;

public class CertifyBitmapAndVideoHolderSpec {
    private String fileName;
    private SkillProof proof;
    private int state;
    private int type;
    private String videoId;

    public String getFileName() {
        return fileName;
    }

    public SkillProof getProof() {
        return proof;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setProof(SkillProof proof) {
        this.proof = proof;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
