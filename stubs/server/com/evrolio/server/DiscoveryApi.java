// Part of the app's replacement REST server (ReplacementServer): the discovery endpoints.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Discovery: search, categories, solutions, news and cities.
 */
public class DiscoveryApi {
    /** A news report: who sent it, about which article and why. */
    public static class Complaint {
        public int newsId;
        public String reasonCode;
        public int userId;
    }

    /** A "my city is missing" message. */

    private final ReplacementServer server;
    public final List<String> hotWords = new ArrayList<>();
    public final List<JsonObject> news = new ArrayList<>();
    public final List<Complaint> complaints = new ArrayList<>();
    /** Client IP to region id: what the IP location answers. */
    public final Map<String, Integer> ipRegions = new LinkedHashMap<>();

    DiscoveryApi(ReplacementServer server) {
        this.server = server;
        for (JsonElement e : server.seed.getAsJsonArray("hot_search")) {
            hotWords.add(e.getAsString());
        }
        for (JsonElement e : server.seed.getAsJsonArray("news")) {
            news.add(e.getAsJsonObject().deepCopy());
        }
        for (Map.Entry<String, JsonElement> e : server.seed.getAsJsonObject("ip_regions").entrySet()) {
            ipRegions.put(e.getKey(), e.getValue().getAsInt());
        }
        server.route("POST", "/api/app/v1/app/industry_list", this::industryList);
        server.route("POST", "/api/app/v1/app/hot_search", r -> {
            JsonObject o = new JsonObject();
            o.add("search_list", server.gson.toJsonTree(hotWords));
            return o;
        });
        server.route("GET", "/app/v2/shop/list", this::shopList);
        server.route("POST", "/api/app/v1/solution/category", this::solutionCategories);
        server.route("POST", "/api/app/v1/solution/details", this::solutionDetails);
        server.routePrefix("GET", "/m/solution/body/", this::solutionPage);
        server.route("GET", "/app/v2/news/index", this::newsIndex);
        server.route("GET", "/app/v2/news/list", r -> newsPage(newsOf(r.intParam("category_id", 0)), r));
        server.route("GET", "/app/v2/news/search", this::newsSearch);
        server.routePrefix("GET", "/m/news/details/", this::newsPageHtml);
        server.route("GET", "/app/v2/app/complain/reason", r -> server.seed.getAsJsonArray("news_complain_reasons"));
        server.route("POST", "/app/v2/app/complain/news", this::complainNews);
        server.route("GET", "/app/v2/app/region/ip", this::regionByIp);
        server.route("GET", "/app/v2/app/region/selector", this::regionSelector);
        server.route("POST", "/api/app/v1/user/update_selected_region", this::updateSelectedRegion);
    }

    /** No nav: the whole tree; nav=1: the top level; nav=2: the children of parent_id. */
    private Object industryList(ReplacementServer.Request r) {
        int nav = r.intParam("nav", 0);
        JsonArray result = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("industries")) {
            JsonObject industry = e.getAsJsonObject().deepCopy();
            industry.addProperty("icon", server.url(industry.get("icon").getAsString()));
            if (nav == 2) {
                if (industry.get("industry_id").getAsInt() == r.intParam("parent_id", 0)) {
                    return industry.getAsJsonArray("child");
                }
                continue;
            }
            if (nav == 1) {
                industry.remove("child");
            }
            result.add(industry);
        }
        if (nav == 2) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "分类不存在");
        }
        return result;
    }

    /** Shops whose name, owner, skill or introduction holds the keywords. */
    private Object shopList(ReplacementServer.Request r) {
        String keywords = r.param("keywords") == null ? "" : r.param("keywords").trim();
        List<JsonObject> found = new ArrayList<>();
        for (Catalog.Shop shop : server.catalog.shops.values()) {
            JsonObject o = server.catalog.shopJson(shop);
            String text = "";
            for (String key : new String[]{"shopname", "nickname", "skill", "intro"}) {
                text += o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() + " " : "";
            }
            if (!text.contains(keywords)) {
                continue;
            }
            int published = 0;
            for (Catalog.Service s : server.catalog.services.values()) {
                published += s.shopId == shop.id && "onSale".equals(s.state) ? 1 : 0;
            }
            o.addProperty("published_service_num", published);
            JsonArray industries = new JsonArray();
            if (o.has("industry_id") && server.catalog.industry(o.get("industry_id").getAsInt()) != null) {
                industries.add(server.catalog.industry(o.get("industry_id").getAsInt()));
            }
            o.add("industry_list", industries);
            found.add(o);
        }
        return list(Catalog.page(found, r.intParam("page", 1), r.intParam("pagesize", 20)));
    }

    private JsonObject solutionJson(JsonObject seed) {
        JsonObject o = seed.deepCopy();
        o.addProperty("icon", server.url(o.get("icon").getAsString()));
        o.addProperty("banner", server.url(o.get("banner").getAsString()));
        return o;
    }

    private Object solutionCategories(ReplacementServer.Request r) {
        JsonArray categories = new JsonArray();
        int count = 0;
        for (JsonElement e : server.seed.getAsJsonArray("solution_categories")) {
            JsonObject category = new JsonObject();
            category.addProperty("name", e.getAsJsonObject().get("name").getAsString());
            JsonArray solutions = new JsonArray();
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("solutions")) {
                solutions.add(solutionJson(s.getAsJsonObject()));
            }
            count += solutions.size();
            category.add("solution_list", solutions);
            categories.add(category);
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", count);
        info.addProperty("has_more", false);
        info.add("category_list", categories);
        return info;
    }

    private JsonObject solution(int id) {
        for (JsonElement e : server.seed.getAsJsonArray("solution_categories")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("solutions")) {
                if (s.getAsJsonObject().get("solution_id").getAsInt() == id) {
                    return s.getAsJsonObject();
                }
            }
        }
        throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "方案不存在");
    }

    /** The solution with the services on sale in its industries. */
    private Object solutionDetails(ReplacementServer.Request r) {
        JsonObject seed = solution(r.intParam("solution_id", 0));
        JsonObject o = solutionJson(seed);
        JsonArray services = new JsonArray();
        for (JsonElement industry : seed.getAsJsonArray("industry_ids")) {
            for (Catalog.Service s : server.catalog.search(null, industry.getAsInt(), null, null, null, null)) {
                services.add(server.catalog.serviceJson(s));
            }
        }
        o.remove("industry_ids");
        o.add("service_list", services);
        return o;
    }

    private Object solutionPage(ReplacementServer.Request r) {
        JsonObject s = solution(Integer.parseInt(r.path.substring("/m/solution/body/".length())));
        return html(s.get("title").getAsString(), s.get("description").getAsString());
    }

    private static ReplacementServer.RawReply html(String title, String body) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>";
        return new ReplacementServer.RawReply(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** An article as the app's FenjieInformation reads it. */
    public JsonObject newsJson(JsonObject n) {
        JsonObject o = n.deepCopy();
        o.remove("content");
        for (String key : new String[]{"thumb", "thumb2", "thumb3"}) {
            if (o.has(key)) {
                o.addProperty(key, server.url(o.get(key).getAsString()));
            }
        }
        o.addProperty("url", server.baseUrl() + "/m/news/details/" + o.get("uuid").getAsString());
        JsonObject share = new JsonObject();
        share.addProperty("title", o.get("title").getAsString());
        share.addProperty("desc", o.get("title").getAsString());
        share.addProperty("url", o.get("url").getAsString());
        share.addProperty("icon", o.get("thumb").getAsString());
        o.add("share", share);
        return o;
    }

    /** The articles of a category, newest first; a category marked "all" holds every article. */
    private synchronized List<JsonObject> newsOf(int categoryId) {
        boolean all = false;
        for (JsonElement c : server.seed.getAsJsonArray("news_categories")) {
            JsonObject category = c.getAsJsonObject();
            if (category.get("category_id").getAsInt() == categoryId) {
                all = category.has("all") && category.get("all").getAsBoolean();
            }
        }
        List<JsonObject> result = new ArrayList<>();
        for (int i = news.size() - 1; i >= 0; i--) {
            if (all || news.get(i).get("category_id").getAsInt() == categoryId) {
                result.add(news.get(i));
            }
        }
        return result;
    }

    private JsonObject newsPage(List<JsonObject> found, ReplacementServer.Request r) {
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject n : Catalog.page(found, r.intParam("page", 1), r.intParam("pagesize", 20))) {
            page.add(newsJson(n));
        }
        return list(page);
    }

    private Object newsIndex(ReplacementServer.Request r) {
        JsonArray categories = server.seed.getAsJsonArray("news_categories").deepCopy();
        JsonObject o = new JsonObject();
        o.add("category_list", categories);
        JsonArray first = newsPage(newsOf(categories.get(0).getAsJsonObject().get("category_id").getAsInt()), r)
                .getAsJsonArray("list");
        o.add("news_list", first);
        return o;
    }

    private Object newsSearch(ReplacementServer.Request r) {
        String keywords = r.required("keywords", "请输入搜索内容").trim();
        List<JsonObject> found = new ArrayList<>();
        synchronized (this) {
            for (int i = news.size() - 1; i >= 0; i--) {
                if (news.get(i).get("title").getAsString().contains(keywords)) {
                    found.add(news.get(i));
                }
            }
        }
        return newsPage(found, r);
    }

    public synchronized JsonObject article(int newsId) {
        for (JsonObject n : news) {
            if (n.get("news_id").getAsInt() == newsId) {
                return n;
            }
        }
        throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "资讯不存在");
    }

    /** The article page: reading it counts a view. */
    private Object newsPageHtml(ReplacementServer.Request r) {
        String uuid = r.path.substring("/m/news/details/".length());
        synchronized (this) {
            for (JsonObject n : news) {
                if (n.get("uuid").getAsString().equals(uuid)) {
                    n.addProperty("view_num", n.get("view_num").getAsInt() + 1);
                    return html(n.get("title").getAsString(), n.get("content").getAsString());
                }
            }
        }
        throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "资讯不存在");
    }

    private Object complainNews(ReplacementServer.Request r) {
        article(r.intParam("news_id", 0));
        String code = r.required("reason_code", "请选择举报原因");
        boolean known = false;
        for (JsonElement e : server.seed.getAsJsonArray("news_complain_reasons")) {
            known |= e.getAsJsonObject().get("code").getAsString().equals(code);
        }
        if (!known) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "举报原因不存在");
        }
        Complaint c = new Complaint();
        c.newsId = r.intParam("news_id", 0);
        c.reasonCode = code;
        Accounts.Account user = r.user();
        c.userId = user == null ? 0 : user.id;
        synchronized (this) {
            complaints.add(c);
        }
        return null;
    }

    /** The city of the client's address; one that can't be located is refused with 100070. */
    private Object regionByIp(ReplacementServer.Request r) {
        Integer regionId = ipRegions.get(r.clientAddress());
        if (regionId == null) {
            throw new ReplacementServer.Failure(100070, "无法获取您所在的城市");
        }
        return server.catalog.region(regionId);
    }

    /** Hot cities, then every city sorted by its first letter. */
    private Object regionSelector(ReplacementServer.Request r) {
        JsonArray hot = new JsonArray();
        List<JsonObject> cities = new ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("regions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("hot") && p.has("cities")) {
                hot.add(server.catalog.region(p.getAsJsonArray("cities").get(0).getAsJsonObject().get("region_id").getAsInt()));
            }
            if (p.has("cities")) {
                for (JsonElement c : p.getAsJsonArray("cities")) {
                    JsonObject city = server.catalog.region(c.getAsJsonObject().get("region_id").getAsInt());
                    if (c.getAsJsonObject().has("hot")) {
                        hot.add(city);
                    }
                    cities.add(city);
                }
            }
        }
        cities.sort((a, b) -> a.get("letter").getAsString().compareTo(b.get("letter").getAsString()));
        JsonObject o = new JsonObject();
        o.add("hot_list", hot);
        o.add("region_list", server.gson.toJsonTree(cities));
        return o;
    }

    private Object updateSelectedRegion(ReplacementServer.Request r) {
        Accounts.Account user = r.requireUser();
        JsonObject region = server.catalog.region(r.intParam("region_id", 0));
        if (region == null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "城市不存在");
        }
        user.extra.put("select_region", region);
        return null;
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject o : items) {
            array.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", array);
        return o;
    }
}
