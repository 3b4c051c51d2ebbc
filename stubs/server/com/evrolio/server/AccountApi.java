// Part of the app's replacement REST server (ReplacementServer): the account endpoints.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Accounts: register, log in and out, passwords, SMS codes, the user centre panel, push settings,
 * feedback and the app's version.
 */
public class AccountApi {
    /** A message sent through the push channel (the push service is outside: kept here). */
    public static class Push {
        public final int userId;
        public final String title;
        /** The message content as the app's PushMessage reads it. */
        public final String content;

        Push(int userId, String title, String content) {
            this.userId = userId;
            this.title = title;
            this.content = content;
        }
    }

    private final ReplacementServer server;
    /** Messages pushed to devices, oldest first. */
    public final List<Push> pushes = new ArrayList<>();
    /** Suggestions sent from the app (user_id, contact, note). */
    public final List<JsonObject> feedback = new ArrayList<>();
    /** Reports of a missing city or industry (user_id, city, industry). */
    public final List<JsonObject> cityFeedback = new ArrayList<>();
    /** The newest published version of the Android app, and the oldest one still usable. */
    private JsonObject latestVersion;
    private int minUsableVersionCode;

    AccountApi(ReplacementServer server) {
        this.server = server;
        latestVersion = server.seed.getAsJsonObject("version").deepCopy();
        latestVersion.addProperty("android_download_link", "/files/app/evrolio.apk");
        server.route("POST", "/api/app/v1/smscode/send", this::sendSmsCode);
        server.route("POST", "/app/v2/user/account", this::register);
        server.route("POST", "/app/v2/user/session", this::login);
        server.route("DELETE", "/app/v2/user/session", this::logout);
        server.route("PUT", "/app/v2/user/account/password", this::setPassword);
        server.route("POST", "/api/app/v1/user/check_password", this::checkPassword);
        server.route("GET", "/app/v2/user/panel", this::panel);
        server.route("POST", "/api/app/v1/message/get_push_settings", this::pushSettings);
        server.route("POST", "/api/app/v1/message/update_push_settings", this::updatePushSettings);
        server.route("POST", "/api/app/v1/feedback/app", this::sendFeedback);
        server.route("POST", "/api/app/v1/feedback/city", this::sendCityFeedback);
        server.route("POST", "/api/app/v1/app/version_info", request -> versionJson(request.intParam("version_code", 0)));
    }

    private Object sendSmsCode(ReplacementServer.Request request) {
        String mobile = request.required("mobile", "请输入手机号");
        String type = request.required("type", "缺少验证码类型");
        Accounts.Account user = server.accounts.byMobile(mobile);
        if ("register".equals(type) && user != null) {
            throw new ReplacementServer.Failure(100011, "该手机号已注册");
        }
        if ("forget".equals(type) && user == null) {
            throw new ReplacementServer.Failure(100012, "该手机号未注册");
        }
        server.accounts.sendSmsCode(mobile, type);
        return new JsonObject();
    }

    private static void checkPasswordRule(String password) {
        if (password.length() < 6 || password.length() > 20 || password.contains(" ")) {
            throw new ReplacementServer.Failure(100024, "密码为6-20位，不能有空格");
        }
    }

    private Object register(ReplacementServer.Request request) {
        String mobile = request.required("mobile", "请输入手机号");
        String password = request.required("password", "请输入密码");
        if (server.accounts.byMobile(mobile) != null) {
            throw new ReplacementServer.Failure(100011, "该手机号已注册");
        }
        checkPasswordRule(password);
        server.accounts.checkSmsCode(mobile, "register", request.param("smscode"));
        Accounts.Account user = server.accounts.create(mobile, password);
        String invite = request.param("invite_code");
        if (invite != null && !invite.isEmpty()) {
            user.extra.put("invited_by", invite);
        }
        server.accounts.newSession(user);
        return server.accounts.userJson(user, true);
    }

    /**
     * A login while another session is alive ends that session: its device gets the
     * other_user_device_login push carrying the token that expired.
     */
    private Object login(ReplacementServer.Request request) {
        String mobile = request.required("mobile", "请输入手机号");
        String password = request.required("password", "请输入密码");
        Accounts.Account user = server.accounts.byMobile(mobile);
        if (user == null || !user.password.equals(password)) {
            throw new ReplacementServer.Failure(100020, "手机号或密码错误");
        }
        String oldToken = user.token;
        boolean alive = server.accounts.byToken(oldToken) == user;
        server.accounts.newSession(user);
        if (alive) {
            JsonObject paras = new JsonObject();
            paras.addProperty("tag", "other_user_device_login");
            paras.addProperty("user_id", user.id);
            paras.addProperty("expired_token", oldToken);
            JsonObject message = new JsonObject();
            message.addProperty("body", "你的账号已在另一台设备登录，如非本人操作，请及时修改密码");
            message.add("paras", paras);
            synchronized (this) {
                pushes.add(new Push(user.id, "下线通知", message.toString()));
            }
        }
        return server.accounts.userJson(user, true);
    }

    private Object logout(ReplacementServer.Request request) {
        server.accounts.endSession(request.requireUser());
        return new JsonObject();
    }

    /**
     * action "forget": mobile, SMS code and new password; every session ends. action "edit": the
     * signed-in user's old and new password; answers the new session's token.
     */
    private Object setPassword(ReplacementServer.Request request) {
        String action = request.required("action", "缺少操作类型");
        String password = request.required("password", "请输入新密码");
        if ("forget".equals(action)) {
            String mobile = request.required("mobile", "请输入手机号");
            Accounts.Account user = server.accounts.byMobile(mobile);
            if (user == null) {
                throw new ReplacementServer.Failure(100012, "该手机号未注册");
            }
            checkPasswordRule(password);
            server.accounts.checkSmsCode(mobile, "forget", request.param("smscode"));
            user.password = password;
            server.accounts.endSession(user);
            return new JsonObject();
        }
        if (!"edit".equals(action)) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "未知的操作类型");
        }
        Accounts.Account user = request.requireUser();
        if (!user.password.equals(request.param("old_password"))) {
            throw new ReplacementServer.Failure(100025, "原密码错误");
        }
        checkPasswordRule(password);
        user.password = password;
        server.accounts.newSession(user);
        return server.accounts.tokenJson(user);
    }

    private Object checkPassword(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        JsonObject result = new JsonObject();
        result.addProperty("correct", user.password.equals(request.param("password")));
        return result;
    }

    /** A count other modules keep in the user's extra state: a collection's size or a number. */
    private static int count(Accounts.Account user, String key) {
        Object value = user.extra.get(key);
        if (value instanceof Collection) {
            return ((Collection<?>) value).size();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).size();
        }
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** The user centre: the user, the favourite, history and order counts, and the seller flag. */
    private Object panel(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        JsonObject stats = new JsonObject();
        stats.addProperty("favorite_service", count(user, "favorite_services"));
        stats.addProperty("favorite_shop", count(user, "favorite_shops"));
        stats.addProperty("history_view_num", count(user, "history"));
        stats.add("bought", server.orders.counts(user, "bought"));
        if (user.seller) {
            stats.add("sold", server.orders.counts(user, "sold"));
        }
        JsonObject panel = new JsonObject();
        panel.add("user", server.accounts.userJson(user, false));
        panel.add("stats", stats);
        panel.addProperty("is_seller", user.seller);
        return panel;
    }

    /** The user's push switches (1 on, 0 off); all on until changed. */
    public static JsonObject pushSettingsOf(Accounts.Account user) {
        Object settings = user.extra.get("push_settings");
        if (!(settings instanceof JsonObject)) {
            JsonObject all = new JsonObject();
            all.addProperty("system", 1);
            all.addProperty("spread", 1);
            all.addProperty("im", 1);
            user.extra.put("push_settings", all);
            return all;
        }
        return (JsonObject) settings;
    }

    private Object pushSettings(ReplacementServer.Request request) {
        return pushSettingsOf(request.requireUser()).deepCopy();
    }

    /** Changes only the switches the request names. */
    private Object updatePushSettings(ReplacementServer.Request request) {
        JsonObject settings = pushSettingsOf(request.requireUser());
        boolean any = false;
        for (String key : new String[]{"system", "spread", "im"}) {
            if (request.param(key) != null) {
                int value = request.intParam(key, 1);
                if (value != 0 && value != 1) {
                    throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "设置值无效");
                }
                settings.addProperty(key, value);
                any = true;
            }
        }
        if (!any) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "没有要修改的设置");
        }
        return settings.deepCopy();
    }

    private Object sendFeedback(ReplacementServer.Request request) {
        Accounts.Account user = request.user();
        String note = request.required("note", "请输入反馈内容");
        JsonObject item = new JsonObject();
        item.addProperty("user_id", user == null ? 0 : user.id);
        item.addProperty("contact", request.param("contact") == null ? "" : request.param("contact"));
        item.addProperty("note", note);
        synchronized (this) {
            feedback.add(item);
        }
        return new JsonObject();
    }

    private Object sendCityFeedback(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        JsonObject item = new JsonObject();
        item.addProperty("user_id", user.id);
        item.addProperty("city", request.required("city", "城市不能为空").trim());
        item.addProperty("industry", request.required("industry", "行业不能为空").trim());
        synchronized (this) {
            cityFeedback.add(item);
        }
        return new JsonObject();
    }

    /**
     * Publishes a new version of the Android app with its package (kept in Files). A forced
     * update makes every older version unusable.
     */
    public synchronized void publishVersion(String versionName, int versionCode, List<String> description,
                                            byte[] apk, boolean forced) {
        String path = "/files/app/evrolio-" + versionCode + ".apk";
        server.files.put(path, apk, "application/vnd.android.package-archive");
        JsonObject version = latestVersion.deepCopy();
        version.addProperty("version_name", versionName);
        version.addProperty("version_code", versionCode);
        JsonArray lines = new JsonArray();
        for (String line : description) {
            lines.add(line);
        }
        version.add("description", lines);
        version.addProperty("android_download_link", path);
        version.addProperty("publish_time", System.currentTimeMillis() / 1000);
        latestVersion = version;
        if (forced) {
            minUsableVersionCode = versionCode;
        }
    }

    /** The version the client runs (still usable or not) against the newest one. */
    public synchronized JsonObject versionJson(int clientVersionCode) {
        JsonObject latest = latestVersion.deepCopy();
        latest.addProperty("android_download_link", server.url(latest.get("android_download_link").getAsString()));
        JsonObject current = latest.deepCopy();
        current.addProperty("version_code", clientVersionCode);
        current.addProperty("useable", clientVersionCode >= minUsableVersionCode ? 1 : 0);
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("client_type", "android");
        wrapper.add("current", current);
        wrapper.add("latest", latest);
        return wrapper;
    }
}
