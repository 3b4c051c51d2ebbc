// Part of the app's replacement REST server (ReplacementServer): users, sessions and SMS codes.
package com.evrolio.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, their sessions and the SMS codes sent to them. The SMS gateway is outside: a code is
 * made at random, kept, and printed on the console.
 */
public class Accounts {
    /** Seconds a user token and a refresh token live. */
    public static final long TOKEN_LIFE = 7 * 24 * 3600;
    public static final long REFRESH_LIFE = 30 * 24 * 3600;

    public static class Account {
        public int id;
        public String mobile;
        public String password;
        public String nickname;
        public String face = "";
        public String sex = "unknown";
        public String birthday = "";
        public String skill = "";
        public String intro = "";
        public String profession = "";
        public String email = "";
        public long signupTime;
        public boolean verified;
        public boolean seller;
        public int shopId;
        public JsonObject industry;
        public JsonObject region;
        public String inviteCode;
        public String token;
        public long tokenExpire;
        public String refreshToken;
        public long refreshExpire;
        /** Free-form state other modules keep per user. */
        public final Map<String, Object> extra = new LinkedHashMap<>();
    }

    private final ReplacementServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> byId = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private int nextId = 10001;

    Accounts(ReplacementServer server) {
        this.server = server;
    }

    public synchronized List<Account> all() {
        return new ArrayList<>(byId.values());
    }

    public synchronized Account byId(int id) {
        return byId.get(id);
    }

    public synchronized Account byMobile(String mobile) {
        for (Account a : byId.values()) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account byToken(String token) {
        if (token == null) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        for (Account a : byId.values()) {
            if (token.equals(a.token) && a.tokenExpire > now) {
                return a;
            }
        }
        return null;
    }

    /** Makes, keeps and prints a code for this phone number and purpose. */
    public synchronized String sendSmsCode(String mobile, String type) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "手机号格式不正确");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(type + ":" + mobile, code);
        System.out.println("sms code for " + mobile + ": " + code);
        return code;
    }

    /** The last code sent for this number and purpose (what the user reads on the phone). */
    public synchronized String lastSmsCode(String mobile, String type) {
        return smsCodes.get(type + ":" + mobile);
    }

    /** Refuses a wrong or missing code; a right code is used up. */
    public synchronized void checkSmsCode(String mobile, String type, String code) {
        String expected = smsCodes.get(type + ":" + mobile);
        if (code == null || expected == null || !expected.equals(code.trim())) {
            throw new ReplacementServer.Failure(100022, "验证码错误");
        }
        smsCodes.remove(type + ":" + mobile);
    }

    public synchronized Account create(String mobile, String password) {
        Account a = new Account();
        a.id = nextId++;
        a.mobile = mobile;
        a.password = password;
        a.nickname = "用户" + mobile.substring(mobile.length() - 4);
        a.face = "/files/seed/default_face.png";
        a.signupTime = System.currentTimeMillis() / 1000;
        a.inviteCode = Integer.toString(a.id, 36).toUpperCase();
        byId.put(a.id, a);
        return a;
    }

    /** Every session token given out, so that a reset can end them all. */
    final Set<String> issued = new HashSet<>();

    /** Gives the account a new session. */
    public synchronized void newSession(Account a) {
        long now = System.currentTimeMillis() / 1000;
        a.token = randomToken();
        issued.add(a.token);
        a.tokenExpire = now + TOKEN_LIFE;
        a.refreshToken = randomToken();
        a.refreshExpire = now + REFRESH_LIFE;
    }

    public synchronized void endSession(Account a) {
        a.token = null;
        a.refreshToken = null;
    }

    public synchronized Account byRefreshToken(String refreshToken) {
        long now = System.currentTimeMillis() / 1000;
        for (Account a : byId.values()) {
            if (refreshToken != null && refreshToken.equals(a.refreshToken) && a.refreshExpire > now) {
                return a;
            }
        }
        return null;
    }

    private String randomToken() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            b.append(Integer.toHexString(random.nextInt(16)));
        }
        return b.toString();
    }

    /** The session as the app's Token reads it: lifetimes in seconds from now. */
    public JsonObject tokenJson(Account a) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject t = new JsonObject();
        t.addProperty("user_token", a.token);
        t.addProperty("token_expire_in", a.tokenExpire - now);
        t.addProperty("refresh_token", a.refreshToken);
        t.addProperty("refresh_expire_in", a.refreshExpire - now);
        return t;
    }

    /** The chat account of a user (accid and token), registered with the chat relay. */
    public JsonObject imJson(Account a) {
        JsonObject im = new JsonObject();
        im.addProperty("accid", "u" + a.id);
        im.addProperty("token", Integer.toHexString(("im" + a.id + a.signupTime).hashCode()));
        MessageApi.registerChatUser(server, a, im.get("accid").getAsString(), im.get("token").getAsString());
        return im;
    }

    /** Unread notifications of one kind ("system" or "spread"). */
    public int unread(Account a, String kind) {
        Object n = a.extra.get("unread_" + kind);
        return n instanceof Integer ? (Integer) n : 0;
    }

    /** The user as the app's User reads it. */
    public JsonObject userJson(Account a, boolean withToken) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", a.id);
        u.addProperty("mobile", a.mobile);
        u.addProperty("nickname", a.nickname);
        u.addProperty("face", server.url(a.face.isEmpty() ? "/files/seed/user_face.png" : a.face));
        u.addProperty("sex", a.sex);
        u.addProperty("birthday", a.birthday);
        u.addProperty("skill", a.skill);
        u.addProperty("signup_time", a.signupTime);
        u.addProperty("intro", a.intro);
        u.addProperty("profession", a.profession);
        u.addProperty("email", a.email);
        u.addProperty("isVerified", a.verified);
        if (a.industry != null) {
            u.add("industry", a.industry);
        }
        if (a.region != null) {
            u.add("region", a.region);
        }
        if (a.extra.get("select_region") instanceof JsonObject) {
            u.add("select_region", (JsonObject) a.extra.get("select_region"));
        }
        if (a.shopId > 0) {
            JsonObject shop = new JsonObject();
            shop.addProperty("shop_id", a.shopId);
            shop.addProperty("is_seller", a.seller);
            u.add("shop", shop);
        }
        JsonObject push = new JsonObject();
        push.addProperty("account", "user_" + a.id);
        u.add("alipush", push);
        if (withToken && a.token != null) {
            u.add("token", tokenJson(a));
        }
        return u;
    }
}
