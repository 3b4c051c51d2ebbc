// Part of the app's replacement REST server (ReplacementServer): shops, services, industries and regions.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shops, services, industries and regions: the seed data, and what sellers add later.
 */
public class Catalog {
    public static class Shop {
        public int id;
        public int sellerId;
        public JsonObject info;
        /** Followers: user id to the time (seconds) they followed. */
        public final Map<Integer, Long> fans = new LinkedHashMap<>();
    }

    public static class Service {
        public int id;
        public int shopId;
        public int industryId;
        public int regionId;
        public String title;
        public String slogan;
        public double price;
        public String channel;
        public String state = "onSale";
        public String content;
        public String thumb;
        public JsonArray images = new JsonArray();
        public int recommend;
        public int favoriteNum;
        public int finishOrderNum;
        public int view;
        public float rateScore = 5.0f;
        public long publishTime;
        public long updateTime;
        public JsonArray honors = new JsonArray();
        public JsonArray gallery = new JsonArray();
        public String videoId = "";
        public String videoThumb = "";
        public String illegal = "notIllegal";
        public long flushTime;
        /** Users who favourited it: user id to the time (seconds). */
        public final Map<Integer, Long> favoredBy = new LinkedHashMap<>();
    }

    /** A rating: a buyer rates a service (byBuyer), or a seller rates the buyer of an order. */
    public static class Rate {
        public int id;
        public int serviceId;
        public int shopId;
        public int buyerId;
        public boolean byBuyer = true;
        public String comment;
        public List<String> photos = new ArrayList<>();
        public int consistency = 5;
        public int efficiency = 5;
        public int anonymous;
        public long time;
        public final Set<Integer> votes = new LinkedHashSet<>();
    }

    private final ReplacementServer server;
    public final Map<Integer, Shop> shops = new LinkedHashMap<>();
    public final Map<Integer, Service> services = new LinkedHashMap<>();
    public final List<Rate> rates = new ArrayList<>();
    private int nextRateId = 800;
    private int nextServiceId = 9100;
    private int nextShopId = 600;

    Catalog(ReplacementServer server) {
        this.server = server;
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : server.seed.getAsJsonArray("shops")) {
            JsonObject o = e.getAsJsonObject();
            Accounts.Account seller = server.accounts.create(o.get("seller_mobile").getAsString(), "123456");
            seller.nickname = o.get("nickname").getAsString();
            seller.face = o.has("face") ? o.get("face").getAsString() : seller.face;
            seller.seller = true;
            Shop shop = new Shop();
            shop.id = o.get("shop_id").getAsInt();
            shop.sellerId = seller.id;
            shop.info = o;
            seller.shopId = shop.id;
            shops.put(shop.id, shop);
        }
        int i = 0;
        for (JsonElement e : server.seed.getAsJsonArray("services")) {
            JsonObject o = e.getAsJsonObject();
            Service s = new Service();
            s.id = o.get("service_id").getAsInt();
            s.shopId = o.get("shop_id").getAsInt();
            s.industryId = o.get("industry_id").getAsInt();
            s.regionId = o.get("region_id").getAsInt();
            s.title = o.get("title").getAsString();
            s.slogan = o.get("slogan").getAsString();
            s.price = o.get("price").getAsDouble();
            s.channel = o.get("channel").getAsString();
            s.content = o.get("content").getAsString();
            s.thumb = o.get("thumb").getAsString();
            s.images = o.getAsJsonArray("image_content");
            s.gallery = s.images.deepCopy();
            s.recommend = o.get("recommend").getAsInt();
            if (o.has("honor_list")) {
                s.honors = o.getAsJsonArray("honor_list");
            }
            s.gallery = o.has("gallery") ? o.getAsJsonArray("gallery") : s.images;
            if (o.has("video_id")) {
                s.videoId = o.get("video_id").getAsString();
                s.videoThumb = o.get("video_thumb").getAsString();
            }
            s.publishTime = now - 86400L * (10 - i);
            s.updateTime = s.publishTime;
            services.put(s.id, s);
            i++;
        }
        for (JsonElement e : server.seed.getAsJsonArray("rates")) {
            JsonObject o = e.getAsJsonObject();
            Accounts.Account buyer = server.accounts.byMobile(o.get("buyer_mobile").getAsString());
            if (buyer == null) {
                buyer = server.accounts.create(o.get("buyer_mobile").getAsString(), "123456");
            }
            Service s = services.get(o.get("service_id").getAsInt());
            Rate r = addRate(s, buyer.id, o.get("comment").getAsString());
            r.byBuyer = !o.has("by_buyer") || o.get("by_buyer").getAsBoolean();
            r.consistency = o.get("consistency").getAsInt();
            r.efficiency = o.get("efficiency").getAsInt();
            r.time = now - 3600L * rates.size();
            if (o.has("photo_list")) {
                for (JsonElement p : o.getAsJsonArray("photo_list")) {
                    r.photos.add(p.getAsString());
                }
            }
        }
    }

    public synchronized Rate addRate(Service s, int buyerId, String comment) {
        Rate r = new Rate();
        r.id = nextRateId++;
        r.serviceId = s.id;
        r.shopId = s.shopId;
        r.buyerId = buyerId;
        r.comment = comment;
        r.time = System.currentTimeMillis() / 1000;
        rates.add(0, r);
        return r;
    }

    /** Ratings buyers gave, newest first, of one service (serviceId > 0) or one shop. */
    public synchronized List<Rate> ratesOf(int serviceId, int shopId) {
        List<Rate> result = new ArrayList<>();
        for (Rate r : rates) {
            if (r.byBuyer && (serviceId > 0 ? r.serviceId == serviceId : r.shopId == shopId)) {
                result.add(r);
            }
        }
        result.sort(Comparator.comparingLong((Rate r) -> r.time).reversed());
        return result;
    }

    /** The mean of one score ("consistency" or "efficiency") over ratings; 5 when there are none. */
    public static float mean(List<Rate> list, boolean consistency) {
        if (list.isEmpty()) {
            return 5.0f;
        }
        float sum = 0;
        for (Rate r : list) {
            sum += consistency ? r.consistency : r.efficiency;
        }
        return Math.round(sum * 10 / list.size()) / 10.0f;
    }

    /** Opens a shop for a user who has none yet. */
    public synchronized Shop openShop(Accounts.Account user) {
        if (user.shopId > 0 && shops.containsKey(user.shopId)) {
            return shops.get(user.shopId);
        }
        Shop shop = new Shop();
        shop.id = nextShopId++;
        shop.sellerId = user.id;
        shop.info = new JsonObject();
        shop.info.addProperty("shop_id", shop.id);
        shop.info.addProperty("nickname", user.nickname);
        shop.info.addProperty("shopname", user.nickname);
        shops.put(shop.id, shop);
        user.shopId = shop.id;
        user.seller = true;
        return shop;
    }

    public synchronized Service addService(Shop shop) {
        Service s = new Service();
        s.id = nextServiceId++;
        s.shopId = shop.id;
        s.publishTime = System.currentTimeMillis() / 1000;
        s.updateTime = s.publishTime;
        services.put(s.id, s);
        return s;
    }

    /** The industry and its parent, or null. */
    public JsonObject industry(int id) {
        for (JsonElement e : server.seed.getAsJsonArray("industries")) {
            JsonObject top = e.getAsJsonObject();
            if (top.get("industry_id").getAsInt() == id) {
                return top;
            }
            for (JsonElement c : top.getAsJsonArray("child")) {
                if (c.getAsJsonObject().get("industry_id").getAsInt() == id) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** True when industry id is the given one or one of its children. */
    public boolean inIndustry(int industryId, int filter) {
        if (industryId == filter) {
            return true;
        }
        JsonObject parent = industry(filter);
        if (parent == null || !parent.has("child")) {
            return false;
        }
        for (JsonElement c : parent.getAsJsonArray("child")) {
            if (c.getAsJsonObject().get("industry_id").getAsInt() == industryId) {
                return true;
            }
        }
        return false;
    }

    /** The region (province or city), or null. */
    public JsonObject region(int id) {
        for (JsonElement e : server.seed.getAsJsonArray("regions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("region_id").getAsInt() == id) {
                return plainRegion(p);
            }
            if (p.has("cities")) {
                for (JsonElement c : p.getAsJsonArray("cities")) {
                    if (c.getAsJsonObject().get("region_id").getAsInt() == id) {
                        return plainRegion(c.getAsJsonObject());
                    }
                }
            }
        }
        return null;
    }

    /** True when the region is the filter, inside it, or the filter is the whole country (1). */
    public boolean inRegion(int regionId, int filter) {
        if (filter <= 1 || regionId == filter) {
            return true;
        }
        for (JsonElement e : server.seed.getAsJsonArray("regions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("region_id").getAsInt() == filter && p.has("cities")) {
                for (JsonElement c : p.getAsJsonArray("cities")) {
                    if (c.getAsJsonObject().get("region_id").getAsInt() == regionId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static JsonObject plainRegion(JsonObject o) {
        JsonObject r = new JsonObject();
        for (String key : new String[]{"region_id", "name", "letter", "info"}) {
            if (o.has(key)) {
                r.add(key, o.get(key));
            }
        }
        return r;
    }

    public JsonObject shopJson(Shop shop) {
        JsonObject o = shop.info.deepCopy();
        o.remove("seller_mobile");
        Accounts.Account seller = server.accounts.byId(shop.sellerId);
        o.addProperty("seller_id", shop.sellerId);
        if (seller != null) {
            o.addProperty("face", server.url(seller.face));
            o.addProperty("nickname", seller.nickname);
        }
        if (o.has("region_id")) {
            o.add("region", region(o.get("region_id").getAsInt()));
        }
        if (o.has("industry_id")) {
            JsonObject industry = industry(o.get("industry_id").getAsInt());
            if (industry != null) {
                o.addProperty("industry_name", industry.get("name").getAsString());
            }
        }
        if (!o.has("verify")) {
            JsonObject verify = new JsonObject();
            verify.addProperty("name", seller != null && seller.verified ? 1 : 0);
            verify.addProperty("company", 0);
            verify.addProperty("deposit", 0);
            o.add("verify", verify);
        }
        if (o.has("industry_id") && industry(o.get("industry_id").getAsInt()) != null) {
            JsonArray list = new JsonArray();
            list.add(industry(o.get("industry_id").getAsInt()));
            o.add("industry_list", list);
        }
        int published = 0;
        for (Service s : services.values()) {
            published += s.shopId == shop.id && "onSale".equals(s.state) ? 1 : 0;
        }
        o.addProperty("published_service_num", published);
        o.addProperty("fans_num", shop.fans.size());
        List<Rate> shopRates = ratesOf(0, shop.id);
        o.addProperty("rate_score", Math.round((mean(shopRates, true) + mean(shopRates, false)) * 5) / 10.0f);
        return o;
    }

    /** A service as the app's Service reads it. */
    public JsonObject serviceJson(Service s) {
        JsonObject o = new JsonObject();
        o.addProperty("service_id", s.id);
        o.addProperty("shop_id", s.shopId);
        o.addProperty("industry_id", s.industryId);
        o.addProperty("title", s.title);
        o.addProperty("slogan", s.slogan);
        o.addProperty("price", s.price);
        o.addProperty("channel", s.channel);
        o.addProperty("state", s.state);
        o.addProperty("content", s.content);
        o.addProperty("content_type", "text");
        o.addProperty("thumb", server.url(s.thumb));
        JsonArray images = new JsonArray();
        for (JsonElement e : s.images) {
            images.add(server.url(e.getAsString()));
        }
        o.add("image_content", images);
        JsonArray gallery = new JsonArray();
        for (JsonElement e : s.gallery) {
            gallery.add(server.url(e.getAsString()));
        }
        o.add("gallery", gallery);
        o.addProperty("video_id", s.videoId);
        o.addProperty("video_thumb", server.url(s.videoThumb));
        o.addProperty("is_flushed", s.flushTime / 86400 == System.currentTimeMillis() / 1000 / 86400);
        o.addProperty("favorite_num", s.favoriteNum);
        o.addProperty("finish_order_num", s.finishOrderNum);
        o.addProperty("view", s.view);
        o.addProperty("rate_score", s.rateScore);
        List<Rate> serviceRates = ratesOf(s.id, 0);
        o.addProperty("consistency", mean(serviceRates, true));
        o.addProperty("efficiency", mean(serviceRates, false));
        JsonArray honors = new JsonArray();
        for (JsonElement e : s.honors) {
            JsonObject honor = new JsonObject();
            honor.addProperty("url", server.url(e.getAsString()));
            honors.add(honor);
        }
        o.add("honor_list", honors);
        o.addProperty("publish_time", s.publishTime);
        o.addProperty("update_time", s.updateTime);
        o.addProperty("illegal", s.illegal);
        o.add("region", region(s.regionId));
        Shop shop = shops.get(s.shopId);
        if (shop != null) {
            o.add("shop", shopJson(shop));
        }
        JsonObject share = new JsonObject();
        share.addProperty("title", s.title);
        share.addProperty("desc", s.slogan);
        share.addProperty("url", server.baseUrl() + "/m/service/" + s.id);
        share.addProperty("icon", server.url(s.thumb));
        o.add("share", share);
        return o;
    }

    /** Services on sale that pass the filters, sorted by the order key. */
    public synchronized List<Service> search(Integer regionId, Integer industryId, String keywords, String order,
                                             String channel, Integer recommend) {
        List<Service> result = new ArrayList<>();
        for (Service s : services.values()) {
            if (!"onSale".equals(s.state)) {
                continue;
            }
            if (regionId != null && !inRegion(s.regionId, regionId)) {
                continue;
            }
            if (industryId != null && industryId > 0 && !inIndustry(s.industryId, industryId)) {
                continue;
            }
            if (keywords != null && !keywords.trim().isEmpty()
                    && !(s.title.contains(keywords.trim()) || s.slogan.contains(keywords.trim()))) {
                continue;
            }
            if (channel != null && !channel.isEmpty() && !"both".equals(channel) && !channel.equals(s.channel)) {
                continue;
            }
            if (recommend != null && recommend == 1 && s.recommend != 1) {
                continue;
            }
            result.add(s);
        }
        Comparator<Service> c;
        String key = order == null ? "default" : order;
        switch (key) {
            case "price_asc":
                c = Comparator.comparingDouble(s -> s.price);
                break;
            case "price_desc":
                c = Comparator.comparingDouble((Service s) -> s.price).reversed();
                break;
            case "publish_time":
                c = Comparator.comparingLong((Service s) -> s.publishTime).reversed();
                break;
            case "update_time":
                c = Comparator.comparingLong((Service s) -> s.updateTime).reversed();
                break;
            case "rate":
                c = Comparator.comparingDouble((Service s) -> s.rateScore).reversed();
                break;
            case "favorite":
                c = Comparator.comparingInt((Service s) -> s.favoriteNum).reversed();
                break;
            case "finish_order_num":
                c = Comparator.comparingInt((Service s) -> s.finishOrderNum).reversed();
                break;
            default:
                c = Comparator.comparingInt((Service s) -> -s.recommend).thenComparing(Comparator.comparingLong((Service s) -> s.publishTime).reversed());
        }
        result.sort(c);
        return result;
    }

    /** One page (from 1) of a list. */
    public static <T> List<T> page(List<T> all, int page, int pageSize) {
        int size = pageSize <= 0 ? 20 : pageSize;
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
