// Part of the app's replacement REST server (ReplacementServer): the refund endpoints.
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
 * Refunds and their journal. The buyer of an order being served (waitDeliver, waitConfirm) applies
 * (applyRefund); the seller agrees (the buyer's amount goes back to the payment account, the rest
 * to the seller's wallet: finish) or refuses (sellerDisagree); the buyer may edit (editRefund) or
 * withdraw (buyerCancel). Once the seller has refused, either side may ask the platform to
 * intervene; the platform may then suggest an amount ({@link #suggestAmount}, what customer
 * service does), which the buyer sets. Missed deadlines act by themselves: the seller's agrees,
 * the buyer's closes the refund, and an amount not set in time completes the order.
 */
public class RefundApi {
    public static final long SELLER_TIME = 3 * 24 * 3600;
    public static final long BUYER_TIME = 7 * 24 * 3600;
    public static final long CHANGE_AMOUNT_TIME = 3 * 24 * 3600;
    /** The reason lists of ChooseRefundReasonActivity. */
    private static final List<String> REFUND_REASONS = Arrays.asList("notStarted", "notFinished", "quality", "communicate", "other");
    private static final List<String> DISAGREE_REASONS = Arrays.asList("needChangeAmount", "goodsOk", "other");
    private static final List<String> SELLER_INTERVENE_REASONS = Arrays.asList("goodsOk", "communicate", "malice", "other");
    private static final List<String> OPEN = Arrays.asList("applyRefund", "editRefund", "sellerDisagree");

    public static class Refund {
        public long no;
        public long orderNo;
        public double amount;
        public double refundAmount;
        public String reason;
        public String message;
        public String state = "applyRefund";
        public String interveneState = "notApplied";
        public String interveneBy = "";
        public long applyTime;
        public long interveneTime;
        /** When the side now expected to act was asked to. */
        public long handleFrom;
        public boolean refunded;
        public final List<JsonObject> journal = new ArrayList<>();
    }

    private final ReplacementServer server;
    public final Map<Long, Refund> refunds = new LinkedHashMap<>();
    private long nextNo = 6000000001L;

    RefundApi(ReplacementServer server) {
        this.server = server;
        server.route("POST", "/api/app/v1/refund/apply", this::apply);
        server.route("POST", "/api/app/v1/refund/edit", this::edit);
        server.route("POST", "/api/app/v1/refund/disagree", this::disagree);
        server.route("POST", "/api/app/v1/refund/agree", this::agree);
        server.route("POST", "/api/app/v1/refund/cancel", this::cancel);
        server.route("POST", "/api/app/v1/refund/apply_intervene", this::intervene);
        server.route("POST", "/api/app/v1/refund/change_amount", this::changeAmount);
        server.route("POST", "/api/app/v1/refund/commit_proof", this::commitProof);
        server.route("POST", "/api/app/v1/refund/details", this::details);
    }

    private static ReplacementServer.Failure refused(String msg) {
        return new ReplacementServer.Failure(OrderApi.ERROR_REFUSED, msg);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** What the order shows of its refund: "applied" while open, then "finish" or "closeRefund". */
    private static String orderState(Refund f) {
        return "finish".equals(f.state) ? "finish" : isOpen(f) ? "applied" : "closeRefund";
    }

    private static boolean isOpen(Refund f) {
        return OPEN.contains(f.state) && !"kefuAdjudged".equals(f.interveneState);
    }

    /** When the side expected to act must have acted (0: nobody is waited for). */
    private static long deadline(Refund f) {
        if (!isOpen(f)) {
            return 0;
        }
        if ("notApplied".equals(f.interveneState)) {
            return f.handleFrom + ("sellerDisagree".equals(f.state) ? BUYER_TIME : SELLER_TIME);
        }
        return "needChangeAmount".equals(f.interveneState) ? f.handleFrom + CHANGE_AMOUNT_TIME : 0;
    }

    /** Why intervention can't be asked for now, or null when it can. */
    private static String interveneRefusal(Refund f) {
        if (!"notApplied".equals(f.interveneState)) {
            return "已申请平台介入，请耐心等待处理";
        }
        return "sellerDisagree".equals(f.state) ? null : "卖家拒绝退款申请后，双方才可申请平台介入，请先与对方协商";
    }

    private JsonObject entry(Refund f, String type, String from) {
        JsonObject j = new JsonObject();
        j.addProperty("message_type", type);
        j.addProperty("message_from", from);
        j.addProperty("message", "");
        j.addProperty("reason", "");
        j.addProperty("record_time", now());
        j.add("proof_list", new JsonArray());
        f.journal.add(j);
        return j;
    }

    private static JsonObject amounts(Refund f) {
        JsonObject d = new JsonObject();
        d.addProperty("amount", f.amount);
        d.addProperty("refund_amount", f.refundAmount);
        d.addProperty("buyer_amount", f.refundAmount);
        d.addProperty("seller_amount", cents(f.amount - f.refundAmount));
        return d;
    }

    /** Proof images as uploaded (object keys of the public bucket), one to max of them. */
    private static JsonArray proofs(ReplacementServer.Request r, int min, int max) {
        JsonArray list = new JsonArray();
        String text = r.param("proof_list");
        if (text != null && !text.trim().isEmpty()) {
            for (JsonElement e : new JsonParser().parse(text).getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                String image = p.has("image") && !p.get("image").isJsonNull() ? p.get("image").getAsString().replaceFirst("^/+", "") : "";
                if (!image.isEmpty()) {
                    JsonObject proof = new JsonObject();
                    proof.addProperty("image", image.startsWith("http") ? image : "/" + Files.PUBLIC_BUCKET + "/" + image);
                    proof.addProperty("text", p.has("text") && !p.get("text").isJsonNull() ? p.get("text").getAsString() : "");
                    list.add(proof);
                }
            }
        }
        if (list.size() < min) {
            throw refused("请上传凭证图片");
        }
        if (list.size() > max) {
            throw refused("最多上传" + max + "张凭证");
        }
        return list;
    }

    private static String text(ReplacementServer.Request r, String name) {
        return r.param(name) == null ? "" : r.param(name).trim();
    }

    private static String reason(ReplacementServer.Request r, List<String> reasons, String message) {
        String reason = text(r, "reason");
        if (!reasons.contains(reason)) {
            throw refused(message);
        }
        return reason;
    }

    /** A refund amount of the request: more than 0 and no more than what was paid. */
    private static double amount(ReplacementServer.Request r, Refund f) {
        double amount = cents(r.doubleParam("refund_amount", 0));
        if (amount <= 0) {
            throw refused("退款金额不能为0");
        }
        if (amount > f.amount) {
            throw refused("退款金额不能超过订单金额");
        }
        return amount;
    }

    /** A system notification to one side that opens the refund. */
    private void notice(int userId, String content, Refund f) {
        JsonObject paras = new JsonObject();
        paras.addProperty("refund_no", f.no);
        paras.addProperty("order_no", f.orderNo);
        JsonObject n = new JsonObject();
        n.addProperty("title", "退款通知");
        n.addProperty("content", content);
        n.addProperty("open_type", "app");
        n.addProperty("open_uri", "refund_details");
        n.add("open_paras", paras);
        MessageApi.notify(server.accounts.byId(userId), "system", n);
    }

    private OrderApi.Order order(Refund f) {
        return server.orders.orders.get(f.orderNo);
    }

    /** A missed deadline acts: the seller's agrees, the buyer's closes, an amount not set completes the order. */
    private Refund expire(Refund f) {
        long deadline = deadline(f);
        if (deadline == 0 || now() < deadline) {
            return f;
        }
        OrderApi.Order o = order(f);
        if ("sellerDisagree".equals(f.state) && "notApplied".equals(f.interveneState)) {
            entry(f, "autoCancelRefund", "system");
            close(f, "closeRefund");
        } else if ("needChangeAmount".equals(f.interveneState)) {
            entry(f, "autoCloseRefund", "system");
            f.interveneState = "kefuAdjudged";
            close(f, "closeRefund");
            server.orders.complete(o);
        } else {
            entry(f, "autoAgreeRefund", "system").add("data", amounts(f));
            pay(f);
        }
        return f;
    }

    private void close(Refund f, String state) {
        f.state = state;
        order(f).refundState = orderState(f);
    }

    /** The refund succeeds: the buyer's amount goes back to the payment account, the rest to the seller. */
    private void pay(Refund f) {
        OrderApi.Order o = order(f);
        JsonObject data = amounts(f);
        JsonObject payment = server.wallet.payment(o.paymentCode);
        data.addProperty("buyer_refund_code", payment.get("code").getAsString());
        data.addProperty("buyer_refund_name", payment.get("name").getAsString());
        entry(f, "refunded", "system").add("data", data);
        f.refunded = true;
        double sellerAmount = cents(f.amount - f.refundAmount);
        if (sellerAmount > 0) {
            server.wallet.credit(server.accounts.byId(o.sellerId), sellerAmount, o.no, o.title);
        }
        close(f, "finish");
        o.state = "finish";
        notice(o.buyerId, "退款成功，" + f.refundAmount + "元已退回" + payment.get("name").getAsString() + "账户：" + o.title, f);
    }

    /** The refund of the request, of which the user is buyer or seller. */
    private Refund refund(ReplacementServer.Request r, Accounts.Account user) {
        Refund f = refunds.get((long) r.doubleParam("refund_no", 0));
        OrderApi.Order o = f == null ? null : order(f);
        if (o == null || o.buyerId != user.id && o.sellerId != user.id) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "退款不存在");
        }
        return expire(f);
    }

    /** The open refund of the request, of which the user must be the buyer (or the seller). */
    private Refund refund(ReplacementServer.Request r, Accounts.Account user, boolean buyer) {
        Refund f = refund(r, user);
        if ((buyer ? order(f).buyerId : order(f).sellerId) != user.id) {
            throw refused(buyer ? "只有买家可以操作" : "只有卖家可以操作");
        }
        if (!isOpen(f)) {
            throw refused("退款状态已改变，请刷新");
        }
        return f;
    }

    private static void inStates(Refund f, String interveneState, String... states) {
        if (!Arrays.asList(states).contains(f.state) || !interveneState.equals(f.interveneState)) {
            throw refused("退款状态已改变，请刷新");
        }
    }

    private synchronized Object apply(ReplacementServer.Request r) {
        Accounts.Account buyer = r.requireUser();
        OrderApi.Order o = server.orders.orders.get((long) r.doubleParam("order_no", 0));
        if (o == null || o.buyerId != buyer.id) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "订单不存在");
        }
        if (!o.paid || !"waitDeliver".equals(o.state) && !"waitConfirm".equals(o.state)) {
            throw refused("该订单当前不能申请退款");
        }
        if (!"notApplied".equals(o.refundState)) {
            throw refused("该订单已申请过退款");
        }
        Refund f = new Refund();
        f.orderNo = o.no;
        f.amount = o.amount;
        f.refundAmount = amount(r, f);
        f.reason = reason(r, REFUND_REASONS, "请选择退款原因");
        f.message = text(r, "message");
        if (f.message.isEmpty()) {
            throw refused("请填写退款说明");
        }
        JsonArray proofs = proofs(r, 1, 3);
        f.no = nextNo++;
        f.applyTime = f.handleFrom = now();
        JsonObject j = entry(f, "applyRefund", "buyer");
        j.addProperty("message", f.message);
        j.addProperty("reason", f.reason);
        j.add("proof_list", proofs);
        j.add("data", amounts(f));
        refunds.put(f.no, f);
        o.refundNo = f.no;
        o.refundState = orderState(f);
        notice(o.sellerId, "买家申请退款" + f.refundAmount + "元，请及时处理：" + o.title, f);
        JsonObject result = new JsonObject();
        result.addProperty("refund_no", f.no);
        return result;
    }

    /** The buyer edits the application; the amount may change only once the seller has refused. */
    private synchronized Object edit(ReplacementServer.Request r) {
        Refund f = refund(r, r.requireUser(), true);
        inStates(f, "notApplied", "applyRefund", "editRefund", "sellerDisagree");
        String reason = reason(r, REFUND_REASONS, "请选择退款原因");
        String message = text(r, "message");
        if (message.isEmpty()) {
            throw refused("请输入退款说明");
        }
        double amount = r.param("refund_amount") == null ? f.refundAmount : amount(r, f);
        if (amount != f.refundAmount && !"sellerDisagree".equals(f.state)) {
            throw refused("卖家拒绝退款申请后才能修改退款金额");
        }
        JsonArray proofs = proofs(r, 0, 3);
        f.refundAmount = amount;
        f.reason = reason;
        f.message = message;
        f.state = "editRefund";
        f.handleFrom = now();
        JsonObject j = entry(f, "editRefund", "buyer");
        j.addProperty("message", message);
        j.addProperty("reason", reason);
        j.add("proof_list", proofs);
        j.add("data", amounts(f));
        notice(order(f).sellerId, "买家修改了退款申请，请及时处理：" + order(f).title, f);
        return new JsonObject();
    }

    private synchronized Object disagree(ReplacementServer.Request r) {
        Refund f = refund(r, r.requireUser(), false);
        inStates(f, "notApplied", "applyRefund", "editRefund");
        JsonObject j = entry(f, "disagreeRefund", "seller");
        j.addProperty("reason", reason(r, DISAGREE_REASONS, "请选择拒绝原因"));
        j.addProperty("message", text(r, "message"));
        f.state = "sellerDisagree";
        f.handleFrom = now();
        notice(order(f).buyerId, "卖家拒绝了退款申请：" + order(f).title, f);
        return new JsonObject();
    }

    private synchronized Object agree(ReplacementServer.Request r) {
        Refund f = refund(r, r.requireUser(), false);
        entry(f, "agreeRefund", "seller");
        pay(f);
        return new JsonObject();
    }

    /** The buyer withdraws the application (not after the platform's suggestion of an amount). */
    private synchronized Object cancel(ReplacementServer.Request r) {
        Refund f = refund(r, r.requireUser(), true);
        if ("needChangeAmount".equals(f.interveneState)) {
            throw refused("请先修改退款金额");
        }
        entry(f, "cancelRefund", "buyer");
        close(f, "buyerCancel");
        notice(order(f).sellerId, "买家撤回了退款申请：" + order(f).title, f);
        return new JsonObject();
    }

    /** The buyer's confirming the order gives up an open refund (OrderApi calls this). */
    synchronized void orderConfirmed(OrderApi.Order o) {
        Refund f = refunds.get(o.refundNo);
        if (f != null && isOpen(f)) {
            entry(f, "cancelRefund", "buyer");
            close(f, "buyerCancel");
        }
    }

    private synchronized Object intervene(ReplacementServer.Request r) {
        Accounts.Account user = r.requireUser();
        Refund f = refund(r, user);
        boolean buyer = order(f).buyerId == user.id;
        String refusal = isOpen(f) ? interveneRefusal(f) : "退款状态已改变，请刷新";
        if (refusal != null) {
            throw refused(refusal);
        }
        JsonObject j = entry(f, "applyIntervene", buyer ? "buyer" : "seller");
        j.addProperty("reason", reason(r, buyer ? REFUND_REASONS : SELLER_INTERVENE_REASONS, "请选择介入原因"));
        j.addProperty("message", text(r, "message"));
        j.add("proof_list", proofs(r, 1, 3));
        f.interveneState = "applied";
        f.interveneBy = buyer ? "buyer" : "seller";
        f.interveneTime = now();
        notice(buyer ? order(f).sellerId : order(f).buyerId, (buyer ? "买家" : "卖家") + "申请了平台介入，请上传凭证：" + order(f).title, f);
        return new JsonObject();
    }

    /** Customer service suggests the amount the buyer should ask for; the buyer has to set it. */
    public synchronized void suggestAmount(long refundNo, double amount) {
        Refund f = expire(refunds.get(refundNo));
        if (isOpen(f) && !"notApplied".equals(f.interveneState)) {
            JsonObject data = new JsonObject();
            data.addProperty("amount", amount);
            entry(f, "needChangeAmount", "kefu").add("data", data);
            f.interveneState = "needChangeAmount";
            f.handleFrom = now();
            notice(order(f).buyerId, "平台建议将退款金额修改为" + amount + "元：" + order(f).title, f);
        }
    }

    private synchronized Object changeAmount(ReplacementServer.Request r) {
        Refund f = refund(r, r.requireUser(), true);
        if (!"needChangeAmount".equals(f.interveneState)) {
            throw refused("退款状态已改变，请刷新");
        }
        f.refundAmount = amount(r, f);
        f.interveneState = "amountChanged";
        entry(f, "changeAmount", "buyer").add("data", amounts(f));
        notice(order(f).sellerId, "买家将退款金额修改为" + f.refundAmount + "元：" + order(f).title, f);
        return new JsonObject();
    }

    /** Either side adds dispute proofs while the platform intervenes. */
    private synchronized Object commitProof(ReplacementServer.Request r) {
        Accounts.Account user = r.requireUser();
        Refund f = refund(r, user);
        if (!isOpen(f) || "notApplied".equals(f.interveneState)) {
            throw refused("平台介入后才能上传凭证");
        }
        String message = text(r, "message");
        if (message.isEmpty()) {
            throw refused("请填写纠纷举证");
        }
        JsonObject j = entry(f, "commitProof", order(f).buyerId == user.id ? "buyer" : "seller");
        j.addProperty("message", message);
        j.add("proof_list", proofs(r, 0, 6));
        return new JsonObject();
    }

    private synchronized Object details(ReplacementServer.Request r) {
        Accounts.Account user = r.requireUser();
        Refund f = refund(r, user);
        long deadline = deadline(f);
        String refusal = interveneRefusal(f);
        JsonObject refund = new JsonObject();
        refund.addProperty("refund_no", f.no);
        refund.addProperty("amount", f.amount);
        refund.addProperty("refund_amount", f.refundAmount);
        refund.addProperty("buyer_amount", f.refundAmount);
        refund.addProperty("seller_amount", cents(f.amount - f.refundAmount));
        refund.addProperty("reason", f.reason);
        refund.addProperty("message", f.message);
        refund.addProperty("state", f.state);
        refund.addProperty("applied", 1);
        refund.addProperty("apply_time", f.applyTime);
        refund.addProperty("refunded", f.refunded ? 1 : 0);
        refund.addProperty("intervene_state", f.interveneState);
        refund.addProperty("intervene", "notApplied".equals(f.interveneState) ? 0 : 1);
        refund.addProperty("apply_intervene", "notApplied".equals(f.interveneState) ? 0 : 1);
        refund.addProperty("apply_intervene_by", f.interveneBy);
        refund.addProperty("apply_intervene_time", f.interveneTime);
        refund.addProperty("intervene_time", f.interveneTime);
        refund.addProperty("apply_intervene_able", refusal == null && isOpen(f));
        refund.addProperty("apply_intervene_msg", refusal == null ? "" : refusal);
        refund.addProperty("handle_by", deadline == 0 ? "" : "sellerDisagree".equals(f.state) || "needChangeAmount".equals(f.interveneState) ? "buyer" : "seller");
        refund.addProperty("handle_timeout", deadline);
        refund.addProperty("handle_timeout_in", deadline == 0 ? 0 : Math.max(0, deadline - now()));
        refund.addProperty("timeout", deadline == 0 ? 0 : deadline - f.handleFrom);
        JsonArray journal = new JsonArray();
        for (JsonObject j : f.journal) {
            JsonObject copy = j.deepCopy();
            for (JsonElement p : copy.getAsJsonArray("proof_list")) {
                p.getAsJsonObject().addProperty("image", server.url(p.getAsJsonObject().get("image").getAsString()));
            }
            journal.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("refund", refund);
        result.add("order", server.orders.orderJson(order(f), user));
        result.add("journal_list", journal);
        return result;
    }

    /** When the order's refund was applied for (0 without one). */
    long applyTime(OrderApi.Order o) {
        Refund f = refunds.get(o.refundNo);
        return f == null ? 0 : f.applyTime;
    }

    boolean intervened(OrderApi.Order o) {
        Refund f = refunds.get(o.refundNo);
        return f != null && !"notApplied".equals(f.interveneState);
    }
}
