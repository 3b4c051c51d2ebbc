/*
 * Keeps the current User as a singleton and routes reads and updates through it. Each save method
 * that takes a value sets it on the in-memory User and then persists it, while plain setters
 * change memory only. A missing, empty or "null_token" user token counts as logged out. load and
 * reset swap in a new User object.
 */
package com.evrolio.android.manager;

import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.PushSetting;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.result.Token;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.result.UserShopInfo;
import com.evrolio.android.util.StringUtils2;

public class UserManager {

    private static UserManager instance;

    /**
     * Created on the first call and reused afterwards; it starts with an empty User until load
     * replaces it.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private User user;

    private UserManager() {
        user = new User();
    }

    public User getUser() {
        return user;
    }

    public void save() {
        user.save();
    }

    /**
     * Replaces the User object, so references from earlier getUser() calls no longer point at the
     * current user.
     */
    public void load() {
        user = User.createFromSharePreference();
    }

    public void clear() {
        user.clearSharePreference();
    }

    public void saveToken(Token token) {
        user.setToken(token);
        user.saveToken();
    }

    public void setSeller(boolean isSeller) {
        if (user != null) {
            user.setIsSeller(isSeller);
        }
    }

    public UserShopInfo getShop() {
        return user.getShop();
    }

    public void saveSkill(String skill) {
        user.setSkill(skill);
        user.saveString("skill", skill);
    }

    public void saveNickname(String nickname) {
        user.setNickname(nickname);
        user.saveString("nickname", nickname);
    }

    public void saveIndustry(Industry industry) {
        user.setIndustry(industry);
        user.saveIndustry();
    }

    public void saveSex(String sex) {
        user.setSex(sex);
        user.saveString("sex", sex);
    }

    public void saveBirthday(String birthday) {
        user.setBirthday(birthday);
        // The birthday is persisted under the key age_group.
        user.saveString("age_group", birthday);
    }

    /**
     * @return userToken
     */
    public String getUserToken() {
        return user.getToken() == null ? null : user.getToken().getUser_token();
    }

    public String getRefreshToken() {
        return user.getToken() == null ? null : user.getToken().getRefresh_token();
    }

    /**
     * @return 如果没有登录，则返回null
     */
    public String getValidUserToken() {
        // The literal "null_token" is treated like an empty token, so a stored "null_token"
        // returns null.
        if (StringUtils2.isEmpty(getUserToken()) || "null_token".equals(getUserToken())) {
            return null;
        }
        return getUserToken();
    }

    public void savePushSetting(PushSetting pushSetting) {
        user.setPush(pushSetting);
        // Only the im value of pushSetting is persisted, under the key push.
        user.saveInt("push", pushSetting.getIm());
    }

    public void updateUserInfo(User user) {
        this.user.updateUserInfo(user);
    }

    public void updateUser(User newUser) {
        // A Token whose user token is empty or "null_token" means logged out, so newUser replaces
        // the object outright. Otherwise, including when there is no Token, init is applied to the
        // current User.
        if (user.getToken() != null
                && (StringUtils2.isEmpty(user.getToken().getUser_token())
                || "null_token".equals(user.getToken().getUser_token()))) {
            user = newUser;
        } else {
            user.init(newUser);
        }
    }

    public void setEmail(String email) {
        user.setEmail(email);
    }

    public void updateFace(String face) {
        user.setFace(face);
    }

    public void updateRegion(Region region) {
        user.setUserRegion(region);
    }

    public boolean isLoggedIn() {
        return user.getToken() != null && !StringUtils2.isEmpty(user.getToken().getUser_token())
                && !"null_token".equals(user.getToken().getUser_token());
    }

    public int getUserId() {
        return user.getUser_id();
    }

    public String getFace() {
        return user.getFace();
    }

    public String getNickname() {
        return user.getNickname();
    }

    public String getMobile() {
        return user.getMobile();
    }

    /**
     * True when a shop exists with a positive shop id or a seller flag. For example, shop id 0
     * with is_seller false gives false.
     */
    public boolean hasShop() {
        return user.getShop() != null && (getInstance().getShop().getShop_id() > 0 || getInstance().getShop()
                .is_seller());
    }

    public void setSelectRegion(Region region) {
        // An empty name falls back to the region's info text before the region is stored and
        // persisted.
        if (region != null && StringUtils2.isEmpty(region.getName())) {
            region.setName(region.getInfo());
        }
        user.setSelect_region(region);
        user.saveSelectRegion();
    }

    public Region getSelectRegion() {
        // With no selection, a region with id 1 is created and set in memory only; this method
        // does not persist it.
        if (user.getSelect_region() == null) {
            Region region = new Region();
            region.setRegion_id(1);
            region.setName("全国");
            user.setSelect_region(region);
        }
        return user.getSelect_region();
    }

    public void reset() {
        // The selected region is read before clear and put back on the fresh User, so it survives
        // a reset.
        Region select_region = user.getSelect_region();
        clear();
        user = new User();
        user.setSelect_region(select_region);
    }
}
