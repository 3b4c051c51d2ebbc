// The chat relay that the NetEase NIM stand-in (stubs/sdk/com/netease/nimlib) talks to, in place of
// NetEase's servers: accounts and tokens (registered by the im module), messages stored per
// conversation and queued for their receiver, history, recent contacts with unread counts, read
// receipts, user info, online state, and attachment files (kept in the server's Files store).
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Routes (POST, JSON body holding accid and token, answered in the envelope; code 302 refuses an
 * accid/token pair not registered):
 * /nim/login, /nim/logout;
 * /nim/send {msg: {uuid, to, type, content, ext, attach: {url, name, size, w, h, dur}}} -> {uuid, time};
 * /nim/poll {subscribed: [accid]} -> {messages: [msg], receipts: [{sessionId, time}], online: [accid]};
 * /nim/history {peer, time, dir: old|new, limit} -> [msg] oldest first;
 * /nim/recent -> [{contactId, type, content, time, unread}] newest first (of the messages I have received);
 * /nim/read {peer, time (0: all), receipt} marks the peer's messages read (receipt: tells the peer);
 * /nim/delete {uuid} hides a message for me, {peer} drops the conversation from my recent contacts;
 * /nim/users {accids} -> [{account, name, avatar, ext}]; /nim/online {accids} -> [accid online];
 * /nim/upload?accid=&token=&name= with the file's bytes as body -> {url} (served under /files/nim/).
 * A message as a viewer gets it also holds from, time, and read (the peer's receipt covers it).
 */
public class ImRelay {
    /** An account that polled within this many ms counts as online. */
    static final long ONLINE_MS = 5000;
    static final int ERROR_REFUSED = 302;

    private final ReplacementServer server;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    /** conversation key (the two accids, sorted) -> its messages in time order */
    private final Map<String, List<JsonObject>> conversations = new HashMap<>();
    private final Map<String, List<JsonObject>> inbox = new HashMap<>();
    /** receiver -> (reader -> time) receipts not yet polled */
    private final Map<String, Map<String, Long>> receiptsDue = new HashMap<>();
    /** "me|peer" -> time up to which I have read the peer's messages / sent a receipt to it */
    private final Map<String, Long> readUpTo = new HashMap<>();
    private final Map<String, Long> receiptUpTo = new HashMap<>();
    /** "me|peer" -> time I dropped the conversation from my recent contacts */
    private final Map<String, Long> droppedAt = new HashMap<>();
    private final Map<String, Set<String>> hidden = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();

    public ImRelay(ReplacementServer server) {
        this.server = server;
        server.route("POST", "/nim/login", r -> seen(me(r), true));
        server.route("POST", "/nim/logout", r -> seen(me(r), false));
        server.route("POST", "/nim/send", r -> send(me(r), r.json.getAsJsonObject("msg"), System.currentTimeMillis()));
        server.route("POST", "/nim/poll", this::poll);
        server.route("POST", "/nim/history", this::history);
        server.route("POST", "/nim/recent", r -> recent(me(r)));
        server.route("POST", "/nim/read", r -> {
            read(me(r), r.required("peer", "peer?"), (long) r.doubleParam("time", 0), "true".equals(r.param("receipt")));
            return null;
        });
        server.route("POST", "/nim/delete", this::delete);
        server.route("POST", "/nim/users", this::users);
        server.route("POST", "/nim/online", r -> {
            me(r);
            return online(strings(r.json.getAsJsonArray("accids")));
        });
        server.route("POST", "/nim/upload", r -> {
            me(r);
            String path = filePath(r.param("name") == null ? "file" : r.param("name"));
            server.files.put(path, r.body, null);
            JsonObject o = new JsonObject();
            o.addProperty("url", server.url(path));
            return o;
        });
    }

    /** The im module registers each chat account it hands out; only these can log in. */
    public synchronized void register(String accid, String token) {
        tokens.put(accid, token);
    }

    /** Name and avatar (a URL) of an accid, as the chat screens show them; keeps its extension. */
    public synchronized void putUserInfo(String accid, String name, String avatar) {
        JsonObject old = users.get(accid);
        putUserInfo(accid, name, avatar, old == null ? null : str(old, "ext"));
    }

    /** The same, with the extension text (the app reads JSON there: shop_uuid and a user tag). */
    public synchronized void putUserInfo(String accid, String name, String avatar, String extension) {
        JsonObject u = new JsonObject();
        u.addProperty("account", accid);
        u.addProperty("name", name);
        u.addProperty("avatar", avatar);
        u.addProperty("ext", extension);
        users.put(accid, u);
    }

    /** Sends a text from one registered accid to another, as its client would (tests, seeding). */
    public synchronized JsonObject sendText(String from, String to, String text) {
        return sendText(from, to, text, System.currentTimeMillis());
    }

    /** The same, sent at an earlier time (seeding a conversation's history, oldest first). */
    public synchronized JsonObject sendText(String from, String to, String text, long time) {
        JsonObject m = new JsonObject();
        m.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
        m.addProperty("to", to);
        m.addProperty("type", "text");
        m.addProperty("content", text);
        return send(from, m, time);
    }

    /**
     * Sends a file message ("image", "audio", "video" or "file") from one registered accid to
     * another, as its client would: the bytes are stored first (tests, seeding). dur in ms.
     */
    public synchronized JsonObject sendFile(String from, String to, String type, String name, byte[] bytes, long dur) {
        String path = filePath(name);
        server.files.put(path, bytes, null);
        JsonObject a = new JsonObject();
        a.addProperty("url", server.url(path));
        a.addProperty("name", name);
        a.addProperty("size", bytes.length);
        a.addProperty("dur", dur);
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            a.addProperty("w", image == null ? 0 : image.getWidth());
            a.addProperty("h", image == null ? 0 : image.getHeight());
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
        JsonObject m = new JsonObject();
        m.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
        m.addProperty("to", to);
        m.addProperty("type", type);
        m.add("attach", a);
        return send(from, m, System.currentTimeMillis());
    }

    /** Where an attachment is kept: its name encoded as a URL path segment, as requests carry it. */
    private static String filePath(String name) {
        try {
            return "/files/nim/" + UUID.randomUUID().toString().replace("-", "") + "/"
                    + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The conversation of two accids, oldest first, as a copy. */
    public synchronized List<JsonObject> messages(String a, String b) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : conversation(a, b)) {
            list.add(m.deepCopy());
        }
        return list;
    }

    /** Whether the accid polled within ONLINE_MS. */
    public synchronized boolean isOnline(String accid) {
        return System.currentTimeMillis() - get(lastSeen, accid, 0L) <= ONLINE_MS;
    }

    /** How many of the peer's messages the reader has not read. */
    public synchronized int unread(String reader, String peer) {
        int n = 0;
        for (JsonObject m : conversation(reader, peer)) {
            if (peer.equals(str(m, "from")) && m.get("time").getAsLong() > get(readUpTo, reader + "|" + peer, 0L)) {
                n++;
            }
        }
        return n;
    }

    private synchronized String me(ReplacementServer.Request r) {
        String accid = r.param("accid");
        String token = r.param("token");
        if (accid == null || token == null || !token.equals(tokens.get(accid))) {
            throw new ReplacementServer.Failure(ERROR_REFUSED, "chat account refused");
        }
        return accid;
    }

    private synchronized Object seen(String accid, boolean online) {
        if (online) {
            lastSeen.put(accid, System.currentTimeMillis());
        } else {
            lastSeen.remove(accid);
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) {
            list.add(a.get(i).getAsString());
        }
        return list;
    }

    private List<JsonObject> conversation(String a, String b) {
        String key = a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
        List<JsonObject> list = conversations.get(key);
        if (list == null) {
            conversations.put(key, list = new ArrayList<>());
        }
        return list;
    }

    private static <V> V get(Map<String, V> map, String key, V otherwise) {
        V v = map.get(key);
        return v == null ? otherwise : v;
    }

    private static String peerOf(JsonObject m, String me) {
        return me.equals(str(m, "from")) ? str(m, "to") : str(m, "from");
    }

    /** The message as the viewer sees it: with read set on its own messages the peer has read. */
    private JsonObject view(JsonObject m, String viewer) {
        JsonObject v = m.deepCopy();
        v.addProperty("read", viewer.equals(str(m, "from"))
                && get(receiptUpTo, str(m, "to") + "|" + viewer, 0L) >= m.get("time").getAsLong());
        return v;
    }

    private synchronized JsonObject send(String from, JsonObject msg, long now) {
        String to = msg == null ? null : str(msg, "to");
        String type = msg == null ? null : str(msg, "type");
        if (to == null || to.isEmpty() || str(msg, "uuid") == null
                || !Arrays.asList("text", "image", "audio", "video", "file").contains(type)) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "bad message");
        }
        List<JsonObject> conv = conversation(from, to);
        JsonObject m = null;
        for (JsonObject old : conv) {
            if (old.get("uuid").equals(msg.get("uuid"))) {
                m = old; // sent again after a lost answer: kept once
            }
        }
        if (m == null) {
            m = msg.deepCopy();
            long last = conv.isEmpty() ? 0 : conv.get(conv.size() - 1).get("time").getAsLong();
            m.addProperty("from", from);
            m.addProperty("time", Math.max(now, last + 1));
            conv.add(m);
            List<JsonObject> queue = inbox.get(to);
            if (queue == null) {
                inbox.put(to, queue = new ArrayList<>());
            }
            queue.add(m);
        }
        JsonObject o = new JsonObject();
        o.add("uuid", m.get("uuid"));
        o.add("time", m.get("time"));
        return o;
    }

    private synchronized Object poll(ReplacementServer.Request r) {
        String me = me(r);
        lastSeen.put(me, System.currentTimeMillis());
        JsonArray messages = new JsonArray();
        List<JsonObject> queue = inbox.remove(me);
        for (int i = 0; queue != null && i < queue.size(); i++) {
            messages.add(view(queue.get(i), me));
        }
        JsonArray receipts = new JsonArray();
        Map<String, Long> due = receiptsDue.remove(me);
        if (due != null) {
            for (Map.Entry<String, Long> e : due.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("sessionId", e.getKey());
                o.addProperty("time", e.getValue());
                receipts.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("messages", messages);
        o.add("receipts", receipts);
        o.add("online", online(r.json == null ? null : strings(r.json.getAsJsonArray("subscribed"))));
        return o;
    }

    private synchronized JsonArray online(List<String> accids) {
        JsonArray a = new JsonArray();
        for (int i = 0; accids != null && i < accids.size(); i++) {
            if (isOnline(accids.get(i))) {
                a.add(accids.get(i));
            }
        }
        return a;
    }

    private synchronized Object history(ReplacementServer.Request r) {
        String me = me(r);
        String peer = r.required("peer", "peer?");
        long time = (long) r.doubleParam("time", 0);
        boolean older = !"new".equals(r.param("dir"));
        int limit = Math.max(1, r.intParam("limit", 20));
        Set<String> mine = get(hidden, me, new HashSet<String>());
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : conversation(me, peer)) {
            long t = m.get("time").getAsLong();
            if ((older ? t < time : t > time) && !mine.contains(str(m, "uuid"))) {
                found.add(m);
            }
        }
        List<JsonObject> page = older ? found.subList(Math.max(0, found.size() - limit), found.size())
                : found.subList(0, Math.min(limit, found.size()));
        JsonArray a = new JsonArray();
        for (JsonObject m : page) {
            a.add(view(m, me));
        }
        return a;
    }

    /** My recent contacts, newest first (as /nim/recent answers). */
    public synchronized JsonArray recent(String me) {
        Set<String> mine = get(hidden, me, new HashSet<String>());
        List<JsonObject> undelivered = get(inbox, me, new ArrayList<JsonObject>());
        List<JsonObject> list = new ArrayList<>();
        for (List<JsonObject> conv : conversations.values()) {
            if (conv.isEmpty() || !(me.equals(str(conv.get(0), "from")) || me.equals(str(conv.get(0), "to")))) {
                continue;
            }
            String peer = peerOf(conv.get(0), me);
            long read = get(readUpTo, me + "|" + peer, 0L);
            long dropped = get(droppedAt, me + "|" + peer, -1L);
            JsonObject last = null;
            int unread = 0;
            for (JsonObject m : conv) {
                if (mine.contains(str(m, "uuid")) || undelivered.stream().anyMatch(u -> u == m)) {
                    continue; // what my client has not received yet is not in its recent contacts
                }
                last = m;
                if (peer.equals(str(m, "from")) && m.get("time").getAsLong() > read) {
                    unread++;
                }
            }
            if (last == null || last.get("time").getAsLong() <= dropped) {
                continue;
            }
            String type = str(last, "type");
            JsonObject c = new JsonObject();
            c.addProperty("contactId", peer);
            c.addProperty("type", type);
            c.addProperty("content", "text".equals(type) ? str(last, "content") : "image".equals(type) ? "[图片]"
                    : "audio".equals(type) ? "[语音]" : "video".equals(type) ? "[视频]" : "[文件]");
            c.add("time", last.get("time"));
            c.addProperty("unread", unread);
            list.add(c);
        }
        list.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        JsonArray a = new JsonArray();
        for (JsonObject c : list) {
            a.add(c);
        }
        return a;
    }

    /** I (me) read the peer's messages up to time (0: all); receipt tells the peer. */
    public synchronized void read(String me, String peer, long time, boolean receipt) {
        List<JsonObject> conv = conversation(me, peer);
        long upTo = time > 0 ? time : conv.isEmpty() ? 0 : conv.get(conv.size() - 1).get("time").getAsLong();
        String key = me + "|" + peer;
        readUpTo.put(key, Math.max(upTo, get(readUpTo, key, 0L)));
        if (receipt && upTo > get(receiptUpTo, key, 0L)) {
            receiptUpTo.put(key, upTo);
            Map<String, Long> due = receiptsDue.get(peer);
            if (due == null) {
                receiptsDue.put(peer, due = new LinkedHashMap<>());
            }
            due.put(me, upTo);
        }
    }

    private synchronized Object delete(ReplacementServer.Request r) {
        String me = me(r);
        if (r.param("uuid") != null) {
            Set<String> mine = hidden.get(me);
            if (mine == null) {
                hidden.put(me, mine = new HashSet<>());
            }
            mine.add(r.param("uuid"));
        } else {
            String peer = r.required("peer", "peer?");
            List<JsonObject> conv = conversation(me, peer);
            droppedAt.put(me + "|" + peer, conv.isEmpty() ? 0 : conv.get(conv.size() - 1).get("time").getAsLong());
        }
        return null;
    }

    private synchronized Object users(ReplacementServer.Request r) {
        me(r);
        JsonArray a = new JsonArray();
        for (String accid : strings(r.json.getAsJsonArray("accids"))) {
            if (users.containsKey(accid)) {
                a.add(users.get(accid).deepCopy());
            }
        }
        return a;
    }
}
