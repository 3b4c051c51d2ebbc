// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.event.model.NimOnlineStateEvent;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The one client behind every service: it logs in with the replacement server (system property
 * "evrolio.host", POST /nim/login), posts messages there (/nim/upload for attachment files, then
 * /nim/send), and while logged in polls /nim/poll every 500 ms for relayed messages, read receipts
 * and online states. Requests run on one worker thread, in order; callbacks and observers run on
 * the main thread. Messages are kept in memory, one instance per uuid.
 */
final class RelayClient implements AuthService, AuthServiceObserver, MixPushService, MsgService, MsgServiceObserve,
        UserService, UserServiceObserve, EventSubscribeService, EventSubscribeServiceObserver {
    static final long POLL_MS = 500;
    private static RelayClient instance;

    volatile String account;
    volatile StatusCode status = StatusCode.UNLOGIN;
    private volatile String host;
    private volatile String token;
    private volatile String chatting;
    private final Gson gson = new Gson();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(daemon("nim-worker"));
    private ScheduledExecutorService poller;
    private final Map<String, IMMessage> store = new ConcurrentHashMap<>();
    private final Map<String, NimUserInfo> users = new ConcurrentHashMap<>();
    /** peer -> time of the newest message its history gave: a relayed message not newer is not new */
    private final Map<String, Long> historyRead = new ConcurrentHashMap<>();
    /** subscribed publisher -> online as last reported */
    private final Map<String, Boolean> subscribed = new ConcurrentHashMap<>();
    private final Map<String, List<Observer>> observers = new ConcurrentHashMap<>();
    /** Bumped by logout: what a task of an earlier session finds or reports is not delivered. */
    private volatile int session;
    private final ThreadLocal<Integer> taskSession = new ThreadLocal<>();

    static synchronized RelayClient get() {
        if (instance == null) {
            instance = new RelayClient();
        }
        return instance;
    }

    private static ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    // ---- plumbing: futures, observers, HTTP ----

    /** A refused call: its code goes to RequestCallback.onFailed. */
    static final class Failed extends Exception {
        final int code;

        Failed(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Task<T> {
        T run() throws Exception;
    }

    static final class Call<T> implements InvocationFuture<T> {
        private RequestCallback<T> callback;
        private boolean done;
        private int code;
        private T result;
        private Throwable error;

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (done) {
                fire();
            }
        }

        synchronized void finish(int code, T result, Throwable error) {
            this.done = true;
            this.code = code;
            this.result = result;
            this.error = error;
            if (callback != null) {
                fire();
            }
        }

        private void fire() {
            final RequestCallback<T> cb = callback;
            final int c = code;
            final T r = result;
            final Throwable e = error;
            callback = null;
            onMain(() -> {
                if (e != null) {
                    cb.onException(e);
                } else if (c == ResponseCode.RES_SUCCESS) {
                    cb.onSuccess(r);
                } else {
                    cb.onFailed(c);
                }
            });
        }
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private <T> InvocationFuture<T> call(final Task<T> task) {
        final Call<T> call = new Call<>();
        final int s = session;
        worker.execute(() -> {
            taskSession.set(s);
            try {
                T result = task.run();
                if (s == session) {
                    call.finish(ResponseCode.RES_SUCCESS, result, null);
                } else {
                    call.finish(ResponseCode.RES_FORBIDDEN, null, null); // logged out meanwhile
                }
            } catch (Failed f) {
                call.finish(f.code, null, null);
            } catch (Throwable e) {
                call.finish(ResponseCode.RES_EXCEPTION, null, e);
            } finally {
                taskSession.remove();
            }
        });
        return call;
    }

    private void observe(String key, Observer observer, boolean register) {
        List<Observer> list = observers.get(key);
        if (list == null) {
            observers.put(key, list = new CopyOnWriteArrayList<>());
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    @SuppressWarnings("unchecked")
    private void emit(String key, final Object event) {
        final List<Observer> list = observers.get(key);
        final int s = taskSession.get() != null ? taskSession.get() : session;
        if (list != null && !list.isEmpty()) {
            onMain(() -> {
                for (Observer o : s == session ? list : new ArrayList<Observer>()) {
                    o.onEvent(event);
                }
            });
        }
    }

    private void setStatus(StatusCode code) {
        status = code;
        emit("status", code);
    }

    private void requireLogin() throws Failed {
        if (account == null) {
            throw new Failed(ResponseCode.RES_FORBIDDEN, "not logged in");
        }
    }

    /** POSTs {accid, token, ...fields} as JSON and returns the envelope's data. */
    private JsonElement post(String path, JsonObject body) throws Failed {
        return post(path, account, token, body);
    }

    private JsonElement post(String path, String accid, String tok, JsonObject body) throws Failed {
        if (body == null) {
            body = new JsonObject();
        }
        body.addProperty("accid", accid);
        body.addProperty("token", tok);
        return envelope(request(host + path, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8)));
    }

    private JsonElement envelope(byte[] answer) throws Failed {
        JsonObject e = gson.fromJson(new String(answer, StandardCharsets.UTF_8), JsonObject.class);
        if (e == null || !e.has("type") || !e.get("type").getAsBoolean()) {
            throw new Failed(e != null && e.has("code") ? e.get("code").getAsInt() : ResponseCode.RES_EUNKNOWN,
                    e != null && e.has("msg") ? e.get("msg").getAsString() : "bad answer");
        }
        return e.get("data");
    }

    /** GET when body is null, else POST; any transport error becomes RES_ETIMEOUT. */
    private static byte[] request(String url, String type, byte[] body) throws Failed {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = c.getResponseCode();
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; in != null && (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                if (code >= 400 && body == null) {
                    throw new Failed(code, "HTTP " + code);
                }
                return buf.toByteArray();
            }
        } catch (IOException e) {
            throw new Failed(ResponseCode.RES_ETIMEOUT, String.valueOf(e));
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static JsonArray array(List<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(s);
        }
        return a;
    }

    // ---- AuthService, AuthServiceObserver ----

    @Override
    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        stopPolling();
        setStatus(StatusCode.LOGINING);
        return call(() -> {
            String h = System.getProperty("evrolio.host");
            try {
                if (h == null || h.isEmpty()) {
                    throw new Failed(ResponseCode.RES_ETIMEOUT, "no evrolio.host");
                }
                host = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
                post("/nim/login", info.getAccount(), info.getToken(), null);
                if (taskSession.get() != session) {
                    throw new Failed(ResponseCode.RES_FORBIDDEN, "logged out meanwhile");
                }
            } catch (Failed f) {
                setStatus(f.code == ResponseCode.RES_EPASSWORD ? StatusCode.PWD_ERROR : StatusCode.NET_BROKEN);
                throw f;
            }
            if (!info.getAccount().equals(account)) {
                store.clear();
                users.clear();
                historyRead.clear();
                subscribed.clear();
            }
            account = info.getAccount();
            token = info.getToken();
            fetchUsers(Collections.singletonList(account)); // like NIM's login sync: my own info
            startPolling();
            setStatus(StatusCode.LOGINED);
            return info;
        });
    }

    @Override
    public void logout() {
        session++;
        stopPolling();
        final String a = account;
        final String t = token;
        account = null;
        token = null;
        chatting = null;
        if (a != null) {
            worker.execute(() -> {
                try {
                    post("/nim/logout", a, t, null);
                } catch (Failed ignored) {
                }
            });
        }
        setStatus(StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe("status", observer, register);
    }

    /** Keeps one poller: a second login (the app may log in twice at once) replaces the first. */
    private synchronized void startPolling() {
        stopPolling();
        poller = Executors.newSingleThreadScheduledExecutor(daemon("nim-poll"));
        poller.scheduleWithFixedDelay(this::poll, 0, POLL_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopPolling() {
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
    }

    /** One round: relayed messages, read receipts, online states of the subscribed accounts. */
    private void poll() {
        if (account == null) {
            return;
        }
        taskSession.set(session);
        JsonObject body = new JsonObject();
        body.add("subscribed", array(new ArrayList<>(subscribed.keySet())));
        JsonObject data;
        try {
            data = post("/nim/poll", body).getAsJsonObject();
        } catch (Failed f) {
            return;
        }
        List<IMMessage> received = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            // one the history already read (fetched with it, or older than its page) is not new
            IMMessage m = toMessage(e.getAsJsonObject());
            if (m.getTime() > historyRead.getOrDefault(m.getSessionId(), 0L)) {
                received.add(m);
            }
        }
        if (!received.isEmpty()) {
            emit("receive", received);
            for (IMMessage m : received) {
                if (m.getAttachment() instanceof ImageAttachment) {
                    downloadAttachment(m, true);
                }
            }
            if (chatting != null) {
                clearUnreadCount(chatting, SessionTypeEnum.P2P);
            } else {
                call(this::refreshRecent);
            }
        }
        List<MessageReceipt> receipts = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("receipts")) {
            MessageReceipt r = new MessageReceipt(str(e.getAsJsonObject(), "sessionId"), num(e.getAsJsonObject(), "time"));
            for (IMMessage m : store.values()) {
                if (m.getDirect() == MsgDirectionEnum.Out && r.getSessionId().equals(m.getSessionId()) && m.getTime() <= r.getTime()) {
                    m.setRemoteRead(true);
                }
            }
            receipts.add(r);
        }
        if (!receipts.isEmpty()) {
            emit("receipt", receipts);
        }
        Set<String> online = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray("online")) {
            online.add(e.getAsString());
        }
        reportOnline(online);
    }

    // ---- MixPushService ----

    @Override
    public InvocationFuture<Void> enable(boolean enable) {
        // enable ignores its argument and succeeds without contacting any server, whereas the
        // SDK's MixPushService.enable switches third-party push on or off.
        return call(() -> null);
    }

    // ---- MsgService ----

    /** Makes (or finds) the message a relayed JSON object stands for, as this account sees it. */
    private synchronized IMMessage toMessage(JsonObject j) {
        String uuid = str(j, "uuid");
        IMMessage m = store.get(uuid);
        if (m == null) {
            String from = str(j, "from");
            boolean out = from.equals(account);
            MsgTypeEnum type = MsgTypeEnum.valueOf(str(j, "type"));
            m = new IMMessage(uuid, out ? str(j, "to") : from, SessionTypeEnum.P2P, from, type,
                    out ? MsgDirectionEnum.Out : MsgDirectionEnum.In, MsgStatusEnum.success, num(j, "time"));
            m.setContent(str(j, "content"));
            if (j.has("ext") && j.get("ext").isJsonObject()) {
                m.setRemoteExtension(gson.<Map<String, Object>>fromJson(j.get("ext"), new TypeToken<Map<String, Object>>() { }.getType()));
            }
            JsonObject a = j.has("attach") && j.get("attach").isJsonObject() ? j.getAsJsonObject("attach") : null;
            if (a != null) {
                FileAttachment f;
                if (type == MsgTypeEnum.image) {
                    ImageAttachment i = new ImageAttachment();
                    i.setWidth((int) num(a, "w"));
                    i.setHeight((int) num(a, "h"));
                    f = i;
                } else if (type == MsgTypeEnum.video) {
                    VideoAttachment v = new VideoAttachment();
                    v.setWidth((int) num(a, "w"));
                    v.setHeight((int) num(a, "h"));
                    v.setDuration(num(a, "dur"));
                    f = v;
                } else if (type == MsgTypeEnum.audio) {
                    AudioAttachment au = new AudioAttachment();
                    au.setDuration(num(a, "dur"));
                    f = au;
                } else {
                    f = new FileAttachment();
                }
                f.setUrl(str(a, "url"));
                f.setDisplayName(str(a, "name"));
                f.setSize(num(a, "size"));
                m.setAttachment(f);
            }
            store.put(uuid, m);
        }
        if (j.has("read") && j.get("read").getAsBoolean()) {
            m.setRemoteRead(true);
        }
        return m;
    }

    @Override
    public InvocationFuture<Void> sendMessage(final IMMessage message, boolean resend) {
        // The resend flag is ignored here: a resent message is posted again under its uuid like a
        // first send, whereas in the SDK the flag marks a retry of a failed send.
        message.setStatus(MsgStatusEnum.sending);
        store.put(message.getUuid(), message);
        emit("msgStatus", message);
        return call(() -> {
            try {
                requireLogin();
                JsonObject j = new JsonObject();
                j.addProperty("uuid", message.getUuid());
                j.addProperty("to", message.getSessionId());
                j.addProperty("type", message.getMsgType().name());
                j.addProperty("content", message.getContent());
                if (message.getRemoteExtension() != null) {
                    j.add("ext", gson.toJsonTree(message.getRemoteExtension()));
                }
                if (message.getAttachment() instanceof FileAttachment) {
                    FileAttachment f = (FileAttachment) message.getAttachment();
                    if (f.getUrl() == null) {
                        message.setAttachStatus(AttachStatusEnum.transferring);
                        f.setUrl(upload(new File(f.getPath()), f.getDisplayName()));
                        message.setAttachStatus(AttachStatusEnum.transferred);
                    }
                    JsonObject a = new JsonObject();
                    a.addProperty("url", f.getUrl());
                    a.addProperty("name", f.getDisplayName());
                    a.addProperty("size", f.getSize());
                    if (f instanceof ImageAttachment) {
                        a.addProperty("w", ((ImageAttachment) f).getWidth());
                        a.addProperty("h", ((ImageAttachment) f).getHeight());
                    } else if (f instanceof VideoAttachment) {
                        a.addProperty("w", ((VideoAttachment) f).getWidth());
                        a.addProperty("h", ((VideoAttachment) f).getHeight());
                        a.addProperty("dur", ((VideoAttachment) f).getDuration());
                    } else if (f instanceof AudioAttachment) {
                        a.addProperty("dur", ((AudioAttachment) f).getDuration());
                    }
                    j.add("attach", a);
                }
                JsonObject body = new JsonObject();
                body.add("msg", j);
                message.setTime(num(post("/nim/send", body).getAsJsonObject(), "time"));
                message.setStatus(MsgStatusEnum.success);
            } catch (Exception e) {
                if (message.getAttachStatus() == AttachStatusEnum.transferring) {
                    message.setAttachStatus(AttachStatusEnum.fail);
                }
                message.setStatus(MsgStatusEnum.fail);
                emit("msgStatus", message);
                throw e;
            }
            emit("msgStatus", message);
            refreshRecent();
            return null;
        });
    }

    private String upload(File file, String name) throws Failed, IOException {
        String q = "?accid=" + URLEncoder.encode(account, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8")
                + "&name=" + URLEncoder.encode(name == null ? file.getName() : name, "UTF-8");
        byte[] bytes = Files.readAllBytes(file.toPath());
        return str(envelope(request(host + "/nim/upload" + q, "application/octet-stream", bytes)).getAsJsonObject(), "url");
    }

    @Override
    public void updateIMMessage(IMMessage message) {
        if (message.getUuid() != null && !message.getUuid().isEmpty()) {
            store.put(message.getUuid(), message);
        }
    }

    @Override
    public InvocationFuture<Void> downloadAttachment(final IMMessage message, final boolean thumb) {
        return call(() -> {
            if (!(message.getAttachment() instanceof FileAttachment)) {
                throw new Failed(ResponseCode.RES_EUNKNOWN, "no file");
            }
            FileAttachment f = (FileAttachment) message.getAttachment();
            boolean toThumb = thumb && f instanceof ImageAttachment;
            String have = toThumb ? ((ImageAttachment) f).getThumbPath() : f.getPath();
            if (have == null || !new File(have).exists()) {
                if (f.getUrl() == null) {
                    throw new Failed(ResponseCode.RES_EUNKNOWN, "not uploaded");
                }
                File dir = new File(System.getProperty("java.io.tmpdir"), "nim/" + account);
                String name = message.getUuid() + (toThumb ? "-thumb-" : "-")
                        + String.valueOf(f.getDisplayName()).replaceAll("[/\\\\]", "_");
                File target = !toThumb && have != null ? new File(have) : new File(dir, name);
                target.getAbsoluteFile().getParentFile().mkdirs();
                byte[] bytes = request(f.getUrl(), null, null);
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(bytes);
                }
                if (toThumb) {
                    ((ImageAttachment) f).setThumbPath(target.getPath());
                } else {
                    f.setPath(target.getPath());
                }
            }
            if (!toThumb) {
                message.setAttachStatus(AttachStatusEnum.transferred);
            }
            onMain(() -> emit("msgStatus", message)); // observers hear of it after the caller's callback
            return null;
        });
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chatting = account == null || account.isEmpty() ? null : account;
        if (chatting != null) {
            clearUnreadCount(chatting, sessionType);
        }
    }

    /** The server's recent contacts of this account; also reported to observeRecentContact. */
    private List<RecentContact> refreshRecent() throws Failed {
        requireLogin();
        List<RecentContact> list = new ArrayList<>();
        for (JsonElement e : post("/nim/recent", null).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            list.add(new RecentContact(str(o, "contactId"), SessionTypeEnum.P2P, str(o, "content"), num(o, "time"),
                    (int) num(o, "unread")));
        }
        if (!list.isEmpty()) {
            emit("recent", list);
        }
        return list;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return call(this::refreshRecent);
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(final IMMessage anchor, final QueryDirectionEnum direction,
                                                                final int limit, final boolean asc) {
        return call(() -> {
            requireLogin();
            JsonObject body = new JsonObject();
            body.addProperty("peer", anchor.getSessionId());
            body.addProperty("time", anchor.getTime());
            body.addProperty("dir", direction == QueryDirectionEnum.QUERY_NEW ? "new" : "old");
            body.addProperty("limit", limit);
            List<IMMessage> list = new ArrayList<>();
            for (JsonElement e : post("/nim/history", body).getAsJsonArray()) {
                IMMessage m = toMessage(e.getAsJsonObject());
                historyRead.merge(m.getSessionId(), m.getTime(), Math::max);
                if (m.getAttachment() instanceof ImageAttachment && ((ImageAttachment) m.getAttachment()).getThumbPath() == null) {
                    downloadAttachment(m, true); // thumbnails come with history, as with relayed messages
                }
                list.add(m);
            }
            if (!asc) {
                Collections.reverse(list);
            }
            return list;
        });
    }

    @Override
    public void clearUnreadCount(final String account, SessionTypeEnum sessionType) {
        // sessionType is ignored in this stub, which keeps only P2P sessions, so the peer's unread
        // count is cleared as a P2P session even for a team session, unlike the SDK, which also
        // handles team sessions.
        read(account, 0, false);
    }

    @Override
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        return read(sessionId, message.getTime(), true);
    }

    /** Marks the peer's messages read up to time (0: all); receipt also tells the peer. */
    private InvocationFuture<Void> read(final String peer, final long time, final boolean receipt) {
        return call(() -> {
            requireLogin();
            JsonObject body = new JsonObject();
            body.addProperty("peer", peer);
            body.addProperty("time", time);
            body.addProperty("receipt", receipt);
            post("/nim/read", body);
            refreshRecent();
            return null;
        });
    }

    @Override
    public void deleteChattingHistory(final IMMessage message) {
        store.remove(message.getUuid());
        JsonObject body = new JsonObject();
        body.addProperty("uuid", message.getUuid());
        delete(body, null);
    }

    @Override
    public void deleteRecentContact(RecentContact recent) {
        JsonObject body = new JsonObject();
        body.addProperty("peer", recent.getContactId());
        delete(body, recent);
    }

    @Override
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        JsonObject body = new JsonObject();
        body.addProperty("peer", account);
        delete(body, new RecentContact(account, sessionType, null, 0, 0));
    }

    private void delete(final JsonObject body, final RecentContact deleted) {
        call(() -> {
            requireLogin();
            post("/nim/delete", body);
            if (deleted != null) {
                emit("recentDeleted", deleted);
            }
            return null;
        });
    }

    // ---- MsgServiceObserve ----

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe("receive", observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe("msgStatus", observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        observe("receipt", observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe("recent", observer, register);
    }

    @Override
    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        observe("recentDeleted", observer, register);
    }

    // ---- UserService, UserServiceObserve ----

    @Override
    public NimUserInfo getUserInfo(String account) {
        return account == null ? null : users.get(account);
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(final List<String> accounts) {
        return call(() -> {
            requireLogin();
            return fetchUsers(accounts);
        });
    }

    private List<NimUserInfo> fetchUsers(List<String> accounts) throws Failed {
        JsonObject body = new JsonObject();
        body.add("accids", array(accounts));
        List<NimUserInfo> list = new ArrayList<>();
        for (JsonElement e : post("/nim/users", body).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            NimUserInfo u = new NimUserInfo(str(o, "account"), str(o, "name"), str(o, "avatar"), str(o, "ext"));
            users.put(u.getAccount(), u);
            list.add(u);
        }
        if (!list.isEmpty()) {
            emit("users", list);
        }
        return list;
    }

    @Override
    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        observe("users", observer, register);
    }

    // ---- EventSubscribeService, EventSubscribeServiceObserver (online state only) ----

    @Override
    public InvocationFuture<List<String>> subscribeEvent(final EventSubscribeRequest request) {
        return call(() -> {
            requireLogin();
            List<String> failed = new ArrayList<>();
            List<String> accepted = new ArrayList<>();
            for (String p : request.getPublishers()) {
                (request.getEventType() == NimOnlineStateEvent.EVENT_TYPE ? accepted : failed).add(p);
            }
            JsonObject body = new JsonObject();
            body.add("accids", array(accepted));
            Set<String> online = new HashSet<>();
            for (JsonElement e : post("/nim/online", body).getAsJsonArray()) {
                online.add(e.getAsString());
            }
            List<Event> events = new ArrayList<>();
            for (String p : accepted) {
                subscribed.put(p, online.contains(p));
                events.add(onlineEvent(p, online.contains(p)));
            }
            if (request.isSyncCurrentValue() && !events.isEmpty()) {
                emit("events", events);
            }
            return failed;
        });
    }

    /** Reports the subscribed accounts whose online state changed since the last report. */
    private void reportOnline(Set<String> online) {
        List<Event> events = new ArrayList<>();
        for (Map.Entry<String, Boolean> s : subscribed.entrySet()) {
            boolean on = online.contains(s.getKey());
            if (s.getValue() != on) {
                s.setValue(on);
                events.add(onlineEvent(s.getKey(), on));
            }
        }
        if (!events.isEmpty()) {
            emit("events", events);
        }
    }

    private static Event onlineEvent(String publisher, boolean on) {
        Map<Integer, String> configs = new HashMap<>();
        if (on) {
            configs.put(NimOnlineStateEvent.CLIENT_TYPE_AOS, null);
        }
        return new Event(NimOnlineStateEvent.EVENT_TYPE, publisher, configs);
    }

    @Override
    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        observe("events", observer, register);
    }
}
