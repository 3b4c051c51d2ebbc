// Part of the app's replacement REST server (ReplacementServer): start-up, home page and service list.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Start-up, session refresh, the home page and the service list.
 */
public class AppApi {
    private final ReplacementServer server;

    AppApi(ReplacementServer server) {
        this.server = server;
        server.route("GET", "/app/v2/app/initialize", this::startUpInfo);
        server.route("POST", "/api/app/v1/app/startup", this::startUpInfo);
        server.route("GET", "/app/v2/user/session", this::refreshToken);
        server.route("GET", "/app/v2/homepage/index", this::homePage);
        server.route("GET", "/app/v2/service/list", this::serviceList);
    }

    /** Whether the session is alive, the chat credentials and the unread counts. */
    private Object startUpInfo(ReplacementServer.Request request) {
        Accounts.Account user = request.user();
        JsonObject info = new JsonObject();
        info.addProperty("token_state", user != null ? "alive" : "expired");
        if (user != null) {
            info.add("im", server.accounts.imJson(user));
            JsonObject unread = new JsonObject();
            unread.addProperty("system_num", server.accounts.unread(user, "system"));
            unread.addProperty("spread_num", server.accounts.unread(user, "spread"));
            info.add("unread_stats", unread);
        }
        return info;
    }

    private Object refreshToken(ReplacementServer.Request request) {
        Accounts.Account user = server.accounts.byRefreshToken(request.param("refresh_token"));
        if (user == null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_TOKEN, "登录已失效，请重新登录");
        }
        server.accounts.newSession(user);
        return server.accounts.tokenJson(user);
    }

    private Object homePage(ReplacementServer.Request request) {
        JsonObject seed = server.seed;
        JsonObject home = new JsonObject();
        home.add("banner_list", withUrls(seed.getAsJsonArray("banners")));
        home.add("module_list", withUrls(seed.getAsJsonArray("modules")));
        JsonObject ad = seed.getAsJsonObject("ad").deepCopy();
        ad.addProperty("thumb", server.url(ad.get("thumb").getAsString()));
        home.add("ad", ad);
        JsonArray industries = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("industries")) {
            JsonObject industry = e.getAsJsonObject().deepCopy();
            industry.addProperty("icon", server.url(industry.get("icon").getAsString()));
            industries.add(industry);
        }
        JsonObject more = seed.getAsJsonObject("industry_more").deepCopy();
        more.addProperty("icon", server.url(more.get("icon").getAsString()));
        industries.add(more);
        home.add("industry_list", industries);
        home.addProperty("industry_background", server.url("/files/seed/industry_background.png"));
        JsonArray headlines = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            headlines.add(server.discovery.newsJson(e.getAsJsonObject()));
        }
        home.add("headline_list", headlines);
        home.addProperty("search_keywords", seed.get("search_keywords").getAsString());
        if (request.intParam("get_bucket", 0) == 1) {
            home.add("bucket", bucketJson(server));
        }
        if (request.intParam("get_version", 0) == 1) {
            home.add("version_info", versionJson(request.intParam("version_code", 0)));
        }
        return home;
    }

    /** The OSS bucket: this server is the endpoint, so objects are put here. */
    public static JsonObject bucketJson(ReplacementServer server) {
        JsonObject bucket = new JsonObject();
        bucket.addProperty("endpoint", server.baseUrl());
        bucket.addProperty("public_bucket", "evrolio-public");
        bucket.addProperty("private_bucket", "evrolio-private");
        bucket.addProperty("public_domain", server.baseUrl() + "/evrolio-public");
        bucket.addProperty("private_domain", server.baseUrl() + "/evrolio-private");
        return bucket;
    }

    /** The version the client runs against the newest one the server has. */
    public JsonObject versionJson(int clientVersionCode) {
        return server.account.versionJson(clientVersionCode);
    }

    private JsonArray withUrls(JsonArray items) {
        JsonArray result = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("thumb", server.url(o.get("thumb").getAsString()));
            if (o.has("open_uri") && o.get("open_uri").getAsString().startsWith("/")) {
                o.addProperty("open_uri", server.url(o.get("open_uri").getAsString()));
            }
            result.add(o);
        }
        return result;
    }

    private Object serviceList(ReplacementServer.Request request) {
        Integer region = request.param("region_id") == null ? null : request.intParam("region_id", 1);
        Integer industry = request.param("industry_id") == null ? null : request.intParam("industry_id", 0);
        Integer recommend = request.param("recommend") == null ? null : request.intParam("recommend", 0);
        List<Catalog.Service> found = server.catalog.search(region, industry, request.param("keywords"),
                request.param("order"), request.param("channel"), recommend);
        JsonArray list = new JsonArray();
        for (Catalog.Service s : Catalog.page(found, request.intParam("page", 1), request.intParam("pagesize", 20))) {
            list.add(server.catalog.serviceJson(s));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }
}
