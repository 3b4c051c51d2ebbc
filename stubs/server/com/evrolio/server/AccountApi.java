package com.evrolio.server;

import com.google.gson.JsonObject;

/**
 * Accounts: register, log in and out, passwords, SMS codes, settings and feedback.
 */
public class AccountApi {
    private final ReplacementServer server;

    AccountApi(ReplacementServer server) {
        this.server = server;
        server.route("POST", "/api/app/v1/smscode/send", this::sendSmsCode);
        server.route("POST", "/app/v2/user/account", this::register);
        server.route("POST", "/app/v2/user/session", this::login);
        server.route("DELETE", "/app/v2/user/session", this::logout);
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

    private Object register(ReplacementServer.Request request) {
        String mobile = request.required("mobile", "请输入手机号");
        String password = request.required("password", "请输入密码");
        if (server.accounts.byMobile(mobile) != null) {
            throw new ReplacementServer.Failure(100011, "该手机号已注册");
        }
        if (password.length() < 6 || password.length() > 20 || password.contains(" ")) {
            throw new ReplacementServer.Failure(100024, "密码为6-20位，不能有空格");
        }
        server.accounts.checkSmsCode(mobile, "register", request.param("smscode"));
        Accounts.Account user = server.accounts.create(mobile, password);
        String invite = request.param("invite_code");
        if (invite != null && !invite.isEmpty()) {
            user.extra.put("invited_by", invite);
        }
        server.accounts.newSession(user);
        return server.accounts.userJson(user, true);
    }

    private Object login(ReplacementServer.Request request) {
        String mobile = request.required("mobile", "请输入手机号");
        String password = request.required("password", "请输入密码");
        Accounts.Account user = server.accounts.byMobile(mobile);
        if (user == null || !user.password.equals(password)) {
            throw new ReplacementServer.Failure(100020, "手机号或密码错误");
        }
        server.accounts.newSession(user);
        return server.accounts.userJson(user, true);
    }

    private Object logout(ReplacementServer.Request request) {
        server.accounts.endSession(request.requireUser());
        return new JsonObject();
    }
}
