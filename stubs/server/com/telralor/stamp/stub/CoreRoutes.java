// API stand-in for tests and the start class (not part of the app): account, sessions, sign-in, update check,
// home feed, wallet, messages, QQ groups and payment endpoints.
package com.telralor.stamp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Random;

import static com.telralor.stamp.stub.ApiStandIn.fail;
import static com.telralor.stamp.stub.ApiStandIn.ok;
import static com.telralor.stamp.stub.Store.money;
import static com.telralor.stamp.stub.Store.num;
import static com.telralor.stamp.stub.Store.str;

final class CoreRoutes {

    private static final Random RANDOM = new Random();

    private CoreRoutes() {
    }

    static void register(ApiStandIn s) {
        // ---- account ----
        s.route("/user/login", false, c -> {
            JsonObject u = c.userByAccid();
            if (u == null) {
                return fail("账号不存在");
            }
            if (!Call.passwordMatches(str(u, "password"), c.p("password"))) {
                return fail("密码错误");
            }
            return loginAnswer(c, u);
        });
        s.route("/user/vcode_login", false, c -> {
            JsonObject u = c.store.find("users", "phone", c.p("userid"));
            if (u == null) {
                u = c.userByAccid();
            }
            if (u == null) {
                return fail("账号不存在");
            }
            if (!codeMatches(c, str(u, "phone"), c.p("vcode"))) {
                return fail("验证码错误");
            }
            return loginAnswer(c, u);
        });
        s.route("/user/send_vcode", false, c -> {
            String phone = c.p("phone");
            if (!phone.matches("1[0-9]{10}")) {
                return fail("手机号码格式错误");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            c.store.smsCodes.put(phone, code);
            c.store.smsSent.put(phone, code);
            System.out.println("[ApiStandIn] SMS to " + phone + " (type " + c.p("type") + "): code " + code);
            return ok("验证码已发送");
        });
        s.route("/user/regist", false, c -> {
            String phone = c.p("phone").isEmpty() ? c.p("userid") : c.p("phone");
            if (c.store.find("users", "phone", phone) != null) {
                return fail("该手机号已注册");
            }
            if (c.p("password").isEmpty()) {
                return fail("请输入密码");
            }
            if (!codeMatches(c, phone, c.p("vcode"))) {
                return fail("验证码错误");
            }
            JsonObject u = new JsonObject();
            u.addProperty("uid", c.store.newId(""));
            u.addProperty("phone", phone);
            u.addProperty("password", c.p("password"));
            u.addProperty("nick_name", "用户" + phone.substring(phone.length() - 4));
            u.addProperty("head_url", "img/avatar_new.png");
            u.addProperty("tg_id", c.p("tg_id"));
            u.addProperty("balance", 0);
            u.addProperty("lock_balance", 0);
            c.store.arr("users").add(u);
            JsonObject o = ok("注册成功");
            o.add("coupon", c.store.db.has("register_coupons") ? c.store.db.get("register_coupons").deepCopy() : new JsonArray());
            return o;
        });
        s.route("/user/find_login_password", false, c -> {
            String phone = c.p("phone").isEmpty() ? c.p("userid") : c.p("phone");
            JsonObject u = c.store.find("users", "phone", phone);
            if (u == null) {
                return fail("账号不存在");
            }
            if (!codeMatches(c, phone, c.p("vcode"))) {
                return fail("验证码错误");
            }
            u.addProperty("password", c.p("password"));
            return ok("设置成功");
        });
        s.route("/user/modify_login_password", true, c -> {
            if (!Call.passwordMatches(str(c.user, "password"), c.p("old_password"))) {
                return fail("原密码错误");
            }
            if (c.p("new_password").isEmpty()) {
                return fail("请输入新密码");
            }
            c.user.addProperty("password", c.p("new_password"));
            return ok("修改成功");
        });
        s.route("/user/logout", true, c -> logout(c));
        s.route("/mall/index.php/user/logout", true, c -> logout(c));
        s.route("/user/update_user_device_info", true, c -> {
            c.user.addProperty("device_id", c.p("device_id"));
            return ok();
        });
        s.route("/user/first_time_save_device", false, c -> ok());
        s.route("/user/update_user_info", true, c -> {
            JsonObject info = JsonParser.parseString(c.p("json_user").isEmpty() ? "{}" : c.p("json_user")).getAsJsonObject();
            if (info.has("nickname")) {
                if (info.get("nickname").getAsString().trim().isEmpty()) {
                    return fail("昵称不能为空");
                }
                c.user.addProperty("nick_name", info.get("nickname").getAsString());
            }
            return ok("修改成功");
        });
        s.route("/currencyMarket/user/update_user_avatar", true, c -> {
            c.user.addProperty("head_url", "img/avatar_" + c.uid() + "_" + c.store.newId("") + ".png");
            JsonObject o = ok("上传成功");
            o.addProperty("head_url", str(c.user, "head_url"));
            return o;
        });
        s.route("/user/user_sign", true, c -> {
            JsonObject sign = c.user.has("sign") ? c.user.getAsJsonObject("sign") : new JsonObject();
            c.user.add("sign", sign);
            String today = Store.today();
            if (today.equals(str(sign, "last_sign"))) {
                return fail("今天已经签到过了");
            }
            String yesterday = java.time.LocalDate.now().minusDays(1).toString();
            int days = yesterday.equals(str(sign, "last_sign")) ? (int) num(sign, "persist_days") + 1 : 1;
            if (str(sign, "first_sign").isEmpty()) {
                sign.addProperty("first_sign", today);
            }
            sign.addProperty("last_sign", today);
            sign.addProperty("persist_days", days);
            sign.addProperty("sign_credit", (int) num(sign, "sign_credit") + 5);
            return signInfo(c, ok("签到成功"));
        });
        s.route("/user/get_user_sign_info", true, c -> signInfo(c, ok()));

        // ---- update check: answers an update only when the seed's version is newer than app_ver ----
        s.route("/Ver/get_update_info", false, c -> {
            JsonObject up = c.store.obj("update");
            if (compareVersions(str(up, "new_ver"), c.p("app_ver")) <= 0) {
                return fail("已是最新版本");
            }
            JsonObject o = ok();
            o.addProperty("new_ver", str(up, "new_ver"));
            o.addProperty("url", c.server.baseUrl() + "/download/" + str(up, "file"));
            o.addProperty("introduce", str(up, "introduce"));
            return o;
        });

        // ---- home feed ----
        s.route("/home/platform_msg", false, c -> Call.items(c.store.arr("platform_msgs")));
        s.route("/home/last_seven_days_index", false, c -> {
            JsonObject idx = c.store.obj("seven_days_index");
            JsonObject o = Call.items(idx.getAsJsonArray("items"));
            o.addProperty("prefix", str(idx, "prefix"));
            return o;
        });
        s.route("/home/issued_notice", false, c -> {
            JsonObject o = ok();
            JsonObject n = c.store.obj("issued_notice");
            o.addProperty("stamp_year", str(n, "stamp_year"));
            o.addProperty("title", str(n, "title"));
            return o;
        });
        s.route("/home/new_issued_stamp", false, c -> {
            List<JsonObject> stamps = c.store.where("stamps", x -> true);
            Store.sort(stamps, "publish_date", "DESC");
            return Call.items(stamps.subList(0, Math.min(6, stamps.size())));
        });
        s.route("/home/hot_forecast_price", false, c -> {
            List<JsonObject> rows = MarketRoutes.forecasts(c, c.store.where("forecasts", f -> str(f, "parent_id").isEmpty()));
            Store.sort(rows, "like_qty", "DESC");
            return Call.items(rows.subList(0, Math.min(5, rows.size())));
        });
        s.route("/home/recommend", false, c -> {
            List<JsonObject> rows = MarketRoutes.recommends(c, c.store.where("recommends", r -> str(r, "parent_id").isEmpty()));
            Store.sort(rows, "createdate", "DESC");
            return Call.items(rows.subList(0, Math.min(5, rows.size())));
        });
        s.route("/home/stamp_next_year_plan", false, c -> c.page(c.store.where("year_plan", x -> true)));

        // ---- wallet and messages ----
        s.route("/money/user_money", true, c -> {
            JsonObject o = ok();
            JsonObject m = new JsonObject();
            m.addProperty("balance", Store.round2(num(c.user, "balance")));
            m.addProperty("lock_balance", Store.round2(num(c.user, "lock_balance")));
            o.add("money_data", m);
            return o;
        });
        s.route("/money/lock_balance_list", true, c -> Call.items(c.store.arr("lock_balance_list")));
        s.route("/money/get_user_money_bills", true, c -> {
            List<JsonObject> rows = c.mine("bills");
            Store.sort(rows, "op_date", "DESC");
            return c.page(rows);
        });
        s.route("/msg/order_notice_list", true, c -> {
            List<JsonObject> rows = c.mine("notices");
            if (!c.p("order_id").isEmpty()) {
                rows.removeIf(n -> !c.p("order_id").equals(str(n, "order_id")));
            }
            Store.sort(rows, "op_date", "DESC");
            return c.page(rows);
        });

        // ---- customer service QQ groups ----
        s.route("/appqq/get_pifa_qq_group", false, c -> qqGroup(c, "pifa"));
        s.route("/appqq/get_jiyou_qq_group", false, c -> qqGroup(c, c.p("type").isEmpty() ? "jiyou" : c.p("type")));

        // ---- payment ----
        s.route("/pay/get_pay_no", true, CoreRoutes::payNo);
        s.route("/applog/log_pay_fail", true, c -> ok());
    }

    // ---------------------------------------------------------------------------------------
    private static JsonObject loginAnswer(Call c, JsonObject u) {
        String sessionId = "S" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        c.store.sessions.put(sessionId, str(u, "uid"));
        JsonObject o = ok("登录成功");
        o.addProperty("userid", str(u, "uid"));
        o.addProperty("sessionid", sessionId);
        o.addProperty("uuid", "U" + str(u, "uid"));
        o.addProperty("user_tips", "");
        o.addProperty("tg_uuid", "");
        o.addProperty("tg_id", str(u, "tg_id"));
        o.addProperty("is_wangba_tuiguang", 0);
        o.addProperty("nick_name", str(u, "nick_name"));
        o.addProperty("webname", str(u, "webname"));
        o.addProperty("real_name", str(u, "real_name"));
        o.addProperty("sms_phone", str(u, "phone"));
        o.addProperty("head_url", str(u, "head_url"));
        o.addProperty("today_sign", Store.today().equals(str(u.getAsJsonObject("sign"), "last_sign")) ? 1 : 0);
        o.addProperty("password", str(u, "password"));
        return o;
    }

    private static boolean codeMatches(Call c, String phone, String code) {
        String sent = c.store.smsCodes.get(phone);
        if (sent != null && sent.equals(code)) {
            c.store.smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    private static JsonObject logout(Call c) {
        c.store.sessions.values().removeIf(uid -> uid.equals(c.uid()));
        return ok("已退出");
    }

    private static JsonObject signInfo(Call c, JsonObject o) {
        JsonObject sign = c.user.has("sign") ? c.user.getAsJsonObject("sign") : new JsonObject();
        o.addProperty("today_sign", Store.today().equals(str(sign, "last_sign")) ? 1 : 0);
        o.addProperty("first_sign", str(sign, "first_sign"));
        o.addProperty("last_sign", str(sign, "last_sign"));
        o.addProperty("persist_days", (int) num(sign, "persist_days"));
        o.addProperty("claim_need_days", Math.max(0, 7 - (int) num(sign, "persist_days")));
        o.addProperty("sign_credit", String.valueOf((int) num(sign, "sign_credit")));
        return o;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? (int) Store.toNum(x[i]) : 0, i < y.length ? (int) Store.toNum(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static JsonObject qqGroup(Call c, String key) {
        JsonObject g = c.store.obj("qq_groups").getAsJsonObject(key);
        if (g == null) {
            return fail("暂无该群");
        }
        JsonObject o = ok();
        g.entrySet().forEach(e -> o.add(e.getKey(), e.getValue().deepCopy()));
        return o;
    }

    /**
     * What the payment provider's notice would do for a third-party payment (payNo null = the latest unpaid one):
     * a recharge goes to the locked balance (with its bonus), an order payment moves the orders to stock_up.
     */
    static boolean completePayment(Store store, String payNo) {
        JsonObject pay = null;
        for (JsonObject p : store.where("payments", p -> "unpaid".equals(str(p, "state")))) {
            if (payNo == null || payNo.equals(str(p, "payno"))) {
                pay = p;
            }
        }
        if (pay == null) {
            return false;
        }
        pay.addProperty("state", "paid");
        JsonObject user = store.find("users", "uid", str(pay, "uid"));
        double amount = num(pay, "amount");
        JsonObject b = new JsonObject();
        b.addProperty("uid", str(pay, "uid"));
        b.addProperty("op_date", Store.now());
        if (str(pay, "type").startsWith("recharge")) {
            double extra = 0;
            for (JsonObject r : store.where("lock_balance_list", r -> num(r, "chongzhi") == amount)) {
                extra = Store.toNum(str(r, "extra_add"));
            }
            user.addProperty("lock_balance", Store.round2(num(user, "lock_balance") + amount + extra));
            b.addProperty("event", "充值");
            b.addProperty("money", "+" + money(amount + extra));
            b.addProperty("title", ("alipay".equals(str(pay, "payment")) ? "支付宝" : "微信") + "充值");
        } else {
            String group = str(pay, "groupno");
            String orderId = str(pay, "order_id");
            for (JsonObject o : store.where("orders", o -> "pay".equals(str(o, "tab"))
                    && (!group.isEmpty() ? group.equals(str(o, "groupno")) : orderId.equals(str(o, "order_id"))))) {
                OrderRoutes.setTab(o, "stock_up");
                o.addProperty("pay_type", str(pay, "payment"));
                o.addProperty("pay_date_time", Store.now());
            }
            b.addProperty("event", "支付订单");
            b.addProperty("money", money(-amount));
            b.addProperty("title", "订单支付" + (group.isEmpty() ? orderId : group));
        }
        store.arr("bills").add(b);
        return true;
    }

    /** Adds a wallet bill for the user: money is signed ("-12.50" for a payment). */
    static void bill(Call c, String event, double amount, String title) {
        JsonObject b = new JsonObject();
        b.addProperty("uid", c.uid());
        b.addProperty("event", event);
        b.addProperty("money", (amount > 0 ? "+" : "") + money(amount));
        b.addProperty("op_date", Store.now());
        b.addProperty("title", title);
        c.store.arr("bills").add(b);
    }

    /** Adds an order notice ("My messages") for the user. */
    static void notice(Call c, String orderId, String event, double amount, String title) {
        JsonObject n = new JsonObject();
        n.addProperty("uid", c.uid());
        n.addProperty("order_id", orderId);
        n.addProperty("event", event);
        n.addProperty("money", money(amount));
        n.addProperty("op_date", Store.now());
        n.addProperty("title", title);
        c.store.arr("notices").add(n);
    }

    /**
     * Balance channels pay the orders of the group (or the one order) from the wallet at once and answer no
     * pay_data; third-party channels answer a pay_data and the order stays unpaid (their SDK stand-ins answer
     * unpaid).
     */
    private static JsonObject payNo(Call c) {
        String payment = c.p("payment");
        String type = c.p("type");
        List<JsonObject> orders = c.store.where("orders", o -> str(o, "uid").equals(c.uid())
                && "pay".equals(str(o, "tab"))
                && (!c.p("groupno").isEmpty() ? c.p("groupno").equals(str(o, "groupno"))
                        : c.p("order_id").equals(str(o, "order_id"))));
        boolean isOrder = !"recharge_lock".equals(type) && !"recharge_deposit".equals(type);
        if (isOrder && orders.isEmpty()) {
            return fail("订单不存在或已支付");
        }
        double amount = isOrder ? orders.stream().mapToDouble(OrderRoutes::amount).sum() : Store.toNum(c.p("amount"));
        String payNo = c.store.newId("P" + Store.today().replace("-", ""));
        boolean byWallet = payment.equals("balancepay") || payment.equals("lock_balancepay")
                || payment.equals("all_balancepay") || payment.equals("depositpay");
        if (!byWallet) {
            JsonObject p = new JsonObject();
            p.addProperty("payno", payNo);
            p.addProperty("uid", c.uid());
            p.addProperty("groupno", c.p("groupno"));
            p.addProperty("order_id", c.p("order_id"));
            p.addProperty("payment", payment);
            p.addProperty("type", type);
            p.addProperty("amount", money(amount));
            p.addProperty("state", "unpaid");
            c.store.arr("payments").add(p);
            JsonObject d = new JsonObject();
            d.addProperty("payno", payNo);
            d.addProperty("groupno", c.p("groupno"));
            d.addProperty("alipay_url", "app_id=standin&biz_content=" + payNo + "&total_amount=" + money(amount));
            d.addProperty("alipay_callback_url", c.server.baseUrl() + "/pay/notify");
            // appid, partnerid and package are fixed values here, and prepayid is just "wx" plus
            // the pay number, whereas WeChat Pay's app payment carries the merchant's registered
            // app id and merchant id and a prepay id issued by WeChat's order API.
            d.addProperty("appid", "wxstandin");
            d.addProperty("partnerid", "1900000000");
            d.addProperty("prepayid", "wx" + payNo);
            d.addProperty("package", "Sign=WXPay");
            d.addProperty("noncestr", Long.toHexString(RANDOM.nextLong()));
            d.addProperty("timestamp", String.valueOf(java.time.Instant.now().getEpochSecond()));
            // sign is only the MD5 of the pay number, unlike WeChat Pay, whose sign is computed
            // over all the payment fields together with the merchant key.
            d.addProperty("sign", ApiStandIn.md5(payNo));
            JsonObject o = ok();
            o.add("pay_data", d);
            return o;
        }
        if (!isOrder) {
            return fail("充值请选择支付宝或微信");
        }
        double balance = num(c.user, "balance");
        double lock = num(c.user, "lock_balance");
        double fromLock = 0;
        double fromBalance = 0;
        if (payment.equals("balancepay")) {
            fromBalance = amount;
        } else if (payment.equals("all_balancepay")) {
            fromLock = Math.min(lock, amount);
            fromBalance = amount - fromLock;
        } else {
            fromLock = amount;
        }
        if (fromBalance > balance + 1e-9 || fromLock > lock + 1e-9) {
            return fail("余额不足");
        }
        c.user.addProperty("balance", Store.round2(balance - fromBalance));
        c.user.addProperty("lock_balance", Store.round2(lock - fromLock));
        for (JsonObject o : orders) {
            OrderRoutes.setTab(o, "stock_up");
            o.addProperty("pay_type", payment);
            o.addProperty("pay_date_time", Store.now());
            notice(c, str(o, "order_id"), "支付成功", OrderRoutes.amount(o), "订单" + str(o, "order_id") + "已支付，等待卖家发货");
        }
        bill(c, "支付订单", -amount, "订单支付" + (c.p("groupno").isEmpty() ? c.p("order_id") : c.p("groupno")));
        return ok("支付成功");
    }
}
