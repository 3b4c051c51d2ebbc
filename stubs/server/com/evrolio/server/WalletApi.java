// Part of the app's replacement REST server (ReplacementServer): the wallet endpoints.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallet, bill, withdrawals, the withdraw account, the seller deposit and invite awards. Each
 * user's money lives here; other modules credit a seller through {@link #credit}. Billing never
 * succeeds here: a deposit top-up stays unpaid unless test code calls {@link #paid}.
 */
public class WalletApi {
    /** No withdraw account bound (NetworkErrorHandler.ERROR_CODE_HAS_NOT_BIND_ALIPAY). */
    public static final int ERROR_NO_CARD = 100051;
    /** Any other refusal: the app shows the message. */
    public static final int ERROR_REFUSED = 100060;

    /** One user's money. Lists are newest first and hold rows as the app's result classes read them. */
    public static class Wallet {
        public double balance;
        public String account = "";
        public String truename = "";
        public double deposit;
        public final List<JsonObject> journal = new ArrayList<>();
        public final List<JsonObject> withdrawals = new ArrayList<>();
        public final List<JsonObject> depositJournal = new ArrayList<>();
        /** Deposit top-ups asked for and not paid: trade_no → amount. */
        public final Map<String, Integer> unpaid = new LinkedHashMap<>();
        public final List<JsonObject> awards = new ArrayList<>();
    }

    private final ReplacementServer server;
    private final Map<Integer, Wallet> wallets = new LinkedHashMap<>();
    private long nextNo = 2000000001L;

    WalletApi(ReplacementServer server) {
        this.server = server;
        server.route("POST", "/api/app/v1/wallet/details", r -> details(r.requireUser()));
        server.route("GET", "/app/v2/user/wallet/withdraw", this::withdrawPage);
        server.route("POST", "/api/app/v1/wallet/card_details", this::card);
        server.route("POST", "/api/app/v1/wallet/update_cards", this::bindCard);
        server.route("POST", "/api/app/v1/wallet/apply_withdraw", this::applyWithdraw);
        server.route("POST", "/api/app/v1/wallet/withdraw_list", r -> page(of(r.requireUser()).withdrawals, r));
        server.route("POST", "/api/app/v1/wallet/journal_list", r -> page(of(r.requireUser()).journal, r));
        server.route("POST", "/api/app/v1/app/payment_list", this::paymentList);
        server.route("GET", "/app/v2/seller/deposit", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("deposit", deposit(r.requireUser()));
            return o;
        });
        server.route("POST", "/app/v2/seller/deposit/inject", this::inject);
        server.route("GET", "/app/v2/seller/deposit/payment_list", r -> withdrawPayments(r.requireUser()));
        server.route("GET", "/app/v2/seller/deposit/extract/check", r -> checkExtract(r, of(r.requireUser())));
        server.route("POST", "/app/v2/seller/deposit/extract", this::extract);
        server.route("GET", "/app/v2/seller/deposit/journal", r -> {
            JsonObject o = new JsonObject();
            o.add("list", server.gson.toJsonTree(page(of(r.requireUser()).depositJournal, r)));
            return o;
        });
        server.route("POST", "/api/app/v1/user/invite_settlement_list", this::awardList);
    }

    public synchronized Wallet of(Accounts.Account user) {
        return wallets.computeIfAbsent(user.id, id -> new Wallet());
    }

    /** Pays a seller for a completed order: the balance grows and the bill gets an income row. */
    public synchronized void credit(Accounts.Account seller, double amount, long orderNo, String title) {
        Wallet w = of(seller);
        w.balance = cents(w.balance + amount);
        JsonObject row = journalRow(amount, "income", "order", title, "订单收入");
        JsonObject data = new JsonObject();
        data.addProperty("order_id", 0);
        data.addProperty("order_no", orderNo);
        data.addProperty("seller_id", seller.id);
        row.add("data", data);
        w.journal.add(0, row);
    }

    /** What Alipay's notice of a paid deposit top-up would do; billing never pays, so only tests call it. */
    public synchronized void paid(Accounts.Account seller, String tradeNo) {
        Wallet w = of(seller);
        Integer amount = w.unpaid.remove(tradeNo);
        if (amount != null) {
            w.deposit += amount;
            w.depositJournal.add(0, depositRow("inject", "保证金充值", amount, "success"));
        }
    }

    /**
     * An invite reward of a user: state "notSettle", "pass" (paid into the wallet) or "block"
     * (with the reason).
     */
    public synchronized void award(Accounts.Account inviter, String inviteeMobile, String event, double amount,
                                   String state, String reason) {
        Wallet w = of(inviter);
        JsonObject a = new JsonObject();
        a.addProperty("reward_amount", amount);
        a.addProperty("event_name", event);
        a.addProperty("mobile", inviteeMobile.substring(0, 3) + "****" + inviteeMobile.substring(7));
        a.addProperty("finish_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        a.addProperty("settle_state", state);
        a.addProperty("failed_reason", reason == null ? "" : reason);
        w.awards.add(0, a);
        if ("pass".equals(state)) {
            w.balance = cents(w.balance + amount);
            w.journal.add(0, journalRow(amount, "income", "invite", "邀请奖励", event));
        }
    }

    private synchronized List<JsonObject> page(List<JsonObject> rows, ReplacementServer.Request request) {
        return Catalog.page(rows, request.intParam("page", 1), request.intParam("pagesize", 20));
    }

    private synchronized double deposit(Accounts.Account user) {
        return of(user).deposit;
    }

    private synchronized JsonObject details(Accounts.Account user) {
        Wallet w = of(user);
        double frozen = 0;
        for (JsonObject r : w.withdrawals) {
            String state = r.get("state").getAsString();
            if ("applied".equals(state) || "trading".equals(state)) {
                frozen += r.get("amount").getAsDouble();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("amount", w.balance);
        o.addProperty("frozen_amount", cents(frozen));
        return o;
    }

    private Object withdrawPage(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        JsonObject o = new JsonObject();
        o.add("wallet", details(user));
        o.add("payment_list", withdrawPayments(user));
        return o;
    }

    /** The seed's payments as WithdrawPayment reads them; Alipay carries the bound account and real name. */
    private synchronized JsonArray withdrawPayments(Accounts.Account user) {
        Wallet w = of(user);
        JsonArray list = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("payments")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("payment_id", p.get("payment_id").getAsString());
            p.addProperty("withdraw_channel", p.get("withdraw_channel").getAsInt() == 1);
            p.addProperty("logo", server.url(p.get("logo").getAsString()));
            boolean alipay = "alipay".equals(p.get("code").getAsString());
            p.addProperty("account", alipay ? w.account : "");
            if (alipay) {
                p.addProperty("name", w.truename);
            }
            list.add(p);
        }
        return list;
    }

    JsonObject payment(String code) {
        for (JsonElement e : server.seed.getAsJsonArray("payments")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        throw new ReplacementServer.Failure(ERROR_REFUSED, "不支持的支付方式");
    }

    private Object paymentList(ReplacementServer.Request request) {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("payments")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("logo", server.url(p.get("logo").getAsString()));
            list.add(p);
        }
        return list;
    }

    private synchronized Object card(ReplacementServer.Request request) {
        Wallet w = of(request.requireUser());
        if (w.account.isEmpty()) {
            throw new ReplacementServer.Failure(ERROR_NO_CARD, "尚未绑定提现账户");
        }
        JsonObject o = new JsonObject();
        o.addProperty("account", w.account);
        o.addProperty("truename", w.truename);
        return o;
    }

    private synchronized Object bindCard(ReplacementServer.Request request) {
        Wallet w = of(request.requireUser());
        if (!"alipay".equals(request.param("card_type"))) {
            throw new ReplacementServer.Failure(ERROR_REFUSED, "暂只支持支付宝账户");
        }
        w.account = request.required("account", "请输入支付宝账号").trim();
        w.truename = request.required("truename", "请填写真实姓名").trim();
        return new JsonObject();
    }

    private synchronized Object applyWithdraw(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Wallet w = of(user);
        double amount = request.doubleParam("amount", 0);
        JsonObject payment = checkAlipay(request.param("payment_code"), w);
        double min = payment.get("withdraw_minimum_amount").getAsDouble();
        if (amount <= 0 || amount < min) {
            throw new ReplacementServer.Failure(ERROR_REFUSED, "提现金额不得小于" + min + "元");
        }
        if (amount > payment.get("withdraw_maximum_amount").getAsDouble()) {
            throw new ReplacementServer.Failure(ERROR_REFUSED, "超过单笔提现上限");
        }
        if (amount > w.balance) {
            throw new ReplacementServer.Failure(ERROR_REFUSED, "余额不足");
        }
        server.accounts.checkSmsCode(user.mobile, "withdraw", request.param("smscode"));
        w.balance = cents(w.balance - amount);
        JsonObject record = new JsonObject();
        record.addProperty("withdraw_no", nextNo++);
        record.addProperty("amount", amount);
        record.addProperty("apply_time", System.currentTimeMillis() / 1000);
        record.addProperty("state", "applied");
        record.addProperty("thumb", server.url(payment.get("logo").getAsString()));
        record.addProperty("title", "提现到支付宝 " + w.account);
        w.withdrawals.add(0, record);
        w.journal.add(0, journalRow(amount, "expend", "withdraw", "余额提现", "提现到支付宝 " + w.account));
        JsonObject o = new JsonObject();
        o.add("withdraw_no", record.get("withdraw_no"));
        o.add("arrival_info", payment.get("withdraw_arrival_info"));
        return o;
    }

    /** Money leaves only to a bound Alipay account. */
    private JsonObject checkAlipay(String code, Wallet w) {
        if (!"alipay".equals(code)) {
            throw new ReplacementServer.Failure(ERROR_REFUSED, "暂未开通微信提现");
        }
        if (w.account.isEmpty()) {
            throw new ReplacementServer.Failure(ERROR_NO_CARD, "尚未绑定提现账户");
        }
        return payment(code);
    }

    private synchronized Object inject(ReplacementServer.Request request) {
        Wallet w = of(request.requireUser());
        int amount = request.intParam("amount", 0);
        if (amount <= 0) {
            throw new ReplacementServer.Failure(ERROR_REFUSED, "请输入充值金额");
        }
        String code = payment(request.required("payment_code", "请选择支付方式")).get("code").getAsString();
        String tradeNo = String.valueOf(nextNo++);
        w.unpaid.put(tradeNo, amount);
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount);
        o.addProperty("trade_no", tradeNo);
        o.add("payment_paras", payParas(code, tradeNo, amount, "保证金充值"));
        return o;
    }

    /** What the app hands to Alipay's PayTask or WeChat's PayReq to pay a trade (PayParams). */
    static JsonObject payParas(String code, String tradeNo, double amount, String subject) {
        JsonObject paras = new JsonObject();
        if ("alipay".equals(code)) {
            JsonObject alipay = new JsonObject();
            // In this stub the Alipay order string holds only the trade number, amount and
            // subject, with no app id or signature, whereas Alipay's SDK needs a signed order
            // string to start a real payment.
            alipay.addProperty("goods_string", "out_trade_no=" + tradeNo + "&total_amount=" + amount + "&subject=" + subject);
            paras.add("alipay", alipay);
        } else {
            JsonObject weixin = new JsonObject();
            // The WeChat fields are made up in this stub: the partner id is a fixed word, the
            // prepay id is built from the trade number, and the sign is a Java string hash rather
            // than a signature made with a merchant key as WeChat Pay checks, so WeChat would
            // refuse the payment.
            weixin.addProperty("partnerid", "evrolio");
            weixin.addProperty("prepayid", "wx" + tradeNo);
            weixin.addProperty("package", "Sign=WXPay");
            weixin.addProperty("noncestr", Long.toHexString(tradeNo.hashCode()));
            weixin.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            weixin.addProperty("sign", Integer.toHexString(("wx" + tradeNo + amount).hashCode()));
            paras.add("weixinpay", weixin);
        }
        return paras;
    }

    private synchronized Object checkExtract(ReplacementServer.Request request, Wallet w) {
        checkAlipay(request.param("payment_code"), w);
        if (w.deposit <= 0) {
            throw new ReplacementServer.Failure(ERROR_REFUSED, "没有可退还的保证金");
        }
        return new JsonObject();
    }

    private synchronized Object extract(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        Wallet w = of(user);
        checkExtract(request, w);
        server.accounts.checkSmsCode(user.mobile, "extractDeposit", request.param("smscode"));
        w.depositJournal.add(0, depositRow("extract", "保证金退还", w.deposit, "inProcess"));
        w.deposit = 0;
        return new JsonObject();
    }

    private synchronized Object awardList(ReplacementServer.Request request) {
        Wallet w = of(request.requireUser());
        JsonObject stats = new JsonObject();
        stats.addProperty("settled_amount", awardSum(w, "pass"));
        stats.addProperty("unsettled_amount", awardSum(w, "notSettle"));
        JsonObject o = new JsonObject();
        o.add("list", server.gson.toJsonTree(w.awards));
        o.add("stats", stats);
        return o;
    }

    /** The invite page (InviteFriendActivity): the user's code, rules, share text and rewards so far. */
    /** What the user's settled invite awards add up to. */
    public synchronized double awardTotal(Accounts.Account user) {
        return awardSum(of(user), "pass");
    }

    private static double awardSum(Wallet w, String state) {
        double sum = 0;
        for (JsonObject a : w.awards) {
            if (state.equals(a.get("settle_state").getAsString())) {
                sum += a.get("reward_amount").getAsDouble();
            }
        }
        return cents(sum);
    }

    private JsonObject journalRow(double amount, String flow, String type, String title, String desc) {
        JsonObject row = new JsonObject();
        row.addProperty("amount", amount);
        row.addProperty("flow", flow);
        row.addProperty("type", type);
        row.addProperty("title", title);
        row.addProperty("desc", desc);
        row.addProperty("note", "");
        row.addProperty("thumb", server.url("/files/seed/bill_" + type + ".png"));
        row.addProperty("trade_time", System.currentTimeMillis() / 1000);
        return row;
    }

    private static JsonObject depositRow(String flow, String title, double amount, String state) {
        JsonObject row = new JsonObject();
        row.addProperty("flow", flow);
        row.addProperty("title", title);
        row.addProperty("trade_amount", amount);
        row.addProperty("trade_state", state);
        row.addProperty("trade_time", System.currentTimeMillis() / 1000);
        return row;
    }

    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
