// Part of the app's replacement REST server (ReplacementServer): the service page endpoints.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Service pages, ratings, favourites, history, shops, reports and invites.
 */
public class ServicePageApi {
    /** The service is gone (removed or never was): the detail page shows its overlay. */
    public static final int ERROR_SERVICE_EXPIRED = 200001;

    /** A report a user sent on a service or a shop. */
    public static class Report {
        public String type;
        public int objectId;
        public int userId;
        public String reason;
        public String description;
        public List<String> attachments = new ArrayList<>();
        public long time;
    }

    private final ReplacementServer server;
    /** Per user: service id to the last time (seconds) they viewed it, oldest first. */
    public final Map<Integer, LinkedHashMap<Integer, Long>> history = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();

    ServicePageApi(ReplacementServer server) {
        this.server = server;
        server.route("GET", "/app/v2/service", r -> serviceDetail(r, true));
        server.route("POST", "/api/app/v1/service/details", r -> serviceDetail(r, false));
        server.route("POST", "/api/app/v1/service/favorite_add", this::toggleFavorite);
        server.route("POST", "/api/app/v1/service/share", r -> service(r.intParam("service_id", 0)).getAsJsonObject("share"));
        server.route("POST", "/api/app/v1/service/rate_list", this::serviceRates);
        server.route("POST", "/api/app/v1/service/rate_vote", this::toggleVote);
        server.route("POST", "/app/v2/rate/vote", r -> vote(r, true));
        server.route("DELETE", "/app/v2/rate/vote", r -> vote(r, false));
        server.route("GET", "/app/v2/user/favorite/service", this::favoriteServices);
        server.route("GET", "/app/v2/user/favorite/shop", this::favoriteShops);
        server.route("POST", "/app/v2/user/favorite/shop", r -> follow(r, true));
        server.route("DELETE", "/app/v2/user/favorite/shop", r -> follow(r, false));
        server.route("GET", "/app/v2/user/view/history", this::historyList);
        server.route("DELETE", "/app/v2/user/view/history", this::deleteHistory);
        server.route("GET", "/app/v2/shop", this::shopPage);
        server.route("POST", "/api/app/v1/shop/details", this::shopDetails);
        server.route("POST", "/api/app/v1/shop/share", r -> shareOf(shop(r.intParam("shop_id", 0))));
        server.route("GET", "/app/v2/shop/rate/score", this::shopRateStats);
        server.route("GET", "/app/v2/shop/rate/list", this::shopRates);
        server.route("GET", "/app/v2/shop/service/list", this::shopServices);
        server.route("GET", "/app/v2/space/user", this::userSpace);
        server.route("GET", "/app/v2/space/user/rate", this::userRates);
        server.route("POST", "/api/app/v1/feedback/complain_reason_list", r -> server.seed.getAsJsonArray("complain_reasons"));
        server.route("POST", "/app/v2/app/complain/service", r -> report(r, "service", "service_id"));
        server.route("POST", "/app/v2/app/complain/shop", r -> report(r, "shop", "shop_id"));
        server.route("POST", "/api/app/v1/user/invite_info", this::inviteInfo);
        server.route("POST", "/api/app/v1/user/invite_list", this::inviteList);
    }

    private static ReplacementServer.Failure notFound(String msg) {
        return new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, msg);
    }

    private static boolean gone(Catalog.Service s) {
        return s == null || "removed".equals(s.state) || "remove".equals(s.state);
    }

    /** The service by id, or by its uuid (the id as text), refused when it is gone. */
    private Catalog.Service liveService(ReplacementServer.Request request) {
        int id = request.intParam("service_id", 0);
        if (id <= 0 && request.param("uuid") != null && request.param("uuid").matches("\\d+")) {
            id = Integer.parseInt(request.param("uuid"));
        }
        Catalog.Service s = server.catalog.services.get(id);
        if (gone(s)) {
            throw new ReplacementServer.Failure(ERROR_SERVICE_EXPIRED, "该服务已失效");
        }
        return s;
    }

    private JsonObject service(int id) {
        Catalog.Service s = server.catalog.services.get(id);
        if (s == null) {
            throw notFound("服务不存在");
        }
        return server.catalog.serviceJson(s);
    }

    private Catalog.Shop shop(int id) {
        Catalog.Shop shop = server.catalog.shops.get(id);
        if (shop == null) {
            throw notFound("行家不存在");
        }
        return shop;
    }

    /** The service with the viewer's favourite flag and its first two ratings; a view is recorded. */
    private synchronized Object serviceDetail(ReplacementServer.Request request, boolean countView) {
        Catalog.Service s = liveService(request);
        Accounts.Account viewer = request.user();
        if (countView) {
            s.view++;
            if (viewer != null) {
                LinkedHashMap<Integer, Long> seen = history.computeIfAbsent(viewer.id, k -> new LinkedHashMap<>());
                seen.remove(s.id);
                seen.put(s.id, System.currentTimeMillis() / 1000);
            }
        }
        JsonObject o = server.catalog.serviceJson(s);
        o.addProperty("is_favorite", viewer != null && s.favoredBy.containsKey(viewer.id));
        List<Catalog.Rate> rates = server.catalog.ratesOf(s.id, 0);
        JsonObject rate = new JsonObject();
        rate.addProperty("count", rates.size());
        rate.add("list", ratesJson(Catalog.page(rates, 1, 2), viewer));
        o.add("rate", rate);
        return o;
    }

    private synchronized Object toggleFavorite(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Catalog.Service s = server.catalog.services.get(request.intParam("service_id", 0));
        boolean had = s != null && s.favoredBy.containsKey(user.id);
        if (!had && gone(s)) {
            throw new ReplacementServer.Failure(ERROR_SERVICE_EXPIRED, "该服务已失效，无法收藏");
        }
        if (had) {
            s.favoredBy.remove(user.id);
        } else {
            s.favoredBy.put(user.id, System.currentTimeMillis() / 1000);
        }
        s.favoriteNum = s.favoredBy.size();
        return act(!had);
    }

    private static JsonObject act(boolean added) {
        JsonObject o = new JsonObject();
        o.addProperty("act", added ? "add" : "cancel");
        return o;
    }

    private JsonArray ratesJson(List<Catalog.Rate> rates, Accounts.Account viewer) {
        JsonArray list = new JsonArray();
        for (Catalog.Rate r : rates) {
            list.add(rateJson(r, viewer));
        }
        return list;
    }

    /** A rating as the app's Comment reads it. */
    public JsonObject rateJson(Catalog.Rate r, Accounts.Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("rate_id", r.id);
        o.addProperty("comment", r.comment);
        o.addProperty("rate_time", r.time);
        o.addProperty("anonymous", r.anonymous);
        o.addProperty("vote_num", r.votes.size());
        o.addProperty("is_voted", viewer != null && r.votes.contains(viewer.id));
        JsonArray photos = new JsonArray();
        for (String p : r.photos) {
            photos.add(server.url(p));
        }
        o.add("photo_list", photos);
        Accounts.Account buyer = server.accounts.byId(r.buyerId);
        JsonObject b = new JsonObject();
        b.addProperty("buyer_id", r.buyerId);
        b.addProperty("nickname", r.anonymous == 1 ? "匿名用户" : buyer.nickname);
        b.addProperty("face", server.url(buyer.face));
        b.addProperty("mobile", "");
        o.add("buyer", b);
        Catalog.Shop shop = server.catalog.shops.get(r.shopId);
        if (shop != null) {
            o.add("shop", server.catalog.shopJson(shop));
            Accounts.Account seller = server.accounts.byId(shop.sellerId);
            JsonObject sl = new JsonObject();
            sl.addProperty("seller_id", shop.sellerId);
            sl.addProperty("nickname", seller.nickname);
            sl.addProperty("face", server.url(seller.face));
            sl.addProperty("shop_id", shop.id);
            o.add("seller", sl);
        }
        return o;
    }

    private synchronized Object serviceRates(ReplacementServer.Request request) {
        List<Catalog.Rate> rates = server.catalog.ratesOf(liveService(request).id, 0);
        return ratesJson(Catalog.page(rates, request.intParam("page", 1), request.intParam("pagesize", 20)), request.user());
    }

    private Catalog.Rate rate(int id) {
        for (Catalog.Rate r : server.catalog.rates) {
            if (r.id == id) {
                return r;
            }
        }
        throw notFound("评价不存在");
    }

    private synchronized Object toggleVote(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Catalog.Rate r = rate(request.intParam("rate_id", 0));
        boolean add = !r.votes.remove(user.id);
        if (add) {
            r.votes.add(user.id);
        }
        return act(add);
    }

    private synchronized Object vote(ReplacementServer.Request request, boolean add) {
        Accounts.Account user = request.requireUser();
        Catalog.Rate r = rate(request.intParam("rate_id", 0));
        if (add ? !r.votes.add(user.id) : !r.votes.remove(user.id)) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, add ? "已经赞过了" : "还没有赞过");
        }
        return new JsonObject();
    }

    private static JsonObject page(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /** The user's favourite services, newest first; gone or off-shelf ones are marked expired. */
    private synchronized Object favoriteServices(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        List<Catalog.Service> found = new ArrayList<>();
        for (Catalog.Service s : server.catalog.services.values()) {
            if (s.favoredBy.containsKey(user.id)) {
                found.add(s);
            }
        }
        found.sort((a, b) -> Long.compare(b.favoredBy.get(user.id), a.favoredBy.get(user.id)));
        JsonArray list = new JsonArray();
        for (Catalog.Service s : Catalog.page(found, request.intParam("page", 1), request.intParam("pagesize", 20))) {
            JsonObject item = new JsonObject();
            item.addProperty("favorite_id", s.id);
            item.addProperty("expire", !"onSale".equals(s.state));
            item.add("service", server.catalog.serviceJson(s));
            list.add(item);
        }
        return page(list);
    }

    /** The shops the user follows, newest first. */
    private synchronized Object favoriteShops(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        List<Catalog.Shop> found = new ArrayList<>();
        for (Catalog.Shop shop : server.catalog.shops.values()) {
            if (shop.fans.containsKey(user.id)) {
                found.add(shop);
            }
        }
        found.sort((a, b) -> Long.compare(b.fans.get(user.id), a.fans.get(user.id)));
        JsonArray list = new JsonArray();
        for (Catalog.Shop shop : Catalog.page(found, request.intParam("page", 1), request.intParam("pagesize", 20))) {
            JsonObject item = new JsonObject();
            item.addProperty("favorite_id", shop.id);
            item.addProperty("expire", false);
            item.add("shop", shopJson(shop, user));
            list.add(item);
        }
        return page(list);
    }

    private synchronized Object follow(ReplacementServer.Request request, boolean add) {
        Accounts.Account user = request.requireUser();
        Catalog.Shop shop = shop(request.intParam("shop_id", 0));
        if (add && shop.sellerId == user.id) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "不能关注自己");
        }
        if (add) {
            shop.fans.putIfAbsent(user.id, System.currentTimeMillis() / 1000);
        } else {
            shop.fans.remove(user.id);
        }
        return new JsonObject();
    }

    /** The number of services in the user's browse history. */
    public synchronized int historyCount(Accounts.Account user) {
        return history.containsKey(user.id) ? history.get(user.id).size() : 0;
    }

    /** The services the user viewed, newest view first, each with its view time. */
    private synchronized Object historyList(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        List<Map.Entry<Integer, Long>> seen = new ArrayList<>(history.getOrDefault(user.id, new LinkedHashMap<>()).entrySet());
        seen.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Long> e : Catalog.page(seen, request.intParam("page", 1), request.intParam("pagesize", 20))) {
            JsonObject o = server.catalog.serviceJson(server.catalog.services.get(e.getKey()));
            o.addProperty("view_time", e.getValue());
            list.add(o);
        }
        return page(list);
    }

    private synchronized Object deleteHistory(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        String ids = request.required("service_id", "未选中服务");
        LinkedHashMap<Integer, Long> seen = history.getOrDefault(user.id, new LinkedHashMap<>());
        for (String id : ids.split(",")) {
            if (!id.trim().matches("\\d+") || seen.remove(Integer.parseInt(id.trim())) == null) {
                throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "浏览记录不存在: " + id);
            }
        }
        return new JsonObject();
    }

    private JsonObject shopJson(Catalog.Shop shop, Accounts.Account viewer) {
        JsonObject o = server.catalog.shopJson(shop);
        o.addProperty("is_fans", viewer != null && shop.fans.containsKey(viewer.id));
        return o;
    }

    private JsonObject shareOf(Catalog.Shop shop) {
        JsonObject o = server.catalog.shopJson(shop);
        JsonObject share = new JsonObject();
        share.addProperty("title", o.get("shopname").getAsString());
        share.addProperty("desc", o.has("intro") ? o.get("intro").getAsString() : "");
        share.addProperty("url", server.baseUrl() + "/m/shop/" + shop.id);
        share.addProperty("icon", o.get("face").getAsString());
        return share;
    }

    /** The shop by id, or by its uuid (the id as text). */
    private Catalog.Shop shopOf(ReplacementServer.Request request) {
        int id = request.intParam("shop_id", 0);
        if (id <= 0 && request.param("uuid") != null && request.param("uuid").matches("\\d+")) {
            id = Integer.parseInt(request.param("uuid"));
        }
        return shop(id);
    }

    private synchronized Object shopPage(ReplacementServer.Request request) {
        Catalog.Shop shop = shopOf(request);
        JsonObject o = new JsonObject();
        o.addProperty("banner", shop.info.has("banner") ? server.url(shop.info.get("banner").getAsString()) : "");
        o.add("shop", shopJson(shop, request.user()));
        o.add("share", shareOf(shop));
        return o;
    }

    private synchronized Object shopDetails(ReplacementServer.Request request) {
        Catalog.Shop shop = shopOf(request);
        Accounts.Account viewer = request.user();
        JsonObject o = new JsonObject();
        o.add("shop", shopJson(shop, viewer));
        o.add("service_list", shopServiceList(shop, 1, 20));
        List<Catalog.Rate> rates = server.catalog.ratesOf(0, shop.id);
        JsonObject rate = new JsonObject();
        rate.addProperty("count", rates.size());
        rate.add("list", ratesJson(Catalog.page(rates, 1, 20), viewer));
        o.add("rate_list", rate);
        o.add("share", shareOf(shop));
        return o;
    }

    private JsonArray shopServiceList(Catalog.Shop shop, int page, int pageSize) {
        List<Catalog.Service> found = new ArrayList<>();
        for (Catalog.Service s : server.catalog.services.values()) {
            if (s.shopId == shop.id && "onSale".equals(s.state)) {
                found.add(s);
            }
        }
        found.sort((a, b) -> Long.compare(b.publishTime, a.publishTime));
        JsonArray list = new JsonArray();
        for (Catalog.Service s : Catalog.page(found, page, pageSize)) {
            list.add(server.catalog.serviceJson(s));
        }
        return list;
    }

    private synchronized Object shopServices(ReplacementServer.Request request) {
        return page(shopServiceList(shopOf(request), request.intParam("page", 1), request.intParam("pagesize", 20)));
    }

    /** The shop's two mean scores, and how far each is above (+) or below (-) the mean of all ratings. */
    private synchronized Object shopRateStats(ReplacementServer.Request request) {
        Catalog.Shop shop = shopOf(request);
        List<Catalog.Rate> own = server.catalog.ratesOf(0, shop.id);
        List<Catalog.Rate> all = new ArrayList<>();
        for (Catalog.Rate r : server.catalog.rates) {
            if (r.byBuyer) {
                all.add(r);
            }
        }
        JsonObject o = new JsonObject();
        JsonObject contrast = new JsonObject();
        for (boolean consistency : new boolean[]{true, false}) {
            String key = consistency ? "consistency" : "efficiency";
            float mine = Catalog.mean(own, consistency);
            float mean = Catalog.mean(all, consistency);
            o.addProperty(key, mine);
            contrast.addProperty(key, Math.round((mine - mean) / mean * 100) / 100.0f);
        }
        o.add("contrast", contrast);
        return o;
    }

    private synchronized Object shopRates(ReplacementServer.Request request) {
        List<Catalog.Rate> rates = server.catalog.ratesOf(0, shopOf(request).id);
        JsonObject o = page(ratesJson(Catalog.page(rates, request.intParam("page", 1), request.intParam("pagesize", 20)), request.user()));
        o.addProperty("count", rates.size());
        return o;
    }

    private Accounts.Account userOf(ReplacementServer.Request request) {
        int id = request.intParam("user_id", 0);
        if (id <= 0 && request.param("uuid") != null && request.param("uuid").matches("\\d+")) {
            id = Integer.parseInt(request.param("uuid"));
        }
        Accounts.Account a = server.accounts.byId(id);
        if (a == null) {
            throw notFound("用户不存在");
        }
        return a;
    }

    /** Ratings sellers gave this user as a buyer, newest first. */
    private List<Catalog.Rate> ratesOnBuyer(Accounts.Account user) {
        List<Catalog.Rate> found = new ArrayList<>();
        for (Catalog.Rate r : server.catalog.rates) {
            if (!r.byBuyer && r.buyerId == user.id) {
                found.add(r);
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        return found;
    }

    /** A user's personal page: profile, verification and buyer statistics. */
    private synchronized Object userSpace(ReplacementServer.Request request) {
        Accounts.Account a = userOf(request);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", a.id);
        user.addProperty("nickname", a.nickname);
        user.addProperty("face", server.url(a.face));
        Catalog.Shop shop = server.catalog.shops.get(a.shopId);
        user.add("verify", shop != null ? server.catalog.shopJson(shop).get("verify") : new JsonObject());
        if (!user.getAsJsonObject("verify").has("name")) {
            user.getAsJsonObject("verify").addProperty("name", a.verified ? 1 : 0);
        }
        int services = 0;
        int shops = 0;
        int rated = 0;
        for (Catalog.Service s : server.catalog.services.values()) {
            services += s.favoredBy.containsKey(a.id) ? 1 : 0;
        }
        for (Catalog.Shop s : server.catalog.shops.values()) {
            shops += s.fans.containsKey(a.id) ? 1 : 0;
        }
        for (Catalog.Rate r : server.catalog.rates) {
            rated += r.byBuyer && r.buyerId == a.id ? 1 : 0;
        }
        List<Catalog.Rate> onBuyer = ratesOnBuyer(a);
        JsonObject stats = new JsonObject();
        stats.addProperty("favorite_shop", shops);
        stats.addProperty("favorite_service", services);
        stats.addProperty("rate_score", (Catalog.mean(onBuyer, true) + Catalog.mean(onBuyer, false)) / 2);
        stats.addProperty("finish_order_num", rated);
        stats.addProperty("order_dispute_ratio", 0);
        JsonObject o = new JsonObject();
        o.add("user", user);
        o.add("stats", stats);
        return o;
    }

    private synchronized Object userRates(ReplacementServer.Request request) {
        List<Catalog.Rate> rates = ratesOnBuyer(userOf(request));
        return page(ratesJson(Catalog.page(rates, request.intParam("page", 1), request.intParam("pagesize", 20)), request.user()));
    }

    /** Stores a report on a service or a shop; the reason must be one of the listed ones. */
    private synchronized Object report(ReplacementServer.Request request, String type, String idKey) {
        Accounts.Account user = request.requireUser();
        int id = request.intParam(idKey, 0);
        if ("service".equals(type) ? gone(server.catalog.services.get(id)) : !server.catalog.shops.containsKey(id)) {
            throw notFound("举报对象不存在");
        }
        String reason = request.param("reason_code");
        boolean known = false;
        for (JsonElement e : server.seed.getAsJsonArray("complain_reasons")) {
            known |= e.getAsJsonObject().get("code").getAsString().equals(reason);
        }
        if (!known) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "请选择举报原因");
        }
        Report report = new Report();
        report.type = type;
        report.objectId = id;
        report.userId = user.id;
        report.reason = reason;
        report.description = request.param("description") == null ? "" : request.param("description");
        String attach = request.param("attach_list");
        if (attach != null && !attach.isEmpty()) {
            for (JsonElement e : new JsonParser().parse(attach).getAsJsonArray()) {
                report.attachments.add(e.getAsString());
            }
        }
        if (report.description.trim().isEmpty() && report.attachments.isEmpty()) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "请完善举报内容");
        }
        report.time = System.currentTimeMillis() / 1000;
        reports.add(report);
        return new JsonObject();
    }

    /** The users who signed up with this user's invite code, first first. */
    private List<Accounts.Account> invited(Accounts.Account user) {
        List<Accounts.Account> found = new ArrayList<>();
        for (Accounts.Account a : server.accounts.all()) {
            if (user.inviteCode.equals(a.extra.get("invited_by"))) {
                found.add(a);
            }
        }
        return found;
    }

    private Object inviteInfo(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        JsonObject share = new JsonObject();
        String url = server.baseUrl() + "/m/invite/" + user.inviteCode;
        share.addProperty("title", user.nickname + "邀请你加入");
        share.addProperty("desc", "注册时填写邀请码 " + user.inviteCode);
        share.addProperty("url", url);
        share.addProperty("icon", server.url(user.face));
        share.addProperty("message", "注册时填写邀请码 " + user.inviteCode + " " + url);
        share.addProperty("wx_time_line_title", user.nickname + "邀请你加入，邀请码 " + user.inviteCode);
        share.addProperty("wx_time_line_desc", "注册时填写邀请码 " + user.inviteCode);
        JsonObject o = new JsonObject();
        o.add("description", server.seed.getAsJsonArray("invite_rules"));
        o.addProperty("invite_code", user.inviteCode);
        o.add("share", share);
        o.addProperty("total_amount", server.wallet.awardTotal(user));
        return o;
    }

    /**
     * A table of the invited users: the header names the columns each row has; mobile and
     * signup_time are shown as text, the others are flags ("1" done).
     */
    private Object inviteList(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        JsonArray head = new JsonArray();
        for (String[] column : Arrays.asList(new String[]{"mobile", "好友手机"}, new String[]{"signup_time", "注册时间"},
                new String[]{"verified", "实名认证"}, new String[]{"seller", "开店"})) {
            JsonObject c = new JsonObject();
            c.addProperty("code", column[0]);
            c.addProperty("name", column[1]);
            head.add(c);
        }
        JsonArray list = new JsonArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (Accounts.Account a : invited(user)) {
            JsonObject row = new JsonObject();
            row.addProperty("mobile", a.mobile.substring(0, 3) + "****" + a.mobile.substring(7));
            row.addProperty("signup_time", day.format(new Date(a.signupTime * 1000)));
            row.addProperty("verified", a.verified ? "1" : "0");
            row.addProperty("seller", a.seller ? "1" : "0");
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("head", head);
        o.add("list", list);
        return o;
    }
}
