// Part of the app's replacement REST server (ReplacementServer): the order and payment endpoints.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders and payment. An order moves waitPay → (paid) waitReceive → (seller accepts) waitDeliver →
 * (seller finishes) waitConfirm → (buyer confirms with an SMS code; the seller is credited less the
 * trade charge) waitRate → (both sides rated) finish; waitPay and waitReceive may end in cancel, and
 * deadlines missed end in systemClose (or, waiting for confirmation, in an automatic confirmation).
 * While waitRate, each side sees "finish" once it has rated. Billing never succeeds here: an order
 * gets paid only through {@link #paid}, what the provider's notice would do, which only tests call.
 */
public class OrderApi {
    /** A refused order action: the app shows the message. */
    public static final int ERROR_REFUSED = 100070;
    /** Seconds to pay, to accept, and to confirm before the order closes or confirms itself. */
    public static final long PAY_TIME = 24 * 3600;
    public static final long RECEIVE_TIME = 24 * 3600;
    public static final long CONFIRM_TIME = 7 * 24 * 3600;
    /** Reasons each side may give (CancelOrderActivity); "other" needs a note. */
    private static final List<String> BUYER_REASONS = Arrays.asList("chooseWrong", "serviceLongTime", "noNeed", "expensive", "other");
    private static final List<String> REFUSE_REASONS = Arrays.asList("makeshift", "unableToComplete", "rich", "other");
    private static final List<String> CLOSE_REASONS = Arrays.asList("busy", "inconformity", "other");

    public static class Order {
        public long no;
        public int id;
        public int buyerId;
        public int sellerId;
        public int shopId;
        public int serviceId;
        public String title;
        public String slogan;
        public String thumb;
        public double price;
        public int num;
        public double amount;
        public double originalAmount;
        public String contact;
        public String phone;
        public String note;
        public String state = "waitPay";
        public String stateReason = "";
        /** Set by the refund module; "notApplied" while there is none. */
        public String refundState = "notApplied";
        public long refundNo;
        public String paymentCode;
        public boolean paid;
        public long orderTime;
        public long payTime;
        public long receiveTime;
        public long deliverTime;
        public long closeTime;
        public String cancelReason;
        public String cancelNote;
        public String priceNote;
        public Catalog.Rate buyerRate;
        public Catalog.Rate sellerRate;
    }

    private final ReplacementServer server;
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    private long nextNo = 8000000001L;

    OrderApi(ReplacementServer server) {
        this.server = server;
        server.route("POST", "/api/app/v1/order/checkout", this::checkout);
        server.route("POST", "/api/app/v1/order/pay", this::pay);
        server.route("GET", "/app/v2/app/payment/pay_result", this::payResult);
        server.route("POST", "/api/app/v1/order/bought_list", r -> list(r, true));
        server.route("POST", "/api/app/v1/order/sold_list", r -> list(r, false));
        server.route("POST", "/api/app/v1/order/details", r -> {
            Accounts.Account user = r.requireUser();
            return orderJson(order(r, user), user);
        });
        server.route("POST", "/api/app/v1/order/receive", r -> step(r, false, "waitDeliver"));
        server.route("POST", "/api/app/v1/order/deliver", r -> step(r, false, "waitConfirm"));
        server.route("POST", "/api/app/v1/order/confirm", this::confirm);
        server.route("POST", "/api/app/v1/order/cancel_by_buyer", r -> cancel(r, true, BUYER_REASONS, "waitPay", "waitReceive"));
        server.route("POST", "/api/app/v1/order/refuse_by_seller", r -> cancel(r, false, REFUSE_REASONS, "waitReceive"));
        server.route("POST", "/api/app/v1/order/cancel_by_seller", r -> cancel(r, false, CLOSE_REASONS, "waitPay"));
        server.route("POST", "/api/app/v1/order/change_amount", this::changeAmount);
        server.route("POST", "/api/app/v1/order/rate", this::rate);
        server.route("POST", "/api/app/v1/order/rate_details", this::rateDetails);
        server.route("GET", "/app/v2/seller/service/trade_charge", this::tradeCharge);
    }

    private static ReplacementServer.Failure refused(String msg) {
        return new ReplacementServer.Failure(ERROR_REFUSED, msg);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** What the payment provider's notice of a paid order does; billing never pays, so only tests call it. */
    public synchronized void paid(long orderNo) {
        Order o = orders.get(orderNo);
        if (o != null && "waitPay".equals(expire(o).state)) {
            o.paid = true;
            o.paymentCode = o.paymentCode == null ? "alipay" : o.paymentCode;
            o.payTime = now();
            o.state = "waitReceive";
            notice(o.sellerId, "新订单", "买家已付款，请及时接单：" + o.title, o);
        }
    }

    /** The state the user sees: while waitRate, a side that has rated sees the order finished. */
    private static String stateFor(Order o, boolean buyer) {
        if ("waitRate".equals(o.state) && (buyer ? o.buyerRate : o.sellerRate) != null) {
            return "finish";
        }
        return o.state;
    }

    /** Whether an order in this state shows on a tab of the bought (buyer) or sold list. */
    private static boolean inTab(String tab, String state, boolean buyer) {
        switch (tab == null ? "all" : tab) {
            case "all":
                return true;
            case "inProcess":
                return "waitDeliver".equals(state) || "waitConfirm".equals(state) || buyer && "waitReceive".equals(state);
            case "finish":
                return "finish".equals(state) || !buyer && "waitRate".equals(state);
            case "cancel":
                return "cancel".equals(state) || "systemClose".equals(state);
            default:
                return tab.equals(state);
        }
    }

    /** The user's orders on one side, newest first, in a tab. */
    private synchronized List<Order> ordersOf(Accounts.Account user, boolean buyer, String tab) {
        List<Order> found = new ArrayList<>();
        for (Order o : orders.values()) {
            if ((buyer ? o.buyerId : o.sellerId) == user.id && inTab(tab, stateFor(expire(o), buyer), buyer)) {
                found.add(0, o);
            }
        }
        return found;
    }

    /** The user-centre counts of one side ("bought" or "sold"), by tab. */
    public JsonObject counts(Accounts.Account user, String side) {
        JsonObject counts = new JsonObject();
        for (String tab : new String[]{"waitPay", "waitReceive", "inProcess", "finish", "waitRate"}) {
            counts.addProperty(tab, ordersOf(user, "bought".equals(side), tab).size());
        }
        return counts;
    }

    /** Deadlines missed: an unpaid or unaccepted order closes, an undelivered confirmation confirms itself. */
    private Order expire(Order o) {
        long now = now();
        if ("waitPay".equals(o.state) && now >= o.orderTime + PAY_TIME) {
            close(o, "超时未付款，订单已关闭");
        } else if ("waitReceive".equals(o.state) && now >= o.payTime + RECEIVE_TIME) {
            close(o, "卖家超时未接单，订单已关闭");
        } else if ("waitConfirm".equals(o.state) && !"applied".equals(o.refundState) && now >= o.deliverTime + CONFIRM_TIME) {
            complete(o);
        }
        return o;
    }

    private static void close(Order o, String reason) {
        o.state = "systemClose";
        o.stateReason = reason;
        o.closeTime = now();
    }

    /** The buyer confirmed: the seller gets the amount less the trade charge of the service's industry. */
    void complete(Order o) {
        o.state = "waitRate";
        Catalog.Service s = server.catalog.services.get(o.serviceId);
        if (s != null) {
            s.finishOrderNum++;
        }
        double amount = cents(o.amount * (1 - chargePercent(s == null ? 0 : s.industryId) / 100));
        server.wallet.credit(server.accounts.byId(o.sellerId), amount, o.no, o.title);
        notice(o.sellerId, "订单已完成", "买家已确认完成，" + amount + "元已转入钱包：" + o.title, o);
    }

    /** The trade charge of an industry in percent (the seed's trade_charge_ratio, as the app shows it). */
    private double chargePercent(int industryId) {
        JsonObject industry = server.catalog.industry(industryId);
        return industry != null && industry.has("trade_charge_ratio") ? industry.get("trade_charge_ratio").getAsDouble() : 0;
    }

    /** A system notification that opens the order. */
    private void notice(int userId, String title, String content, Order o) {
        JsonObject paras = new JsonObject();
        paras.addProperty("order_no", o.no);
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("open_type", "app");
        n.addProperty("open_uri", "order_details");
        n.add("open_paras", paras);
        MessageApi.notify(server.accounts.byId(userId), "system", n);
    }

    /** The order of the request that the user is buyer or seller of. */
    private Order order(ReplacementServer.Request r, Accounts.Account user) {
        Order o = orders.get((long) r.doubleParam("order_no", 0));
        if (o == null || o.buyerId != user.id && o.sellerId != user.id) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "订单不存在");
        }
        return expire(o);
    }

    /** The order of the request, of which the user must be the buyer (or the seller), in one of the states. */
    private Order order(ReplacementServer.Request r, Accounts.Account user, boolean buyer, String... states) {
        Order o = order(r, user);
        if ((buyer ? o.buyerId : o.sellerId) != user.id) {
            throw refused(buyer ? "只有买家可以操作" : "只有卖家可以操作");
        }
        if (!Arrays.asList(states).contains(o.state)) {
            throw refused("订单状态已改变，请刷新");
        }
        return o;
    }

    private synchronized Object checkout(ReplacementServer.Request r) {
        Accounts.Account buyer = r.requireUser();
        Catalog.Service s = server.catalog.services.get(r.intParam("service_id", 0));
        if (s == null || !"onSale".equals(s.state)) {
            throw refused("该服务已下架");
        }
        Catalog.Shop shop = server.catalog.shops.get(s.shopId);
        if (shop.sellerId == buyer.id) {
            throw refused("不能购买自己的服务");
        }
        int num = r.intParam("order_num", 1);
        if (num < 1 || num > 99 || s.price * num > 99999.99) {
            throw refused("购买数量超出范围");
        }
        String contact = r.required("contact", "请填写联系人").trim();
        String phone = r.required("contact_phone", "请填写联系电话").trim();
        if (!phone.matches("1\\d{10}")) {
            throw refused("请填写正确的手机号码");
        }
        Order o = new Order();
        o.no = nextNo++;
        o.id = orders.size() + 1;
        o.buyerId = buyer.id;
        o.sellerId = shop.sellerId;
        o.shopId = shop.id;
        o.serviceId = s.id;
        o.title = s.title;
        o.slogan = s.slogan;
        o.thumb = s.thumb;
        o.price = s.price;
        o.num = num;
        o.amount = cents(s.price * num);
        o.originalAmount = o.amount;
        o.contact = contact;
        o.phone = phone;
        o.note = r.required("note", "请填写你的需求").trim();
        o.orderTime = now();
        orders.put(o.no, o);
        JsonObject result = new JsonObject();
        result.addProperty("order_no", o.no);
        result.addProperty("order_amount", o.amount);
        return result;
    }

    /** Starts paying an unpaid order: the parameters the app hands to Alipay or WeChat. */
    private synchronized Object pay(ReplacementServer.Request r) {
        Order o = order(r, r.requireUser(), true, "waitPay");
        String code = server.wallet.payment(r.required("payment_code", "请选择支付方式")).get("code").getAsString();
        o.paymentCode = code;
        JsonObject result = new JsonObject();
        result.addProperty("order_no", o.no);
        result.addProperty("order_amount", o.amount);
        result.add("payment_paras", WalletApi.payParas(code, String.valueOf(o.no), o.amount, o.title));
        return result;
    }

    /** Whether the provider has told of the payment: success once paid, otherwise fail. */
    private synchronized Object payResult(ReplacementServer.Request r) {
        if (!"order".equals(r.param("order_type"))) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "交易不存在");
        }
        Order o = order(r, r.requireUser());
        JsonObject result = new JsonObject();
        result.addProperty("trade_status", o.paid ? "success" : "fail");
        result.addProperty("trade_msg", o.paid ? "支付成功" : "未收到付款");
        return result;
    }

    private Object list(ReplacementServer.Request r, boolean buyer) {
        Accounts.Account user = r.requireUser();
        JsonArray list = new JsonArray();
        for (Order o : Catalog.page(ordersOf(user, buyer, r.param("state")), r.intParam("page", 1), r.intParam("pagesize", 20))) {
            list.add(orderJson(o, user));
        }
        return list;
    }

    /** The seller accepts (waitReceive → waitDeliver) or finishes (waitDeliver → waitConfirm). */
    private synchronized Object step(ReplacementServer.Request r, boolean buyer, String to) {
        String from = "waitDeliver".equals(to) ? "waitReceive" : "waitDeliver";
        Order o = order(r, r.requireUser(), buyer, from);
        o.state = to;
        if ("waitDeliver".equals(to)) {
            o.receiveTime = now();
            notice(o.buyerId, "卖家已接单", "卖家已接单，服务进行中：" + o.title, o);
        } else {
            o.deliverTime = now();
            notice(o.buyerId, "卖家已完成服务", "请确认服务完成：" + o.title, o);
        }
        return new JsonObject();
    }

    private synchronized Object confirm(ReplacementServer.Request r) {
        Accounts.Account buyer = r.requireUser();
        Order o = order(r, buyer, true, "waitConfirm");
        server.accounts.checkSmsCode(buyer.mobile, "confirmOrder", r.param("smscode"));
        server.refunds.orderConfirmed(o);
        complete(o);
        return new JsonObject();
    }

    /** Buyer cancels, seller refuses or closes, with a listed reason or "other" and a note. */
    private synchronized Object cancel(ReplacementServer.Request r, boolean buyer, List<String> reasons, String... states) {
        Accounts.Account user = r.requireUser();
        Order o = order(r, user, buyer, states);
        String reason = r.required("reason", "请选择个原因吧");
        String note = r.param("note") == null ? "" : r.param("note").trim();
        if (!reasons.contains(reason) || "other".equals(reason) && note.isEmpty()) {
            throw refused("请选择个原因吧");
        }
        o.state = "cancel";
        o.cancelReason = reason;
        o.cancelNote = note;
        o.closeTime = now();
        notice(buyer ? o.sellerId : o.buyerId, "订单已取消", (buyer ? "买家" : "卖家") + "取消了订单：" + o.title, o);
        return new JsonObject();
    }

    private synchronized Object changeAmount(ReplacementServer.Request r) {
        Order o = order(r, r.requireUser(), false, "waitPay");
        double amount = cents(r.doubleParam("amount", 0));
        if (amount <= 0 || amount > 99999.99) {
            throw refused("价格超出范围");
        }
        if (amount == o.amount) {
            throw refused("现价不能与原价相同");
        }
        o.amount = amount;
        o.priceNote = r.param("note") == null ? "" : r.param("note");
        notice(o.buyerId, "卖家修改了价格", "订单价格改为" + amount + "元：" + o.title, o);
        return new JsonObject();
    }

    private static int stars(ReplacementServer.Request r, String name, String message) {
        int stars = r.intParam(name, 0);
        if (stars < 1 || stars > 5) {
            throw refused(message);
        }
        return stars;
    }

    /** The buyer rates the service (a rating of the catalog), the seller rates the buyer. */
    private synchronized Object rate(ReplacementServer.Request r) {
        Accounts.Account user = r.requireUser();
        Order o = order(r, user);
        boolean buyer = o.buyerId == user.id;
        if (!"waitRate".equals(o.state) || (buyer ? o.buyerRate : o.sellerRate) != null) {
            throw refused("该订单不能评价");
        }
        Catalog.Service s = server.catalog.services.get(o.serviceId);
        String comment = r.param("comment") == null ? "" : r.param("comment").trim();
        Catalog.Rate rate;
        if (buyer) {
            int consistency = stars(r, "consistency", "请评价服务是否与描述一致");
            int efficiency = stars(r, "efficiency", "请评价执行效率");
            List<String> photos = new ArrayList<>();
            if (r.param("photo_list") != null && !r.param("photo_list").isEmpty()) {
                for (JsonElement e : new JsonParser().parse(r.param("photo_list")).getAsJsonArray()) {
                    photos.add(e.getAsString());
                }
            }
            if (photos.size() > 9) {
                throw refused("最多上传9张图片");
            }
            rate = server.catalog.addRate(s, o.buyerId, comment);
            rate.consistency = consistency;
            rate.efficiency = efficiency;
            rate.anonymous = r.intParam("anonymous", 0) == 1 ? 1 : 0;
            rate.photos = photos;
            List<Catalog.Rate> all = server.catalog.ratesOf(s.id, 0);
            s.rateScore = (Catalog.mean(all, true) + Catalog.mean(all, false)) / 2;
            o.buyerRate = rate;
        } else {
            int score = stars(r, "score", "请对买家进行评分");
            rate = server.catalog.addRate(s, o.buyerId, comment);
            rate.byBuyer = false;
            rate.consistency = score;
            rate.efficiency = score;
            o.sellerRate = rate;
        }
        if (o.buyerRate != null && o.sellerRate != null) {
            o.state = "finish";
        }
        return new JsonObject();
    }

    /**
     * Both sides' ratings as CommentDetail reads them: rated 0 until given, and what each says only
     * once both sides have rated.
     */
    private synchronized Object rateDetails(ReplacementServer.Request r) {
        Order o = order(r, r.requireUser());
        JsonObject result = new JsonObject();
        result.add("buyer_rate", commentJson(o.buyerRate, o.sellerRate != null));
        result.add("seller_rate", commentJson(o.sellerRate, o.buyerRate != null));
        return result;
    }

    private JsonObject commentJson(Catalog.Rate given, boolean shown) {
        Catalog.Rate rate = shown ? given : null;
        JsonObject d = new JsonObject();
        d.addProperty("rated", given == null ? 0 : 1);
        d.addProperty("score", rate == null ? 0 : rate.consistency);
        d.addProperty("comment", rate == null ? "" : rate.comment);
        d.addProperty("consistency", rate == null ? 0 : rate.consistency);
        d.addProperty("efficiency", rate == null ? 0 : rate.efficiency);
        JsonArray photos = new JsonArray();
        for (String p : rate == null ? new ArrayList<String>() : rate.photos) {
            photos.add(server.url(p));
        }
        d.add("photo_list", photos);
        return d;
    }

    /** The share of a deal the platform keeps in an industry, in percent (ServiceRate). */
    private Object tradeCharge(ReplacementServer.Request r) {
        JsonObject industry = server.catalog.industry(r.intParam("industry_id", 0));
        if (industry == null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "行业不存在");
        }
        float percent = (float) chargePercent(industry.get("industry_id").getAsInt());
        String text = percent == (int) percent ? String.valueOf((int) percent) : String.valueOf(percent);
        JsonObject result = new JsonObject();
        result.addProperty("trade_charge", percent);
        result.addProperty("trade_charge_title", industry.get("name").getAsString() + "服务费率");
        result.addProperty("trade_charge_description", "交易完成后，平台从成交金额中收取" + text + "%作为服务费，其余转入卖家钱包。");
        return result;
    }

    /** An order as the app's Order reads it, for the buyer or the seller. */
    JsonObject orderJson(Order o, Accounts.Account viewer) {
        boolean buyer = o.buyerId == viewer.id;
        Accounts.Account b = server.accounts.byId(o.buyerId);
        JsonObject j = new JsonObject();
        j.addProperty("order_no", o.no);
        j.addProperty("order_id", o.id);
        j.addProperty("order_type", "service");
        j.addProperty("note", o.note);
        j.addProperty("contact", o.contact);
        j.addProperty("contact_phone", o.phone);
        j.addProperty("buyer_id", o.buyerId);
        j.addProperty("seller_id", o.sellerId);
        j.addProperty("order_time", o.orderTime);
        j.addProperty("pay_time", o.payTime);
        j.addProperty("receive_time", o.receiveTime);
        j.addProperty("deliver_time", o.deliverTime);
        j.addProperty("system_close_time", "systemClose".equals(o.state) ? o.closeTime : 0);
        j.addProperty("paid", o.paid ? 1 : 0);
        j.addProperty("refunded", "finish".equals(o.refundState) ? 1 : 0);
        j.addProperty("apply_refund", "notApplied".equals(o.refundState) ? 0 : 1);
        j.addProperty("apply_intervene", server.refunds.intervened(o) ? 1 : 0);
        j.addProperty("refund_apply_time", server.refunds.applyTime(o));
        if (o.paid) {
            JsonObject payment = server.wallet.payment(o.paymentCode).deepCopy();
            payment.addProperty("logo", server.url(payment.get("logo").getAsString()));
            j.add("payment", payment);
        }
        JsonObject goods = new JsonObject();
        goods.addProperty("service_id", o.serviceId);
        goods.addProperty("title", o.title);
        goods.addProperty("slogan", o.slogan);
        goods.addProperty("thumb", server.url(o.thumb));
        goods.addProperty("price", o.price);
        goods.addProperty("order_num", o.num);
        JsonArray goodsList = new JsonArray();
        goodsList.add(goods);
        j.add("goods_list", goodsList);
        j.addProperty("amount", o.amount);
        j.addProperty("original_amount", o.originalAmount);
        JsonObject bj = new JsonObject();
        bj.addProperty("buyer_id", b.id);
        bj.addProperty("nickname", b.nickname);
        bj.addProperty("face", server.url(b.face));
        bj.addProperty("mobile", b.mobile);
        j.add("buyer", bj);
        j.add("shop", server.catalog.shopJson(server.catalog.shops.get(o.shopId)));
        j.addProperty("state", stateFor(o, buyer));
        j.addProperty("state_reason", o.stateReason);
        j.addProperty("refund_state", o.refundState);
        j.addProperty("refund_no", o.refundNo);
        long deadline = "waitPay".equals(o.state) ? o.orderTime + PAY_TIME
                : "waitReceive".equals(o.state) ? o.payTime + RECEIVE_TIME
                : "waitConfirm".equals(o.state) ? o.deliverTime + CONFIRM_TIME : 0;
        JsonObject timeout = new JsonObject();
        timeout.addProperty("timeout_at", deadline);
        timeout.addProperty("timeout_in", deadline == 0 ? 0 : Math.max(0, deadline - now()));
        j.add("handle_timeout", timeout);
        return j;
    }
}
