/*
 * Models one verification or account-binding entry, keyed by a code such as name, mobile or
 * alipay, together with a state string. State checks compare verify_state against the VERIFY_STATE
 * constants, and the two description methods pick their display text by code and state. The mobile
 * description reads the user's number from UserManager.
 */
package com.evrolio.android.model;

import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.result.VerifyItemData;

public class VerifyItem {
    public static final String VERIFY_CODE_ALIPAY = "alipay";
    public static final String VERIFY_CODE_COMPANY = "company";
    public static final String VERIFY_CODE_MOBILE = "mobile";
    public static final String VERIFY_CODE_NAME = "name";
    public static final String VERIFY_CODE_SHOP = "shop";
    public static final String VERIFY_CODE_WEIBO = "weibo";
    public static final String VERIFY_CODE_WEIXIN = "weixin";
    public static final String VERIFY_CODE_ZHIMA = "zhima";
    public static final String VERIFY_STATE_FAILED = "failed";
    public static final String VERIFY_STATE_IN_PROCESS = "inProcess";
    public static final String VERIFY_STATE_NO_VERIFY = "noVerify";
    public static final String VERIFY_STATE_SUCCESS = "success";
    private String code;
    private VerifyItemData data;
    private String description;
    private String open_url;
    private String thumb;
    /**
     * A resource id kept alongside the thumb string; nothing here derives one from the other.
     */
    private int thumbResId;
    private String title;
    private String verify_state;

    /**
     * equals is called on the constant, so a null state simply returns false.
     */
    public static boolean isVerified(String verifyState) {
        return VERIFY_STATE_SUCCESS.equals(verifyState);
    }

    public String getCode() {
        return this.code;
    }

    public VerifyItemData getData() {
        return this.data;
    }

    public String getDescription() {
        return this.description;
    }

    public String getOpen_url() {
        return this.open_url;
    }

    public String getThumb() {
        return this.thumb;
    }

    public int getThumbResId() {
        return this.thumbResId;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns a fixed hint for each known code, and an empty string for any other code or a null
     * code.
     */
    public String getVerifyDescription() {
        String verifyDes = "";
        if ("shop".equals(getCode())) {
            return "通过认证后即可发布服务";
        }
        if (VERIFY_CODE_NAME.equals(getCode())) {
            return "实名认证后可以增加信任度";
        }
        if ("mobile".equals(getCode())) {
            // Keeps the first three and the last four of eleven characters: 12345678901 becomes
            // 123****8901.
            String mobile = UserManager.getInstance().getMobile();
            return mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
        } else if ("alipay".equals(getCode())) {
            return "填写支付宝账号后即可提现";
        } else {
            if ("weixin".equals(getCode())) {
                return "绑定后即可提现至微信余额";
            }
            if ("zhima".equals(getCode())) {
                return "芝麻信用能增加您的信誉度";
            }
            if ("weibo".equals(getCode())) {
                return "微博认证后可以提高知名度";
            }
            return "company".equals(getCode()) ? "认证后行家可发布50个服务" : verifyDes;
        }
    }

    /**
     * shop, name and zhima use verified, in-progress or unverified wording; mobile and weixin use
     * bound, binding or unbound wording; alipay has only filled or not filled, so an in-process
     * state shows as not filled; any other code falls back to the verification wording.
     */
    public String getVerifyStateDescription() {
        if ("shop".equals(this.code) || VERIFY_CODE_NAME.equals(this.code) || VERIFY_CODE_ZHIMA.equals(this.code)) {
            if (isVerified()) {
                return "已认证";
            }
            return isInProcess() ? "认证中" : "未认证";
        } else if ("mobile".equals(this.code) || VERIFY_CODE_WEIXIN.equals(this.code)) {
            if (isVerified()) {
                return "已绑定";
            }
            return isInProcess() ? "绑定中" : "未绑定";
        } else if (VERIFY_CODE_ALIPAY.equals(this.code)) {
            return isVerified() ? "已填写" : "未填写";
        } else {
            if (isVerified()) {
                return "已认证";
            }
            if (isInProcess()) {
                return "认证中";
            }
            return "未认证";
        }
    }

    public String getVerify_state() {
        return this.verify_state;
    }

    public boolean isInProcess() {
        return VERIFY_STATE_IN_PROCESS.equals(this.verify_state);
    }

    /**
     * A failed state counts as not verified, while inProcess is neither verified nor not verified.
     */
    public boolean isNoVerified() {
        return VERIFY_STATE_NO_VERIFY.equals(this.verify_state) || VERIFY_STATE_FAILED.equals(this.verify_state);
    }

    public boolean isVerified() {
        return isVerified(this.verify_state);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(VerifyItemData data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOpen_url(String open_url) {
        this.open_url = open_url;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVerify_state(String verify_state) {
        this.verify_state = verify_state;
    }
}
