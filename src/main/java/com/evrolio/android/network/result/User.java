/*
 * Holds a user's profile, token, regions, settings, shop and push-account data as parsed from
 * results, and mirrors them into the preference store named by SP_NAME. createFromSharePreference
 * rebuilds a User from that store. When no token is stored it returns a guest holding only a
 * selected region. save, saveToken and the narrower saveIndustry, saveRegion, saveSelectRegion and
 * saveShop write subsets back, and clearSharePreference resets most keys. Multi-key writes open a
 * chain with openChain and finish it with commitChain. init and updateUserInfo copy fields from
 * another User, and only updateUserInfo persists the result.
 */
package com.evrolio.android.network.result;

import com.google.gson.annotations.SerializedName;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.util.StringUtils2;

import java.net.MalformedURLException;
import java.net.URL;

public class User {
    public static final String SEX_UNKNOWN = "unknown";
    public static final String SEX_MALE = "male";
    public static final String SEX_FEMALE = "female";
    /**
     * Default returned when the token key is missing; createFromSharePreference treats it, like an
     * empty string, as having no logged-in user.
     */
    public static final String NULL_TOKEN = "null_token";

    /**
     * Defaults for the selected region when none was stored, applied on both branches of
     * createFromSharePreference.
     */
    public static final String SELECT_REGION_NAME_ALL_COUNTRY = "全国";
    public static final int SELECT_REGION_ID_ALL_COUNTRY = 1;

    public static final String SMS_CODE_TYPE_LOGIN = "login";
    public static final String SMS_CODE_TYPE_REGISTER = "register";
    public static final String SMS_CODE_TYPE_FORGET = "forget";
    public static final String SMS_CODE_TYPE_WITHDRAW = "withdraw";
    public static final String SMS_CODE_TYPE_DEPOSIT_SEND_BACK = "extractDeposit";
    public static final String SMS_CODE_TYPE_CONFIRM_ORDER = "confirmOrder";

    /**
     * Name of the single preference store that every read and write in this class opens through
     * PreferencesFactory.
     */
    public static final String SP_NAME = "xuangshangbei";
    public static final String SP_KEY_USER_FACE = "face";
    public static final String SP_KEY_USER_SEX = "sex";
    public static final String SP_KEY_USER_MOBILE = "mobile";
    public static final String SP_KEY_USER_NICKNAME = "nickname";
    /**
     * Despite its name, this key stores and restores the birthday field.
     */
    public static final String SP_KEY_USER_AGE_GROUP = "age_group";
    public static final String SP_KEY_USER_ID = "user_id";
    public static final String SP_KEY_USER_SKILL = "skill";
    public static final String SP_KEY_USER_SIGN_UP_TIME = "signup_time";
    public static final String SP_KEY_USER_INTRO = "intro";
    public static final String SP_KEY_USER_PROFESSION = "profession";
    public static final String SP_KEY_USER_IS_VERIFIED = "isVerified";
    public static final String SP_KEY_USER_TOKEN_USER_TOKEN = "user_token";
    public static final String SP_KEY_USER_TOKEN_EXPIRE = "token_expire";
    public static final String SP_KEY_USER_TOKEN_REFRESH_TOKEN = "refresh_token";
    public static final String SP_KEY_USER_TOKEN_REFRESH_EXPIRE = "refresh_token_expire";
    public static final String SP_KEY_USER_SELECT_REGION_NAME = "select_region_name";
    public static final String SP_KEY_USER_SELECT_REGION_ID = "select_region_id";
    public static final String SP_KEY_USER_PUSH = "push";
    public static final String SP_KEY_USER_INDUSTRY_ID = "industry_id";
    public static final String SP_KEY_USER_INDUSTRY_NAME = "industry_name";
    public static final String SP_KEY_USER_INDUSTRY_ICON = "industry_icon";
    public static final String SP_KEY_USER_REGION_ID = "region_id";
    public static final String SP_KEY_USER_REGION_NAME = "region_name";
    public static final String SP_KEY_USER_REGION_INFO = "region_info";
    public static final String SP_KEY_USER_REGION_PROVINCE_ID = "region_province_id";
    public static final String SP_KEY_USER_REGION_PROVINCE_NAME = "region_province_name";
    public static final String SP_KEY_USER_REGION_CITY_ID = "region_city_id";
    public static final String SP_KEY_USER_REGION_CITY_NAME = "region_city_name";
    public static final String SP_KEY_USER_SHOP_ID = "shop_id";
    public static final String SP_KEY_USER_IS_SELLER = "is_seller";
    public static final String SP_KEY_USER_SHOP_INDUSTRY_NAME = "shop_industry_name";
    public static final String SP_KEY_USER_SHOP_VERIFY = "shop_verify";
    public static final String SP_KEY_ALI_PUSH_ACCOUNT = "ali_push_account";
    /**
     * Filled by setToken, init and the logged-in branch of createFromSharePreference; saveToken
     * dereferences it without a check, while save skips the token keys when it is null.
     */
    private Token token;
    private String face;
    private String sex;
    private String mobile;
    private String nickname;
    private String birthday;
    private String skill;
    private long signup_time;
    private String intro;
    private String profession;
    private Industry industry;
    /**
     * Holds push and region settings; setPush creates it on demand, and getPush and getRegion
     * return null while it is unset.
     */
    private UserSettings settings;
    private int user_id;
    private boolean isVerified;
    private String email;
    /**
     * Gson maps the JSON key region to this field.
     */
    @SerializedName("region")
    private Region userRegion;
    /**
     * Region chosen for browsing; unlike the other fields it is restored even for a guest,
     * defaulting to id 1 and SELECT_REGION_NAME_ALL_COUNTRY.
     */
    private Region select_region;

    private AliPushInfo alipush;
    private UserShopInfo shop;      //商铺信息

    public Region getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(Region userRegion) {
        this.userRegion = userRegion;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public UserSettings getSettings() {
        return settings;
    }

    public void setSettings(UserSettings settings) {
        this.settings = settings;
    }

    public Industry getIndustry() {
        return industry;
    }

    public void setIndustry(Industry industry) {
        this.industry = industry;
    }

    public Region getSelect_region() {
        return select_region;
    }

    public void setSelect_region(Region select_region) {
        this.select_region = select_region;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }


    public long getSignup_time() {
        return signup_time;
    }

    public void setSignup_time(long signup_time) {
        this.signup_time = signup_time;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public UserShopInfo getShop() {
        return shop;
    }

    public void setShop(UserShopInfo shop) {
        this.shop = shop;
    }

    public void setUserAvatarPath(String path) {
        String tmp = "";
        try {
            URL url = new URL(face);
            tmp = url.getHost();
            if (!tmp.endsWith("/"))
                tmp += "/";
            if (!tmp.startsWith("http:"))
                tmp = "https://" + tmp;
            tmp += path;
            this.face = tmp;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates settings on first use so the push setting has a holder; this does not write to
     * storage.
     */
    public void setPush(PushSetting push) {
        if (settings == null) {
            settings = new UserSettings();
        }
        settings.setPush(push);
    }

    /**
     * Creates shop when absent, then calls saveShop, so the seller flag is stored at once together
     * with the current shop id.
     */
    public void setIsSeller(boolean isSeller) {
        if (shop == null)
            shop = new UserShopInfo();
        shop.setIs_seller(isSeller);
        saveShop();
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public AliPushInfo getAlipush() {
        return alipush;
    }

    public void setAlipush(AliPushInfo alipush) {
        this.alipush = alipush;
    }

    /**
     * 保存token
     */
    public void saveToken() {
        // Writes only the four token keys in one chain. token must be non-null, otherwise this
        // throws a NullPointerException.
        Preferences chainPreferences = PreferencesFactory.createPreferences(SP_NAME);
        chainPreferences.openChain()
                .chainPutString(SP_KEY_USER_TOKEN_USER_TOKEN, token.getUser_token())
                .chainPutLong(SP_KEY_USER_TOKEN_EXPIRE, token.getToken_expire_in())
                .chainPutString(SP_KEY_USER_TOKEN_REFRESH_TOKEN, token.getRefresh_token())
                .chainPutLong(SP_KEY_USER_TOKEN_REFRESH_EXPIRE, token.getRefresh_expire_in())
                .commitChain();
    }

    /**
     * 初始化基本信息
     */
    public void init(User user) {
        // Copies fields from user into this object in memory only. Most fields are overwritten
        // even with null, but select_region and alipush keep their current value when user's is
        // null. userRegion and email are not copied.
        token = user.getToken();
        face = user.getFace();
        sex = user.getSex();
        mobile = user.getMobile();
        settings = user.getSettings();
        industry = user.getIndustry();
        nickname = user.getNickname();
        birthday = user.getBirthday();
        skill = user.getSkill();
        signup_time = user.getSignup_time();
        intro = user.getIntro();
        profession = user.getProfession();
        isVerified = user.isVerified();
        user_id = user.getUser_id();
        if (user.getSelect_region() != null) {
            select_region = user.getSelect_region();
        }
        if (user.getAlipush() != null)
            alipush = user.getAlipush();
        if (user.getShop() != null) {
            shop = user.getShop();
        }

        shop = user.getShop();
    }

    /**
     * 从sharedpreference中读取保存的user信息，进行初始化
     */
    public static User createFromSharePreference() {
        // A missing, empty or NULL_TOKEN token yields a guest User holding only select_region, and
        // clearSharePreference's empty token leads here. Any other token yields a full User whose
        // absent keys fall back to -1, empty strings, 0 or false.
        User user = null;
        Preferences chainPreferences = PreferencesFactory.createPreferences(SP_NAME);
        chainPreferences.openChain();
        String userToken = chainPreferences.getString(SP_KEY_USER_TOKEN_USER_TOKEN,
                NULL_TOKEN);
        if (StringUtils2.isEmpty(userToken) || NULL_TOKEN.equals(userToken)) {
            user = new User();
            Region region = new Region();
            String regionName = chainPreferences.getString(SP_KEY_USER_SELECT_REGION_NAME, SELECT_REGION_NAME_ALL_COUNTRY);
            int regionId = chainPreferences.getInt(SP_KEY_USER_SELECT_REGION_ID, SELECT_REGION_ID_ALL_COUNTRY);
            region.setName(regionName);
            region.setRegion_id(regionId);
            user.setSelect_region(region);
        } else {
            user = new User();
            //1. 从sharedpreference中获取token
            long tokenExpireSp = chainPreferences.getLong(SP_KEY_USER_TOKEN_EXPIRE);
            String refreshTokenSp = chainPreferences.getString(SP_KEY_USER_TOKEN_REFRESH_TOKEN, "");
            long refreshExpireSp = chainPreferences.getLong(SP_KEY_USER_TOKEN_REFRESH_EXPIRE);
            Token token = new Token();
            token.setUser_token(userToken);
            token.setToken_expire_in(tokenExpireSp);
            token.setRefresh_token(refreshTokenSp);
            token.setRefresh_expire_in(refreshExpireSp);
            user.setToken(token);

            //2. 从sharedpreference中其他信息
            user.setUser_id(chainPreferences.getInt(SP_KEY_USER_ID, -1));
            user.setFace(chainPreferences.getString(SP_KEY_USER_FACE, ""));

            user.setSex(chainPreferences.getString(SP_KEY_USER_SEX, ""));
            user.setNickname(chainPreferences.getString(SP_KEY_USER_NICKNAME, ""));
            user.setMobile(chainPreferences.getString(SP_KEY_USER_MOBILE, ""));
            // Reads the birthday from the age-group key, matching what save writes.
            user.setBirthday(chainPreferences.getString(SP_KEY_USER_AGE_GROUP, ""));
            user.setSkill(chainPreferences.getString(SP_KEY_USER_SKILL, ""));
            long signUpTime = chainPreferences.getLong(SP_KEY_USER_SIGN_UP_TIME, -1);
            user.setSignup_time(signUpTime);
            user.setIntro(chainPreferences.getString(SP_KEY_USER_INTRO, ""));
            user.setProfession(chainPreferences.getString(SP_KEY_USER_PROFESSION, ""));
            user.setVerified(chainPreferences.getBoolean(SP_KEY_USER_IS_VERIFIED, false));

            // Only the im value of the push setting is stored, so the rebuilt PushSetting carries
            // just that; setPush also creates the UserSettings to hold it.
            PushSetting pushSetting = new PushSetting();
            int push = chainPreferences.getInt(SP_KEY_USER_PUSH, 0);
            pushSetting.setIm(push);
            user.setPush(pushSetting);

            // The industry id defaults to -1 when nothing was stored, the same value
            // clearSharePreference writes.
            Industry industry = new Industry();
            industry.setIndustry_id(chainPreferences.getInt(SP_KEY_USER_INDUSTRY_ID, -1));
            industry.setName(chainPreferences.getString(SP_KEY_USER_INDUSTRY_NAME, ""));
            industry.setIcon(chainPreferences.getString(SP_KEY_USER_INDUSTRY_ICON, ""));

            user.setIndustry(industry);

            int provinceId = chainPreferences.getInt(SP_KEY_USER_REGION_PROVINCE_ID, -1);
            String provinceName = chainPreferences.getString(SP_KEY_USER_REGION_PROVINCE_NAME, "");
            Region parent = new Region();
            parent.setRegion_id(provinceId);
            parent.setName(provinceName);

            Region cityRegion = new Region();
            int cityId = chainPreferences.getInt(SP_KEY_USER_REGION_CITY_ID, -1);
            String cityName = chainPreferences.getString(SP_KEY_USER_REGION_CITY_NAME, "");
            cityRegion.setRegion_id(cityId);
            cityRegion.setName(cityName);


            // These keys are written from settings' region, but here they fill userRegion, and
            // settings receives only the push value.
            Region region = new Region();
            int regionIdTmp = chainPreferences.getInt(SP_KEY_USER_REGION_ID, -1);
            String regionNameTmp = chainPreferences.getString(SP_KEY_USER_REGION_NAME, "");
            String regionInfoTmp = chainPreferences.getString(SP_KEY_USER_REGION_INFO, "");
            region.setRegion_id(regionIdTmp);
            region.setName(regionNameTmp);
            region.setInfo(regionInfoTmp);

            user.setUserRegion(region);

            // The same selected-region read as the guest branch, with id 1 as the default.
            region = new Region();
            String regionName = chainPreferences.getString(SP_KEY_USER_SELECT_REGION_NAME, SELECT_REGION_NAME_ALL_COUNTRY);
            int regionId = chainPreferences.getInt(SP_KEY_USER_SELECT_REGION_ID, SELECT_REGION_ID_ALL_COUNTRY);
            region.setName(regionName);
            region.setRegion_id(regionId);
            user.setSelect_region(region);

            // The shop id defaults to 0 rather than -1, matching the value clearSharePreference
            // writes.
            UserShopInfo shopInfo = new UserShopInfo();
            int shopId = chainPreferences.getInt(SP_KEY_USER_SHOP_ID, 0);
            shopInfo.setShop_id(shopId);
            shopInfo.setIs_seller(chainPreferences.getBoolean(SP_KEY_USER_IS_SELLER, false));
            user.setShop(shopInfo);

            AliPushInfo aliPushInfo = new AliPushInfo();
            String account = chainPreferences.getString(SP_KEY_ALI_PUSH_ACCOUNT, "");
            aliPushInfo.setAccount(account);
            user.setAlipush(aliPushInfo);

            chainPreferences.commitChain();
        }
        return user;
    }

    /**
     * 将User对象的信息保存到sharePreference中
     */
    public void save() {
        Preferences chainPreferences = PreferencesFactory.createPreferences(SP_NAME);
        // The profile fields are written on every call, nulls included. The token, selected
        // region, push, industry, settings region, shop and alipush groups are written only when
        // present, so an absent group leaves its previously stored keys in place. Everything goes
        // into one chain committed at the end.
        chainPreferences.openChain()
                .chainPutString(SP_KEY_USER_FACE, face)
                .chainPutString(SP_KEY_USER_SEX, sex)
                .chainPutInt(SP_KEY_USER_ID, user_id)
                .chainPutString(SP_KEY_USER_MOBILE, mobile)
                .chainPutString(SP_KEY_USER_NICKNAME, nickname)
                .chainPutString(SP_KEY_USER_AGE_GROUP, birthday)
                .chainPutString(SP_KEY_USER_SKILL, skill)
                .chainPutLong(SP_KEY_USER_SIGN_UP_TIME, signup_time)
                .chainPutString(SP_KEY_USER_INTRO, intro)
                .chainPutString(SP_KEY_USER_PROFESSION, profession)
                .chainPutBoolean(SP_KEY_USER_IS_VERIFIED, isVerified)
        ;
        if (token != null) {
            chainPreferences.chainPutString(SP_KEY_USER_TOKEN_USER_TOKEN, token.getUser_token())
                    .chainPutLong(SP_KEY_USER_TOKEN_EXPIRE, token.getToken_expire_in())
                    .chainPutString(SP_KEY_USER_TOKEN_REFRESH_TOKEN, token.getRefresh_token())
                    .chainPutLong(SP_KEY_USER_TOKEN_REFRESH_EXPIRE, token.getRefresh_expire_in());
        }

        if (select_region != null) {
            chainPreferences.chainPutInt(SP_KEY_USER_SELECT_REGION_ID, select_region.getRegion_id())
                    .chainPutString(SP_KEY_USER_SELECT_REGION_NAME, select_region.getName());
        }

        // Only the im value of the push setting is persisted.
        if (settings != null && settings.getPush() != null) {
            chainPreferences.chainPutInt(SP_KEY_USER_PUSH, settings.getPush().getIm());
        }

        if (industry != null) {
            chainPreferences.chainPutInt(SP_KEY_USER_INDUSTRY_ID, industry.getIndustry_id())
                    .chainPutString(SP_KEY_USER_INDUSTRY_NAME, industry.getName())
                    .chainPutString(SP_KEY_USER_INDUSTRY_ICON, industry.getIcon());
        }

        // The region comes from settings, not userRegion; createFromSharePreference restores these
        // keys into userRegion.
        if (settings != null && settings.getRegion() != null) {
            chainPreferences.chainPutInt(SP_KEY_USER_REGION_ID, settings.getRegion().getRegion_id())
                    .chainPutString(SP_KEY_USER_REGION_NAME, settings.getRegion().getName())
                    .chainPutString(SP_KEY_USER_REGION_INFO, settings.getRegion().getInfo());
        }

        if (shop != null) {
            chainPreferences.chainPutInt(SP_KEY_USER_SHOP_ID, shop.getShop_id())
                    .chainPutBoolean(SP_KEY_USER_IS_SELLER, shop.is_seller());
        }

        if (alipush != null) {
            chainPreferences.chainPutString(SP_KEY_ALI_PUSH_ACCOUNT, alipush.getAccount());
        }
        chainPreferences.commitChain();
    }

    public void clearSharePreference() {
        // Resets the token, profile, industry, region, push, shop and push-account keys to empty
        // strings, -1, 0 or false. The empty token makes the next createFromSharePreference take
        // the guest branch. The selected-region keys are not reset, so the last selected region is
        // still restored afterwards.
        Preferences prefs = PreferencesFactory.createPreferences(User.SP_NAME);
        prefs.openChain().chainPutString(User.SP_KEY_USER_TOKEN_USER_TOKEN, "")
                .chainPutInt(User.SP_KEY_USER_TOKEN_EXPIRE, -1)
                .chainPutString(User.SP_KEY_USER_TOKEN_REFRESH_TOKEN, "")
                .chainPutInt(User.SP_KEY_USER_TOKEN_REFRESH_EXPIRE, -1)
                .chainPutString(User.SP_KEY_USER_SEX, "")
                .chainPutInt(User.SP_KEY_USER_ID, -1)
                .chainPutString(User.SP_KEY_USER_MOBILE, "")
                .chainPutString(User.SP_KEY_USER_NICKNAME, "")
                .chainPutString(User.SP_KEY_USER_AGE_GROUP, "")
                .chainPutString(User.SP_KEY_USER_SKILL, "")
                .chainPutInt(User.SP_KEY_USER_SIGN_UP_TIME, -1)
                .chainPutString(User.SP_KEY_USER_INTRO, "")
                .chainPutString(User.SP_KEY_USER_PROFESSION, "")
                .chainPutBoolean(User.SP_KEY_USER_IS_VERIFIED, false)
                .chainPutInt(User.SP_KEY_USER_INDUSTRY_ID, -1)
                .chainPutString(User.SP_KEY_USER_INDUSTRY_NAME, "")
                .chainPutString(User.SP_KEY_USER_INDUSTRY_ICON, "")
                .chainPutInt(User.SP_KEY_USER_REGION_ID, -1)
                .chainPutString(User.SP_KEY_USER_REGION_NAME, "")
                .chainPutString(User.SP_KEY_USER_REGION_INFO, "")
                .chainPutInt(User.SP_KEY_USER_REGION_PROVINCE_ID, -1)
                .chainPutString(User.SP_KEY_USER_REGION_PROVINCE_NAME, "")
                .chainPutInt(User.SP_KEY_USER_REGION_CITY_ID, -1)
                .chainPutString(User.SP_KEY_USER_REGION_CITY_NAME, "")
                .chainPutInt(User.SP_KEY_USER_PUSH, 0)
                .chainPutInt(User.SP_KEY_USER_SHOP_ID, 0)
                .chainPutBoolean(User.SP_KEY_USER_IS_SELLER, false)
                .chainPutString(User.SP_KEY_USER_SHOP_INDUSTRY_NAME, "")
                .chainPutString(User.SP_KEY_USER_SHOP_VERIFY, "")
                .chainPutString(User.SP_KEY_ALI_PUSH_ACCOUNT, "")
                .commitChain();
    }

    public void saveIndustry() {
        Preferences chainPreferences = PreferencesFactory.createPreferences(SP_NAME);
        // Writes only the industry keys; industry must be set, because it is dereferenced without
        // a null check.
        chainPreferences.openChain().chainPutInt(SP_KEY_USER_INDUSTRY_ID, industry.getIndustry_id())
                .chainPutString(SP_KEY_USER_INDUSTRY_NAME, industry.getName())
                .chainPutString(SP_KEY_USER_INDUSTRY_ICON, industry.getIcon())
                .commitChain();
    }

    public void saveRegion() {
        // Does nothing when settings or its region is null; otherwise it writes the same three
        // region keys as save.
        if (settings != null && settings.getRegion() != null)
            PreferencesFactory.createPreferences(SP_NAME).openChain().chainPutInt(SP_KEY_USER_REGION_ID, settings.getRegion().getRegion_id())
                    .chainPutString(SP_KEY_USER_REGION_NAME, settings.getRegion().getName())
                    .chainPutString(SP_KEY_USER_REGION_INFO, settings.getRegion().getInfo())
                    .commitChain();
    }

    public void saveSelectRegion() {
        // Writes the selected region on its own and is skipped when select_region is null.
        if (select_region != null)
            PreferencesFactory.createPreferences(SP_NAME).openChain().chainPutInt(SP_KEY_USER_SELECT_REGION_ID, select_region.getRegion_id())
                    .chainPutString(SP_KEY_USER_SELECT_REGION_NAME, select_region.getName())
                    .commitChain();
    }

    public void saveShop() {
        // Writes the shop id and seller flag; setIsSeller relies on this to persist its change.
        if (shop != null)
            PreferencesFactory.createPreferences(SP_NAME).openChain().chainPutInt(SP_KEY_USER_SHOP_ID, shop.getShop_id())
                    .chainPutBoolean(SP_KEY_USER_IS_SELLER, shop.is_seller())
                    .commitChain();
    }

    /**
     * 用于外部更新用户信息
     */
    public void updateUserInfo(User user) {
        // Overwrites the displayed profile fields from user, nulls included, except that intro and
        // profession change only when user's are non-empty. token, mobile, user_id, select_region,
        // userRegion, shop and alipush stay as they are. save then persists the whole object, so a
        // null copied here is written too.
        this.face = user.getFace();
        this.sex = user.getSex();
        this.settings = user.getSettings();
        this.industry = user.getIndustry();
        this.nickname = user.getNickname();
        this.birthday = user.getBirthday();
        this.skill = user.getSkill();
        if (!StringUtils2.isEmpty(user.getIntro()))
            intro = user.getIntro();
        if (!StringUtils2.isEmpty(user.getProfession()))
            profession = user.getProfession();
        this.save();
    }

    public static String getSexTextByString(String sex) {
        String sexText;
        // SEX_UNKNOWN gives an empty string and SEX_MALE the male label. Every other value,
        // including null and SEX_FEMALE, falls through to the female label.
        if (SEX_UNKNOWN.equals(sex)) {
            sexText = "";
        } else if (SEX_MALE.equals(sex)) {
            sexText = "男";
        } else {
            sexText = "女";
        }
        return sexText;
    }

    public Region getRegion() {
        // Reads the region inside settings rather than userRegion and returns null when settings
        // is unset.
        return settings == null ? null : settings.getRegion();
    }

    /**
     * 根据key保存boolean值
     */
    public void saveBoolean(String key, boolean value) {
        // Writes a single key immediately, outside any chain; the key is not checked against the
        // SP_KEY constants.
        PreferencesFactory.createPreferences(SP_NAME).putBoolean(key, value);
    }

    public void saveInt(String key, int value) {
        PreferencesFactory.createPreferences(SP_NAME).putInt(key, value);
    }

    public void saveString(String key, String value) {
        PreferencesFactory.createPreferences(SP_NAME).putString(key, value);
    }

    public void saveLong(String key, long value) {
        PreferencesFactory.createPreferences(SP_NAME).putLong(key, value);
    }

    public PushSetting getPush() {
        // Like getRegion, returns null when settings is unset.
        return settings == null ? null : settings.getPush();
    }
}
