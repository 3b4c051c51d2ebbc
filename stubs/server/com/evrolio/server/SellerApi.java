// Part of the app's replacement REST server (ReplacementServer): the selling endpoints.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Selling: the seller's services, publishing and the shop settings.
 */
public class SellerApi {
    /** Error the app answers with a real-name prompt (ServiceManagePresenter). */
    public static final int ERROR_NAME_NOT_VERIFIED = 200111;
    /** Services a shop may have on the shelf unless its seed data says otherwise. */
    public static final int DEFAULT_MAXIMUM = 10;

    private final ReplacementServer server;

    SellerApi(ReplacementServer server) {
        this.server = server;
        server.route("POST", "/api/app/v1/service/my_service_list", this::myServices);
        server.route("PUT", "/app/v2/seller/service/state", this::changeState);
        server.route("POST", "/api/app/v1/service/flush", this::flush);
        server.route("GET", "/app/v2/seller/stats", this::stats);
        server.route("POST", "/api/app/v1/shop/my_shop_stats", this::shopStats);
        server.route("POST", "/api/app/v1/shop/verify_state", this::verifyState);
        server.route("GET", "/app/v2/seller/service", this::myService);
        server.route("POST", "/app/v2/seller/service", this::publish);
        server.route("PUT", "/app/v2/seller/service", this::edit);
        server.route("GET", "/app/v2/seller/service/industry", this::industries);
        server.route("POST", "/api/app/v1/app/region_selector", this::regionSelector);
        server.route("POST", "/api/app/v1/app/region_list", this::regionList);
        server.route("GET", "/app/v2/seller/settings/index", this::settings);
        server.route("PUT", "/app/v2/seller/settings/banner", this::banner);
        server.route("GET", "/app/v2/seller/settings/intro", request -> shopInfo(request, "intro"));
        server.route("POST", "/api/app/v1/shop/update_shop_intro", this::updateIntro);
        server.route("GET", "/app/v2/seller/settings/gallery", request -> shopInfo(request, "gallery"));
        server.route("PUT", "/app/v2/seller/settings/gallery", this::showPictures);
        server.route("POST", "/api/app/v1/shop/get_telephone_settings", this::phone);
        server.route("POST", "/api/app/v1/shop/update_telephone_settings", this::updatePhone);
        server.route("POST", "/api/app/v1/shop/my_shop_details", this::myShop);
        server.route("POST", "/api/app/v1/shop/update_shop_gallery", this::sortSkillImages);
    }

    /** The signed-in seller's shop; refuses a user without one. */
    private Catalog.Shop shop(Accounts.Account user) {
        Catalog.Shop shop = server.catalog.shops.get(user.shopId);
        if (shop == null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "您还没有店铺");
        }
        return shop;
    }

    /** One of the seller's own services (not removed). */
    private Catalog.Service ownService(Accounts.Account user, int serviceId) {
        Catalog.Service s = server.catalog.services.get(serviceId);
        if (s == null || s.shopId != user.shopId || "removed".equals(s.state)) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "服务不存在");
        }
        return s;
    }

    private List<Catalog.Service> servicesOf(int shopId, String... states) {
        List<Catalog.Service> result = new ArrayList<>();
        synchronized (server.catalog) {
            for (Catalog.Service s : server.catalog.services.values()) {
                if (s.shopId == shopId && java.util.Arrays.asList(states).contains(s.state)) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    private int maximum(Catalog.Shop shop) {
        return shop.info.has("maximum_num") ? shop.info.get("maximum_num").getAsInt() : DEFAULT_MAXIMUM;
    }

    private Object myServices(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        String state = request.param("state");
        List<Catalog.Service> found = "offshelf".equals(state) ? servicesOf(user.shopId, "myOff", "sysOff")
                : "onshelf".equals(state) ? servicesOf(user.shopId, "onSale", "saleOut")
                : servicesOf(user.shopId, "onSale", "saleOut", "myOff", "sysOff");
        found.sort(Comparator.comparingLong((Catalog.Service s) -> s.updateTime).reversed());
        JsonArray list = new JsonArray();
        for (Catalog.Service s : Catalog.page(found, request.intParam("page", 1), request.intParam("pagesize", 20))) {
            list.add(server.catalog.serviceJson(s));
        }
        return list;
    }

    /** Why the user may not publish now, or null. */
    private String publishRefusal(Accounts.Account user) {
        Catalog.Shop shop = server.catalog.shops.get(user.shopId);
        if (!user.verified) {
            return "name_not_verified";
        } else if (shop == null) {
            return "shop_not_verified";
        } else if (shop.info.has("closed") && shop.info.get("closed").getAsBoolean()) {
            return "shop_closed";
        } else if (servicesOf(shop.id, "onSale").size() >= maximum(shop)) {
            return "arrived_maximum";
        }
        return null;
    }

    private JsonObject quota(Accounts.Account user) {
        Catalog.Shop shop = server.catalog.shops.get(user.shopId);
        JsonObject service = new JsonObject();
        service.addProperty("maximum_num", shop == null ? 0 : maximum(shop));
        service.addProperty("published_num", shop == null ? 0 : servicesOf(shop.id, "onSale").size());
        return service;
    }

    private JsonObject publishState(Accounts.Account user) {
        String reason = publishRefusal(user);
        JsonObject state = new JsonObject();
        state.addProperty("state", reason == null);
        state.addProperty("reason", reason == null ? "" : reason);
        return state;
    }

    private Object stats(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        JsonObject verify = new JsonObject();
        verify.addProperty("name", user.verified ? "success" : "noVerify");
        verify.addProperty("shop", server.catalog.shops.containsKey(user.shopId) ? "success" : "noVerify");
        JsonObject stats = new JsonObject();
        stats.add("verify", verify);
        stats.add("publish_state", publishState(user));
        stats.add("service", quota(user));
        return stats;
    }

    private Object shopStats(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Catalog.Shop shop = server.catalog.shops.get(user.shopId);
        JsonObject info = new JsonObject();
        JsonObject industry = shop == null || !shop.info.has("industry_id") ? null
                : server.catalog.industry(shop.info.get("industry_id").getAsInt());
        info.addProperty("industry_name", industry == null ? "" : industry.get("name").getAsString());
        JsonObject state = new JsonObject();
        state.add("publish_service", publishState(user));
        JsonObject stats = new JsonObject();
        stats.add("service", quota(user));
        JsonObject result = new JsonObject();
        result.add("info", info);
        result.add("state", state);
        result.add("stats", stats);
        return result;
    }

    private Object verifyState(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        JsonObject result = new JsonObject();
        result.addProperty("verify_state", server.catalog.shops.containsKey(user.shopId) ? "success" : "noVerify");
        return result;
    }

    private Object changeState(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Catalog.Service s = ownService(user, request.intParam("service_id", 0));
        String state = request.required("state", "缺少状态");
        switch (state) {
            case "upshelf":
                if (!user.verified) {
                    throw new ReplacementServer.Failure(ERROR_NAME_NOT_VERIFIED, "请先完成实名认证");
                }
                if (!"notIllegal".equals(s.illegal)) {
                    throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "请修改服务合规后上线");
                }
                if (servicesOf(s.shopId, "onSale").size() >= maximum(shop(user))) {
                    throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "上线服务数量已达上限");
                }
                s.state = "onSale";
                break;
            case "offshelf":
                s.state = "myOff";
                break;
            case "remove":
                if ("onSale".equals(s.state)) {
                    throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "请先下线服务");
                }
                s.state = "removed";
                break;
            default:
                throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "未知状态: " + state);
        }
        s.updateTime = System.currentTimeMillis() / 1000;
        return null;
    }

    /** Puts an on-sale service back on top of the update order, once a day. */
    private Object flush(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Catalog.Service s = ownService(user, request.intParam("service_id", 0));
        long now = System.currentTimeMillis() / 1000;
        if (!"onSale".equals(s.state)) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "服务未上线");
        }
        if (s.flushTime / 86400 == now / 86400) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "今天已经刷新过了");
        }
        s.flushTime = now;
        s.updateTime = now;
        return null;
    }

    /** A region with its parent under "city", as the edit screen reads it. */
    private JsonObject regionWithParent(int regionId) {
        JsonObject region = server.catalog.region(regionId);
        if (region == null) {
            return null;
        }
        for (JsonElement e : server.seed.getAsJsonArray("regions")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement c : p.has("cities") ? p.getAsJsonArray("cities") : new JsonArray()) {
                if (c.getAsJsonObject().get("region_id").getAsInt() == regionId) {
                    region.add("city", server.catalog.region(p.get("region_id").getAsInt()));
                }
            }
        }
        return region;
    }

    private Object myService(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Catalog.Service s = ownService(user, request.intParam("service_id", 0));
        JsonObject all = server.catalog.serviceJson(s);
        JsonObject o = new JsonObject();
        for (String key : new String[]{"channel", "content", "content_type", "gallery", "image_content", "industry_id",
                "price", "slogan", "thumb", "title", "video_id", "video_thumb", "honor_list"}) {
            o.add(key, all.get(key));
        }
        JsonObject industry = server.catalog.industry(s.industryId);
        if (industry != null) {
            JsonObject i = new JsonObject();
            i.addProperty("industry_id", s.industryId);
            i.addProperty("name", industry.get("name").getAsString());
            i.addProperty("info", parentIndustryName(s.industryId) + "-" + industry.get("name").getAsString());
            i.addProperty("trade_charge_ratio", industry.get("trade_charge_ratio").getAsFloat());
            o.add("industry", i);
            o.addProperty("industry_name", industry.get("name").getAsString());
        }
        if ("offline".equals(s.channel)) {
            o.add("region", regionWithParent(s.regionId));
        }
        return o;
    }

    private String parentIndustryName(int industryId) {
        for (JsonElement e : server.seed.getAsJsonArray("industries")) {
            JsonObject top = e.getAsJsonObject();
            if (top.get("industry_id").getAsInt() != industryId && server.catalog.inIndustry(industryId, top.get("industry_id").getAsInt())) {
                return top.get("name").getAsString();
            }
        }
        return "";
    }

    /**
     * A picture the app names by object key or address, stored as a path of this server: a key
     * of the public bucket ("upload/srv/..") or the path of a stored file ("files/seed/..").
     */
    private String storedPath(String value) {
        String path = value == null ? "" : value.trim();
        if (path.startsWith("http")) {
            path = URI.create(path).getPath();
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.isEmpty()) {
            return "";
        }
        return path.startsWith("files/") || path.startsWith("evrolio-public/") ? "/" + path : "/evrolio-public/" + path;
    }

    private JsonArray storedPaths(String jsonArray) {
        JsonArray result = new JsonArray();
        if (jsonArray != null && !jsonArray.trim().isEmpty()) {
            for (JsonElement e : new JsonParser().parse(jsonArray).getAsJsonArray()) {
                if (!e.isJsonNull() && !storedPath(e.getAsString()).isEmpty()) {
                    result.add(storedPath(e.getAsString()));
                }
            }
        }
        return result;
    }

    private static void refuse(String message) {
        throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, message);
    }

    /** Checks the fields of a published or edited service, then (all valid) writes them into it. */
    private void fill(Catalog.Service s, ReplacementServer.Request request) {
        String title = request.required("title", "请填写服务名称").trim();
        if (title.length() > 30) {
            refuse("服务名称不能超过30个字");
        }
        double price = request.doubleParam("price", 0);
        if (price <= 0) {
            refuse("请填写服务价格");
        }
        String thumb = storedPath(request.param("thumb"));
        if (thumb.isEmpty()) {
            refuse("请上传服务封面");
        }
        JsonArray gallery = storedPaths(request.param("gallery"));
        if (gallery.size() == 0) {
            refuse("请添加展示图");
        }
        int industryId = request.intParam("industry_id", 0);
        JsonObject industry = server.catalog.industry(industryId);
        if (industry == null || industry.has("child")) {
            refuse("请选择服务类别");
        }
        String channel = request.required("channel", "请选择服务方式");
        if (!"online".equals(channel) && !"offline".equals(channel)) {
            refuse("服务方式不正确");
        }
        int regionId = request.intParam("region_id", 1);
        if ("offline".equals(channel) && (regionId <= 1 || server.catalog.region(regionId) == null)) {
            refuse("请选择服务地区");
        }
        JsonArray images = storedPaths(request.param("image_content"));
        String content = request.param("content") == null ? "" : request.param("content").trim();
        if (images.size() == 0 && content.isEmpty()) {
            refuse("请填写服务详情");
        }
        s.title = title;
        s.price = price;
        s.thumb = thumb;
        s.gallery = gallery;
        s.industryId = industryId;
        s.channel = channel;
        s.regionId = "offline".equals(channel) ? regionId : 1;
        s.images = images;
        s.content = content;
        s.slogan = request.param("slogan") == null ? "" : request.param("slogan").trim();
        s.videoId = request.param("video_id") == null ? "" : request.param("video_id");
        s.videoThumb = s.videoId.isEmpty() ? "" : storedPath(request.param("video_thumb"));
        s.updateTime = System.currentTimeMillis() / 1000;
    }

    private Object publish(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        String refusal = publishRefusal(user);
        if (refusal != null) {
            refuse("arrived_maximum".equals(refusal) ? "上线服务数量已达上限" : "shop_closed".equals(refusal)
                    ? "店铺已关闭，不可发布" : "name_not_verified".equals(refusal) ? "请先完成实名认证" : "请先完成行家认证");
        }
        Catalog.Service probe = new Catalog.Service();
        fill(probe, request);
        synchronized (server.catalog) {
            Catalog.Service s = server.catalog.addService(shop(user));
            fill(s, request);
            s.state = "onSale";
            return null;
        }
    }

    private Object edit(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Catalog.Service s = ownService(user, request.intParam("service_id", 0));
        fill(s, request);
        // An edited service is reviewed again; a general violation is cleared by the edit.
        if ("general".equals(s.illegal)) {
            s.illegal = "notIllegal";
        }
        JsonObject result = new JsonObject();
        result.addProperty("upshelf_able", "notIllegal".equals(s.illegal) && !"onSale".equals(s.state));
        return result;
    }

    /** The industries a seller may publish in, with their children. */
    private Object industries(ReplacementServer.Request request) {
        request.requireUser();
        JsonArray list = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("industries")) {
            list.add(e.getAsJsonObject().deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }

    /** Hot cities and every city A-Z, for the offline-service region picker. */
    private Object regionSelector(ReplacementServer.Request request) {
        JsonArray hot = new JsonArray();
        List<JsonObject> cities = new ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("regions")) {
            for (JsonElement c : e.getAsJsonObject().has("cities") ? e.getAsJsonObject().getAsJsonArray("cities") : new JsonArray()) {
                JsonObject city = server.catalog.region(c.getAsJsonObject().get("region_id").getAsInt());
                cities.add(city);
                if (c.getAsJsonObject().has("hot") || e.getAsJsonObject().has("hot")) {
                    hot.add(city);
                }
            }
        }
        cities.sort(Comparator.comparing((JsonObject c) -> c.get("letter").getAsString()));
        JsonArray list = new JsonArray();
        cities.forEach(list::add);
        JsonObject result = new JsonObject();
        result.add("hot_list", hot);
        result.add("region_list", list);
        return result;
    }

    /** The regions under a parent (0 or 1: the provinces). */
    private Object regionList(ReplacementServer.Request request) {
        int parent = request.intParam("parent_id", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("regions")) {
            JsonObject p = e.getAsJsonObject();
            if (parent <= 1 && p.get("region_id").getAsInt() > 1) {
                list.add(server.catalog.region(p.get("region_id").getAsInt()));
            } else if (p.get("region_id").getAsInt() == parent && p.has("cities")) {
                for (JsonElement c : p.getAsJsonArray("cities")) {
                    list.add(server.catalog.region(c.getAsJsonObject().get("region_id").getAsInt()));
                }
            }
        }
        return list;
    }

    /** The shop as the app's Shop reads it, with the seller's verifications. */
    private JsonObject shopWithVerify(Catalog.Shop shop, Accounts.Account user) {
        JsonObject o = server.catalog.shopJson(shop);
        if (!o.has("face") || o.get("face").getAsString().isEmpty()) {
            o.addProperty("face", server.url("/files/seed/default_face.png"));
        }
        JsonObject verify = new JsonObject();
        verify.addProperty("name", user.verified ? 1 : 0);
        verify.addProperty("deposit", shop.info.has("deposit") ? shop.info.get("deposit").getAsDouble() : 0);
        o.add("verify", verify);
        // The showcase pictures as object keys in the public bucket, which the app signs before loading.
        JsonArray gallery = new JsonArray();
        for (JsonElement e : shop.info.has("show_pictures") ? shop.info.getAsJsonArray("show_pictures") : new JsonArray()) {
            gallery.add(e.getAsString().replaceFirst("^/" + Files.PUBLIC_BUCKET + "/", ""));
        }
        o.add("gallery", gallery);
        return o;
    }

    private int finishedOrders(Catalog.Shop shop) {
        int n = 0;
        for (Catalog.Service s : servicesOf(shop.id, "onSale", "saleOut", "myOff", "sysOff")) {
            n += s.finishOrderNum;
        }
        return n;
    }

    private Object settings(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Catalog.Shop shop = shop(user);
        JsonObject o = new JsonObject();
        o.add("shop", shopWithVerify(shop, user));
        o.addProperty("fans_num", server.catalog.shopJson(shop).get("fans_num").getAsInt());
        o.addProperty("finish_order_num", finishedOrders(shop));
        o.addProperty("banner", shop.info.has("banner") ? server.url(shop.info.get("banner").getAsString()) : "");
        return o;
    }

    /** The shop banner: an object the app put in the public bucket. */
    private Object banner(ReplacementServer.Request request) {
        Catalog.Shop shop = shop(request.requireUser());
        String banner = storedPath(request.required("banner", "请上传背景图"));
        if (server.files.get(banner) == null) {
            refuse("背景图未上传");
        }
        shop.info.addProperty("banner", banner);
        return null;
    }

    private Object shopInfo(ReplacementServer.Request request, String key) {
        Accounts.Account user = request.requireUser();
        JsonObject all = shopWithVerify(shop(user), user);
        JsonObject o = new JsonObject();
        o.addProperty("shop_id", all.get("shop_id").getAsInt());
        o.add(key, all.has(key) ? all.get(key) : null);
        return o;
    }

    private Object updateIntro(ReplacementServer.Request request) {
        Catalog.Shop shop = shop(request.requireUser());
        String intro = request.required("intro", "请填写完整").trim();
        if (intro.length() > 800) {
            refuse("字数超出限制");
        }
        shop.info.addProperty("intro", intro);
        return null;
    }

    private Object showPictures(ReplacementServer.Request request) {
        Catalog.Shop shop = shop(request.requireUser());
        JsonArray pictures = storedPaths(request.param("gallery"));
        for (JsonElement e : pictures) {
            if (server.files.get(e.getAsString()) == null && !e.getAsString().startsWith("/files/seed/")) {
                refuse("图片未上传");
            }
        }
        shop.info.add("show_pictures", pictures);
        return null;
    }

    private Object phone(ReplacementServer.Request request) {
        Catalog.Shop shop = shop(request.requireUser());
        JsonObject o = new JsonObject();
        o.addProperty("telephone", shop.info.has("telephone") ? shop.info.get("telephone").getAsString() : "");
        o.addProperty("display", shop.info.has("telephone_display") ? shop.info.get("telephone_display").getAsInt() : 0);
        return o;
    }

    /** The contact number (mobile, or area code and landline) and whether buyers see it. */
    private Object updatePhone(ReplacementServer.Request request) {
        Catalog.Shop shop = shop(request.requireUser());
        String telephone = request.param("telephone");
        if (telephone != null) {
            if (!telephone.matches("1\\d{10}|0\\d{2,4}-\\d{7,8}")) {
                refuse("电话号码格式不正确");
            }
            shop.info.addProperty("telephone", telephone);
        }
        if (request.param("display") != null) {
            int display = request.intParam("display", 0);
            if (display == 1 && !shop.info.has("telephone")) {
                refuse("请填写联系电话");
            }
            shop.info.addProperty("telephone_display", display == 1 ? 1 : 0);
        }
        return null;
    }

    /**
     * The verified skill pictures and videos of a shop (kept by the verification). Their "url" is
     * the object key in the private bucket, which the app signs before loading.
     */
    private JsonArray skillImages(Catalog.Shop shop) {
        return shop.info.has("skill_images") ? shop.info.getAsJsonArray("skill_images").deepCopy() : new JsonArray();
    }

    private Object myShop(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Catalog.Shop shop = shop(user);
        JsonObject all = server.catalog.shopJson(shop);
        JsonObject details = new JsonObject();
        for (String key : new String[]{"shop_id", "shopname", "company", "skill", "area", "telephone", "position", "intro",
                "fans_num", "industry_name"}) {
            if (all.has(key)) {
                details.add(key, all.get(key));
            }
        }
        details.addProperty("finish_order_num", finishedOrders(shop));
        details.add("gallery", skillImages(shop));
        JsonObject share = new JsonObject();
        String name = all.has("shopname") ? all.get("shopname").getAsString() : user.nickname;
        share.addProperty("title", name);
        share.addProperty("desc", all.has("intro") ? all.get("intro").getAsString() : "");
        share.addProperty("url", server.baseUrl() + "/m/shop/" + shop.id);
        share.addProperty("icon", server.url(user.face));
        share.addProperty("message", name + " " + server.baseUrl() + "/m/shop/" + shop.id);
        JsonObject o = new JsonObject();
        o.add("details", details);
        o.add("share", share);
        return o;
    }

    /** The order and the shown/hidden state of the skill pictures: {"key": display, ...}. */
    private Object sortSkillImages(ReplacementServer.Request request) {
        Catalog.Shop shop = shop(request.requireUser());
        JsonObject settings = new JsonParser().parse(request.required("settings", "缺少设置")).getAsJsonObject();
        JsonArray old = shop.info.has("skill_images") ? shop.info.getAsJsonArray("skill_images") : new JsonArray();
        JsonArray sorted = new JsonArray();
        for (String key : settings.keySet()) {
            for (JsonElement e : old) {
                if (key.equals(e.getAsJsonObject().get("key").getAsString())) {
                    JsonObject image = e.getAsJsonObject();
                    image.addProperty("display", settings.get(key).getAsInt() == 1 ? 1 : 0);
                    sorted.add(image);
                }
            }
        }
        if (sorted.size() != old.size()) {
            refuse("作品与资质不完整");
        }
        shop.info.add("skill_images", sorted);
        return null;
    }
}
