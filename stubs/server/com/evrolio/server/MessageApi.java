// Part of the app's replacement REST server (ReplacementServer): chat accounts and notifications.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Chat accounts, customer service, the SMS reminder of an unread chat message, and the system and
 * promotion ("spread") notifications. A user's notifications are kept newest first in its extra
 * state under "notices_system" / "notices_spread", its unread counts under "unread_system" /
 * "unread_spread" (what Accounts.unread reads); other modules add one with notify().
 */
public class MessageApi {
    /** An SMS reminder to the same peer may be sent again after this many seconds. */
    static final long SMS_NOTICE_BLOCK = 24 * 3600;

    private final ReplacementServer server;

    MessageApi(ReplacementServer server) {
        this.server = server;
        for (JsonElement e : server.seed.getAsJsonArray("customer_service")) {
            JsonObject kefu = e.getAsJsonObject();
            server.imRelay.register(kefu.get("accid").getAsString(), UUID.randomUUID().toString());
        }
        server.route("POST", "/api/app/v1/im/get_token", r -> server.accounts.imJson(r.requireUser()));
        server.route("GET", "/app/v2/im/accid", this::accid);
        server.route("POST", "/api/app/v1/im/kefu_list", r -> kefuList());
        server.route("POST", "/api/app/v1/im/sms_notice_status", r -> smsNoticeState(r.requireUser(), r.required("to_accid", "to_accid?")));
        server.route("POST", "/api/app/v1/im/send_sms_notice", this::sendSmsNotice);
        server.route("POST", "/api/app/v1/message/initialize", r -> initialize(r.requireUser()));
        server.route("POST", "/api/app/v1/message/unread_stats", r -> unreadStats(r.requireUser()));
        server.route("POST", "/api/app/v1/message/system_message_list", r -> notices(r, "system"));
        server.route("POST", "/api/app/v1/message/spread_message_list", r -> notices(r, "spread"));
    }

    /**
     * Registers the user's chat account with the relay, with the name, face and tag the chat
     * screens show: {"shop_uuid"} for a seller with a shop, {"buyer": nickname} otherwise.
     */
    static void registerChatUser(ReplacementServer server, Accounts.Account a, String accid, String token) {
        server.imRelay.register(accid, token);
        Catalog.Shop shop = a.seller ? server.catalog.shops.get(a.shopId) : null;
        JsonObject tag = new JsonObject();
        if (shop != null) {
            tag.addProperty("shop_uuid", String.valueOf(shop.id));
        } else {
            tag.addProperty("buyer", a.nickname);
        }
        server.imRelay.putUserInfo(accid, a.nickname, server.url(a.face), tag.toString());
    }

    /** Adds a notification of a kind ("system" or "spread") for the user, unread. */
    public static synchronized void notify(Accounts.Account a, String kind, JsonObject notice) {
        JsonObject n = notice.deepCopy();
        if (!n.has("send_time")) {
            n.addProperty("send_time", System.currentTimeMillis() / 1000);
        }
        list(a, kind).add(0, n);
        a.extra.put("unread_" + kind, unread(a, kind) + 1);
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> list(Accounts.Account a, String kind) {
        Object l = a.extra.get("notices_" + kind);
        if (l == null) {
            a.extra.put("notices_" + kind, l = new ArrayList<JsonObject>());
        }
        return (List<JsonObject>) l;
    }

    private static int unread(Accounts.Account a, String kind) {
        Object n = a.extra.get("unread_" + kind);
        return n instanceof Integer ? (Integer) n : 0;
    }

    /** The account behind an accid ("u" + user id), or null. */
    private Accounts.Account byAccid(String accid) {
        return accid != null && accid.matches("u\\d+") ? server.accounts.byId(Integer.parseInt(accid.substring(1))) : null;
    }

    /** The chat account of a user, by user id or by the uuid of the user's shop (its id as text). */
    private Object accid(ReplacementServer.Request r) {
        Accounts.Account a = null;
        if (r.param("user_id") != null) {
            a = server.accounts.byId(r.intParam("user_id", 0));
        } else if (r.param("uuid") != null) {
            for (Catalog.Shop shop : server.catalog.shops.values()) {
                if (String.valueOf(shop.id).equals(r.param("uuid"))) {
                    a = server.accounts.byId(shop.sellerId);
                }
            }
        }
        if (a == null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "用户不存在");
        }
        JsonObject o = new JsonObject();
        o.add("accid", server.accounts.imJson(a).get("accid"));
        return o;
    }

    private JsonArray kefuList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("customer_service")) {
            JsonObject kefu = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("accid", kefu.get("accid"));
            o.add("nickname", kefu.get("name"));
            o.addProperty("face", server.url(kefu.get("avatar").getAsString()));
            o.addProperty("online", server.imRelay.isOnline(kefu.get("accid").getAsString()) ? "Online" : "Offline");
            server.imRelay.putUserInfo(kefu.get("accid").getAsString(), kefu.get("name").getAsString(), o.get("face").getAsString(), null);
            list.add(o);
        }
        return list;
    }

    /**
     * A reminder may go to a user (not customer service) who has not read my messages, once a
     * day per peer.
     */
    private JsonObject smsNoticeState(Accounts.Account me, String toAccid) {
        String myAccid = server.accounts.imJson(me).get("accid").getAsString();
        Object last = me.extra.get("sms_notice_" + toAccid);
        long wait = last == null ? 0 : Math.max(0, (Long) last + SMS_NOTICE_BLOCK - System.currentTimeMillis() / 1000);
        JsonObject o = new JsonObject();
        o.addProperty("send_able", byAccid(toAccid) != null && wait == 0 && server.imRelay.unread(toAccid, myAccid) > 0);
        o.addProperty("block_expire_in", wait);
        return o;
    }

    private Object sendSmsNotice(ReplacementServer.Request r) {
        Accounts.Account me = r.requireUser();
        String to = r.required("to_accid", "to_accid?");
        if (!smsNoticeState(me, to).get("send_able").getAsBoolean()) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "暂时不能发送短信提醒");
        }
        me.extra.put("sms_notice_" + to, System.currentTimeMillis() / 1000);
        System.out.println("sms notice to " + byAccid(to).mobile + ": " + me.nickname + " 给你发了消息，请登录查看");
        return new JsonObject();
    }

    private static synchronized JsonObject unreadStats(Accounts.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("system_num", unread(a, "system"));
        o.addProperty("spread_num", unread(a, "spread"));
        return o;
    }

    private static synchronized Object initialize(Accounts.Account a) {
        JsonObject latest = new JsonObject();
        for (String kind : new String[]{"system", "spread"}) {
            List<JsonObject> l = list(a, kind);
            if (!l.isEmpty()) {
                JsonObject n = new JsonObject();
                n.add("send_time", l.get(0).get("send_time"));
                n.add("title", l.get(0).get("title"));
                latest.add(kind, n);
            }
        }
        JsonObject o = new JsonObject();
        o.add("unread_stats", unreadStats(a));
        o.add("lastest_message", latest);
        return o;
    }

    /** One page of a kind, newest first; reading the first page marks the kind read. */
    private static synchronized Object notices(ReplacementServer.Request r, String kind) {
        Accounts.Account a = r.requireUser();
        int page = r.intParam("page", 1);
        JsonArray result = new JsonArray();
        for (JsonObject n : Catalog.page(list(a, kind), page, r.intParam("pagesize", 20))) {
            result.add(n.deepCopy());
        }
        if (page == 1) {
            a.extra.put("unread_" + kind, 0);
        }
        return result;
    }
}
