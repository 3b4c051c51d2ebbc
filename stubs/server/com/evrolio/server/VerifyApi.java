// Part of the app's replacement REST server (ReplacementServer): the verification endpoints.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Verification items: real name and credit score (Zhima, through the Alipay app), expert ("shop")
 * verification per industry, company verification and Weibo.
 *
 * Zhima runs in the Alipay app, which is outside. The app opens verify_native + the encoded
 * verify_url (for the real name with "name/idNumber" appended); Alipay answers the server's own
 * address: for the real name it hands the app back evrolio://zhima?url=VERIFY_URL...?biz_content=
 * {"biz_no","passed"}, and the app POSTs that URL here; for the credit score Alipay POSTs
 * /zhima/score/BIZ_NO?biz_content={"biz_no","passed","score"} itself. Videos come through the VOD
 * upload stand-in, which puts them in Files (/files/vod/ID).
 */
public class VerifyApi {
    /** Error the app knows: real-name verification is needed first. */
    public static final int ERROR_NAME_NOT_VERIFIED = 200111;

    /** One user's verifications; tests read it through state(account). */
    public static class State {
        public String name = "noVerify";
        public String truename = "";
        public String idcard = "";
        public String zhima = "noVerify";
        public int score;
        public boolean alipay;
        /** Expert verification per top-level industry id, as AbilityVerifyInfo reads it. */
        public final Map<Integer, JsonObject> shop = new LinkedHashMap<>();
        /** The company verification as VerifyCompanyInfo reads it, or null. */
        public JsonObject company;
        /** The addresses the authorisation letter was mailed to (the mail system is outside). */
        public final List<String> mails = new ArrayList<>();
        public long lastMail;
        public String weiboUid;
        public String weiboToken;
    }

    private final ReplacementServer server;
    /** Zhima business numbers handed out and not yet answered: biz_no -> user id and kind. */
    private final Map<String, Object[]> pending = new LinkedHashMap<>();
    /** Videos stored by the VOD upload. */

    VerifyApi(ReplacementServer server) {
        this.server = server;
        server.route("GET", "/app/v2/user/verify/list", this::list);
        server.route("POST", "/api/app/v1/verify/zhima_certify_initialize", r -> zhimaInit(r, "certify"));
        server.routePrefix("POST", "/zhima/certify/", this::certifyReturn);
        server.route("POST", "/api/app/v1/verify/zhima_certify_get", this::certifyGet);
        server.route("POST", "/api/app/v1/verify/zhima_score_initialize", r -> zhimaInit(r, "score"));
        server.routePrefix("POST", "/zhima/score/", this::scoreNotify);
        server.route("POST", "/api/app/v1/verify/zhima_score_get", this::scoreGet);
        server.route("GET", "/app/v2/user/verify/shop_industry_list", this::shopIndustries);
        server.route("POST", "/api/app/v1/app/industry_tag_list", this::industryTags);
        server.route("GET", "/app/v2/user/verify/shop", this::shopInfo);
        server.route("POST", "/app/v2/user/verify/shop", this::shopApply);
        server.route("GET", "/app/v2/user/verify/company", this::companyInfo);
        server.route("POST", "/app/v2/user/verify/company", this::companyApply);
        server.route("GET", "/app/v2/user/verify/company_authorization", this::mailAuthorization);
        server.route("POST", "/app/v2/user/verify/weibo", this::weiboBind);
        server.route("DELETE", "/app/v2/user/verify/weibo", this::weiboUnbind);
    }

    public static State state(Accounts.Account user) {
        synchronized (user.extra) {
            return (State) user.extra.computeIfAbsent("verify", k -> new State());
        }
    }

    private static ReplacementServer.Failure refuse(String msg) {
        return new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, msg);
    }

    private Object list(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        State s = state(user);
        JsonArray items = new JsonArray();
        JsonObject data = new JsonObject();
        data.addProperty("truename", s.truename);
        items.add(item("name", "实名认证", s.name, null, data));
        data = new JsonObject();
        data.addProperty("score", s.score);
        items.add(item("zhima", "芝麻信用", s.zhima, null, data));
        items.add(item("alipay", "支付宝账号", s.alipay ? "success" : "noVerify", null, null));
        String shop = "noVerify";
        for (JsonObject info : s.shop.values()) {
            String state = info.get("verify_state").getAsString();
            if ("success".equals(state) || ("inProcess".equals(state) && !"success".equals(shop))) {
                shop = state;
            }
        }
        items.add(item("shop", "行家认证", shop, null, null));
        String company = s.company == null ? "noVerify" : s.company.get("state").getAsString();
        items.add(item("company", "企业认证", company, server.baseUrl() + "/m/company/" + user.id, null));
        data = new JsonObject();
        data.addProperty("account", s.weiboUid);
        items.add(item("weibo", "微博认证", s.weiboUid == null ? "noVerify" : "success",
                s.weiboUid == null ? null : "https://weibo.com/u/" + s.weiboUid, data));
        return items;
    }

    private JsonObject item(String code, String title, String state, String openUrl, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("title", title);
        o.addProperty("thumb", server.url("/files/seed/verify_" + code + ".png"));
        o.addProperty("verify_state", state);
        o.addProperty("open_url", openUrl);
        o.add("data", data);
        return o;
    }

    /** Starts a Zhima certification or score authorisation: the Alipay link and the return address. */
    private Object zhimaInit(ReplacementServer.Request request, String kind) {
        Accounts.Account user = request.requireUser();
        if ("certify".equals(kind) && "success".equals(state(user).name)) {
            throw refuse("已完成实名认证");
        }
        String bizNo = UUID.randomUUID().toString().replace("-", "");
        synchronized (pending) {
            pending.put(bizNo, new Object[]{user.id, kind});
        }
        JsonObject o = new JsonObject();
        o.addProperty("verify_native", "alipays://platformapi/startapp?appId=20000067&url=");
        o.addProperty("verify_url", server.baseUrl() + "/zhima/" + kind + "/" + bizNo + ("certify".equals(kind) ? "/" : ""));
        return o;
    }

    /** Takes the Alipay answer for a biz_no of this kind (kept after a refusal, for a retry); returns its user. */
    private Accounts.Account answer(String bizNo, String kind, JsonObject biz, boolean success) {
        Object[] p;
        synchronized (pending) {
            p = pending.get(bizNo);
            if (p == null || !kind.equals(p[1]) || !bizNo.equals(biz.has("biz_no") ? biz.get("biz_no").getAsString() : bizNo)) {
                throw refuse("认证单号无效");
            }
            if (success) {
                pending.remove(bizNo);
            }
        }
        return server.accounts.byId((Integer) p[0]);
    }

    private static JsonObject bizContent(ReplacementServer.Request request) {
        String text = request.param("biz_content");
        return text == null || text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    private static boolean passed(JsonObject biz) {
        return biz.has("passed") && biz.get("passed").getAsBoolean();
    }

    /** The return of a real-name certification: /zhima/certify/BIZ_NO/NAME/ID_NUMBER?biz_content=... */
    private Object certifyReturn(ReplacementServer.Request request) throws Exception {
        String[] parts = request.path.substring("/zhima/certify/".length()).split("/");
        JsonObject biz = bizContent(request);
        if (!passed(biz)) {
            throw refuse("芝麻认证未通过");
        }
        String name = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8").trim() : "";
        String id = parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8").trim() : "";
        if (name.isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
            throw refuse("身份信息不完整");
        }
        Accounts.Account user = answer(parts[0], "certify", biz, true);
        State s = state(user);
        s.name = "success";
        s.truename = name;
        s.idcard = id.toUpperCase();
        user.verified = true;
        return new JsonObject();
    }

    private Object certifyGet(ReplacementServer.Request request) {
        State s = state(request.requireUser());
        if (!"success".equals(s.name)) {
            throw new ReplacementServer.Failure(ERROR_NAME_NOT_VERIFIED, "尚未实名认证");
        }
        JsonObject o = new JsonObject();
        o.addProperty("truename", s.truename);
        o.addProperty("idcard", s.idcard);
        o.addProperty("verify_state", s.name);
        return o;
    }

    /** Alipay's notice of a credit-score authorisation: /zhima/score/BIZ_NO?biz_content=... */
    private Object scoreNotify(ReplacementServer.Request request) {
        JsonObject biz = bizContent(request);
        int score = biz.has("score") ? biz.get("score").getAsInt() : 0;
        boolean success = passed(biz) && score >= 350 && score <= 950;
        State s = state(answer(request.path.substring("/zhima/score/".length()), "score", biz, success));
        if (!success) {
            s.zhima = "failed";
            throw refuse("芝麻信用授权未通过");
        }
        s.zhima = "success";
        s.score = score;
        return new JsonObject();
    }

    private Object scoreGet(ReplacementServer.Request request) {
        State s = state(request.requireUser());
        JsonObject o = new JsonObject();
        o.addProperty("score", s.score);
        o.addProperty("verify_state", s.zhima);
        return o;
    }

    /** The top-level industries, each with this user's expert verification state. */
    private Object shopIndustries(ReplacementServer.Request request) {
        State s = state(request.requireUser());
        JsonArray list = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("industries")) {
            JsonObject industry = e.getAsJsonObject().deepCopy();
            industry.remove("child");
            industry.addProperty("icon", server.url(industry.get("icon").getAsString()));
            JsonObject info = s.shop.get(industry.get("industry_id").getAsInt());
            industry.addProperty("verify_state", info == null ? "noVerify" : info.get("verify_state").getAsString());
            list.add(industry);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /** The skill tags of a top-level industry: its sub-industries. */
    private Object industryTags(ReplacementServer.Request request) {
        JsonObject industry = server.catalog.industry(request.intParam("industry_id", 0));
        JsonArray tags = new JsonArray();
        if (industry != null && industry.has("child")) {
            for (JsonElement e : industry.getAsJsonArray("child")) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tag_id", e.getAsJsonObject().get("industry_id").getAsInt());
                tag.addProperty("name", e.getAsJsonObject().get("name").getAsString());
                tags.add(tag);
            }
        }
        return tags;
    }

    private JsonObject topIndustry(int id) {
        JsonObject industry = server.catalog.industry(id);
        if (industry == null || !industry.has("child")) {
            throw refuse("行业不存在");
        }
        return industry;
    }

    private Object shopInfo(ReplacementServer.Request request) {
        State s = state(request.requireUser());
        int id = request.intParam("industry_id", 0);
        JsonObject info = s.shop.get(id);
        if (info == null) {
            info = new JsonObject();
            info.addProperty("verify_state", "noVerify");
        }
        info = info.deepCopy();
        JsonObject industry = topIndustry(id).deepCopy();
        industry.remove("child");
        info.add("industry", industry);
        return info;
    }

    /** Expert verification: needs the real name, the company, the skill and at least one proof. */
    private Object shopApply(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        State s = state(user);
        int id = request.intParam("industry_id", 0);
        topIndustry(id);
        if (!"success".equals(s.name)) {
            throw new ReplacementServer.Failure(ERROR_NAME_NOT_VERIFIED, "请先完成实名认证");
        }
        JsonObject old = s.shop.get(id);
        if (old != null && !"failed".equals(old.get("verify_state").getAsString())) {
            throw refuse("该行业已提交认证");
        }
        String company = request.required("company", "请填写任职机构");
        String skill = request.required("skill", "请填写技能");
        JsonArray proofs = proofs(request.param("proof_list"));
        if (proofs.size() == 0) {
            throw refuse("请填写作品成就");
        }
        JsonObject info = new JsonObject();
        info.addProperty("verify_state", "inProcess");
        info.addProperty("company", company);
        info.addProperty("skill", skill);
        info.addProperty("work_year", request.intParam("work_year", 0));
        info.add("proof_list", proofs);
        info.add("cert_list", proofs(request.param("cert_list")));
        info.add("resume_list", proofs(request.param("resume_list")));
        s.shop.put(id, info);
        return new JsonObject();
    }

    /** A proof list as sent ([{content, attach:[{type, url, video_id}]}]); every file must be stored. */
    private JsonArray proofs(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonArray();
        }
        JsonArray proofs = new JsonParser().parse(text).getAsJsonArray();
        for (JsonElement p : proofs) {
            if (!p.getAsJsonObject().has("attach")) {
                continue;
            }
            for (JsonElement a : p.getAsJsonObject().getAsJsonArray("attach")) {
                JsonObject attach = a.getAsJsonObject();
                if (!isStored(attach.get("url").getAsString())) {
                    throw refuse("文件未上传");
                }
                if (attach.has("video_id") && server.files.get("/files/vod/" + attach.get("video_id").getAsString()) == null) {
                    throw refuse("视频未上传");
                }
            }
        }
        return proofs;
    }

    /** True when the private OSS object of this key (or URL) is stored here. */
    private boolean isStored(String key) {
        key = key.replaceFirst("^https?://[^/]+", "").replaceFirst("^/+(evrolio-private/)?", "");
        return server.files.get("/evrolio-private/" + key) != null;
    }

    private Object companyInfo(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        State s = state(user);
        JsonObject o = s.company != null ? s.company.deepCopy() : new JsonObject();
        if (s.company == null) {
            o.addProperty("state", "noVerify");
            o.addProperty("company", "");
        }
        o.addProperty("email", user.email);
        return o;
    }

    private Object companyApply(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        State s = state(user);
        if (s.company != null && !"failed".equals(s.company.get("state").getAsString())) {
            throw refuse("企业认证已提交");
        }
        String company = request.required("company", "请填写企业名称");
        String certificate = request.required("certificate", "请上传营业执照");
        String authorization = request.required("authorization", "请上传授权书");
        if (!isStored(certificate) || !isStored(authorization)) {
            throw refuse("文件未上传");
        }
        String type = request.required("certificate_expire_type", "请选择证件有效期");
        long expireAt = (long) request.doubleParam("certificate_expire_at", 0);
        if (!"long".equals(type) && !"specified".equals(type)) {
            throw refuse("请选择证件有效期");
        }
        if ("specified".equals(type) && expireAt <= System.currentTimeMillis() / 1000) {
            throw refuse("营业执照已过期");
        }
        if (user.email == null || user.email.isEmpty()) {
            throw refuse("请先设置邮箱");
        }
        JsonObject o = new JsonObject();
        o.addProperty("company", company);
        o.addProperty("certificate", certificate);
        o.addProperty("authorization", authorization);
        o.addProperty("certificate_expire_type", type);
        o.addProperty("certificate_expire_at", "specified".equals(type) ? expireAt : 0);
        o.addProperty("state", "inProcess");
        s.company = o;
        return new JsonObject();
    }

    /** Mails the authorisation letter to the user's address (the mail system is outside). */
    private Object mailAuthorization(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        State s = state(user);
        if (user.email == null || user.email.isEmpty()) {
            throw refuse("请先设置邮箱");
        }
        long now = System.currentTimeMillis() / 1000;
        if (now - s.lastMail < 60) {
            throw refuse("发送过于频繁，请稍后再试");
        }
        s.lastMail = now;
        s.mails.add(user.email);
        System.out.println("authorisation letter mailed to " + user.email);
        return new JsonObject();
    }

    private Object weiboBind(ReplacementServer.Request request) {
        State s = state(request.requireUser());
        s.weiboUid = request.required("weibo_user_id", "微博授权失败");
        s.weiboToken = request.required("weibo_access_token", "微博授权失败");
        return item("weibo", "微博认证", "success", "https://weibo.com/u/" + s.weiboUid, null);
    }

    private Object weiboUnbind(ReplacementServer.Request request) {
        State s = state(request.requireUser());
        if (s.weiboUid == null) {
            throw refuse("尚未绑定微博");
        }
        s.weiboUid = null;
        s.weiboToken = null;
        return new JsonObject();
    }
}
