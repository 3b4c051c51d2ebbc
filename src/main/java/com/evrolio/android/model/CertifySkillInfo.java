/*
 * Holds the text description and up to four attachment holders of a skill certification form, and
 * builds the request body from them. Holders can be restored from a CertifySkillSpec.
 * adjustCertifyBitmapAndVideoHolder moves filled slots to the front and adds one empty slot after
 * them, and createHttpJsonObject sends only slots whose upload succeeded.
 */
package com.evrolio.android.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

public class CertifySkillInfo {
    // 文字描述
    private String mInfo;
    /**
     * Number of filled slots, recomputed by adjustCertifyBitmapAndVideoHolder or copied from a
     * spec.
     */
    private int mShowImageCount = 0;
    /**
     * Length 4 from the constructor; setHolders can replace it with an array of any length.
     */
    private CertifyBitmapAndVideoHolder[] mHolders;

    public CertifySkillInfo() {
        mHolders = new CertifyBitmapAndVideoHolder[4];
    }

    /**
     * Copies spec slot i into holder slot i, so a spec array longer than four throws
     * ArrayIndexOutOfBoundsException, and null spec entries leave null slots. Restored holders
     * have position 0 and no notifier.
     */
    public static CertifySkillInfo createFromSpec(CertifySkillSpec spec) {
        CertifySkillInfo info = new CertifySkillInfo();
        info.setInfo(spec.getInfo());
        info.setShowImageCount(spec.getShowImageCount());
        if (spec.getHolders() != null && spec.getHolders().length > 0) {
            for (int i = 0; i < spec.getHolders().length; i++) {
                CertifyBitmapAndVideoHolderSpec holderSpec = spec.getHolders()[i];
                if (holderSpec != null) {
                    CertifyBitmapAndVideoHolder holder = new CertifyBitmapAndVideoHolder();
                    holder.setProof(holderSpec.getProof());
                    holder.setType(holderSpec.getType());
                    holder.setState(holderSpec.getState());
                    holder.setVideoId(holderSpec.getVideoId());
                    holder.setFileName(holderSpec.getFileName());
                    info.getHolders()[i] = holder;
                }
            }
        }
        return info;
    }

    // 将file是空的往后挪动
    public void adjustCertifyBitmapAndVideoHolder() {
        // Filled holders keep their order; for example [A, null, empty, B] becomes [A, B, new
        // empty holder, null] with a count of 2. When all four are filled, no empty slot is added.
        CertifyBitmapAndVideoHolder[] holders = new CertifyBitmapAndVideoHolder[4];
        int index = 0;
        for (CertifyBitmapAndVideoHolder h : mHolders) {
            if (h != null && h.getProof() != null && !StringUtils2.isEmpty(h.getProof().getPath())) {
                holders[index++] = h;
            }
        }
        setShowImageCount(index);
        if (index < holders.length) {
            holders[index] = new CertifyBitmapAndVideoHolder(0);
        }
        mHolders = holders;
    }

    /**
     * Expects at least four slots; after the adjust call, slot 0 is a fresh empty holder and the
     * count is 0.
     */
    public void clear() {
        mInfo = "";
        mHolders[0] = new CertifyBitmapAndVideoHolder(0);
        mHolders[1] = null;
        mHolders[2] = null;
        mHolders[3] = null;
        adjustCertifyBitmapAndVideoHolder();
    }

    public JsonObject createHttpJsonObject() {
        JsonObject object = new JsonObject();
        object.addProperty("content", mInfo);
        JsonArray array = new JsonArray();
        // 只有上传成功的文件才加入
        for (CertifyBitmapAndVideoHolder h : mHolders) {
            if (h != null && h.getProof() != null && !StringUtils2.isEmpty(h.getProof().getPath()) && h.getState() == CertifyBitmapAndVideoHolder.STATE_SUCCESS) {
                JsonObject attach = new JsonObject();
                // Any type other than TYPE_IMAGE is sent as alivod, together with its video_id.
                String type = h.getType() == CertifyBitmapAndVideoHolder.TYPE_IMAGE ? "image" : "alivod";
                attach.addProperty("type", type);
                // For a video this is the thumbnail key, because that is what the holder stores as
                // its file name.
                attach.addProperty("url", h.getFileName());
                if ("alivod".equals(type)) {
                    attach.addProperty("video_id", h.getVideoId());
                }
                array.add(attach);
            }
        }
        object.add("attach", array);
        return object;
    }

    public CertifyBitmapAndVideoHolder[] getHolders() {
        return mHolders;
    }

    public String getInfo() {
        return mInfo;
    }

    public int getShowImageCount() {
        return mShowImageCount;
    }

    /**
     * True as soon as any holder has a non-empty path, uploaded or not.
     */
    public boolean hasFiles() {
        if (!ListUtils.isEmpty(mHolders)) {
            for (CertifyBitmapAndVideoHolder holder : mHolders) {
                if (holder != null && holder.hasFiles()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setHolders(CertifyBitmapAndVideoHolder[] holders) {
        mHolders = holders;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public void setShowImageCount(int showImageCount) {
        mShowImageCount = showImageCount;
    }
}
