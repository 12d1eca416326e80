// API stand-in for tests and the start class (not part of the app): order centre, order states, refunds,
// send-back and logistics endpoints. Order tabs: pay → stock_up → deliver → confirm → complete (or cancel);
// refund states: 0 applied, 1 send back, 2 sent back, 3 done, -1 customer service stepped in.
package com.telralor.stamp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

import static com.telralor.stamp.stub.ApiStandIn.fail;
import static com.telralor.stamp.stub.ApiStandIn.ok;
import static com.telralor.stamp.stub.Store.money;
import static com.telralor.stamp.stub.Store.num;
import static com.telralor.stamp.stub.Store.str;

final class OrderRoutes {

    static final List<String> TABS = Arrays.asList("pay", "stock_up", "deliver", "confirm", "complete", "cancel", "refund");

    private OrderRoutes() {
    }

    static void register(ApiStandIn s) {
        s.route("/order_buyer/get_order_cnt", true, c -> {
            JsonObject cnt = new JsonObject();
            for (String tab : new String[]{"pay", "stock_up", "deliver", "confirm"}) {
                cnt.addProperty(tab + "_cnt", c.mine("orders").stream().filter(o -> tab.equals(str(o, "tab"))).count());
            }
            cnt.addProperty("refund_cnt", c.mine("refunds").stream().filter(r -> num(r, "state") != 3).count());
            JsonObject o = ok();
            o.add("order_cnt", cnt);
            return o;
        });
        s.route("/order_buyer/order_list", true, c -> {
            List<JsonObject> rows = c.mine("orders");
            rows.removeIf(o -> !str(o, "tab").equals(c.p("tab")));
            Store.sort(rows, "createdate", "DESC");
            return c.page(rows.stream().map(o -> view(c, o)).collect(java.util.stream.Collectors.toList()));
        });
        s.route("/order_buyer/order_detail", true, c -> {
            JsonObject o = myOrder(c, c.p("order_id"));
            if (o == null) {
                return fail("订单不存在");
            }
            JsonObject d = view(c, o);
            JsonArray pay = new JsonArray();
            pay.add(line("商品金额", "¥" + money(goods(o))));
            pay.add(line("运费", "¥" + money(num(o, "postage"))));
            pay.add(line("实付款", "¥" + money(amount(o))));
            d.add("payment_detail", pay);
            JsonObject out = ok();
            out.add("detail", d);
            return out;
        });
        s.route("/order_buyer/cancel_order", true, c -> {
            JsonObject o = myOrder(c, c.p("order_id"));
            if (o == null || !"pay".equals(str(o, "tab"))) {
                return fail("只能取消待付款订单");
            }
            setTab(o, "cancel");
            o.addProperty("end_date_time", Store.now());
            for (JsonElement e : o.getAsJsonArray("products")) {
                JsonObject p = c.store.find("products", "product_id", str(e.getAsJsonObject(), "product_id"));
                if (p != null) {
                    p.addProperty("stock", String.valueOf((int) (num(p, "stock") + num(e.getAsJsonObject(), "qty"))));
                }
            }
            CoreRoutes.notice(c, str(o, "order_id"), "订单取消", amount(o), "订单" + str(o, "order_id") + "已取消");
            return ok("订单已取消");
        });
        s.route("/order_buyer/confirm", true, c -> {
            JsonObject o = myOrder(c, c.p("order_id"));
            if (o == null || !("deliver".equals(str(o, "tab")) || "confirm".equals(str(o, "tab")))) {
                return fail("该订单不能确认收货");
            }
            setTab(o, "complete");
            o.addProperty("confirm_date_time", Store.now());
            o.addProperty("end_date_time", Store.now());
            CoreRoutes.notice(c, str(o, "order_id"), "确认收货", amount(o), "订单" + str(o, "order_id") + "已确认收货");
            return ok("确认收货成功");
        });
        s.route("/order_buyer/apply_refund", true, OrderRoutes::applyRefund);
        s.route("/order_buyer/refund_list", true, c -> {
            List<JsonObject> rows = c.mine("refunds");
            Store.sort(rows, "createdate", "DESC");
            return c.page(rows.stream().map(r -> refundView(c, r)).collect(java.util.stream.Collectors.toList()));
        });
        s.route("/order_buyer/refund_detail", true, c -> {
            JsonObject r = myRefund(c, c.p("refund_id"));
            if (r == null) {
                return fail("退款不存在");
            }
            JsonObject order = c.store.find("orders", "order_id", str(r, "order_id"));
            JsonObject d = new JsonObject();
            d.addProperty("order_id", str(r, "order_id"));
            d.addProperty("refund_id", str(r, "refund_id"));
            d.addProperty("state", (int) num(r, "state"));
            d.addProperty("refund_money_title", str(r, "refund_money_title"));
            d.addProperty("loss_fee", str(r, "loss_fee"));
            d.addProperty("loss_fee_cause", str(r, "loss_fee_cause"));
            JsonObject shop = c.store.find("shops", "seller_uuid", str(order, "seller_uuid"));
            d.add("shop_addr_info", shop != null && shop.has("address") ? shop.get("address").deepCopy() : new JsonObject());
            d.add("products", refundProducts(c, r, order));
            JsonObject out = ok();
            out.add("detail", d);
            return out;
        });
        s.route("/order_buyer/cancel_apply_refund", true, c -> {
            JsonObject r = myRefund(c, c.p("refund_id"));
            if (r == null || num(r, "state") >= 2) {
                return fail("该退款不能撤销");
            }
            JsonObject order = c.store.find("orders", "order_id", str(r, "order_id"));
            forRefunded(r, order, (p, qty) -> p.addProperty("await_refund_qty", Math.max(0, (int) num(p, "await_refund_qty") - qty)));
            setTab(order, str(order, "last_state"));
            order.remove("refund_id");
            c.store.remove("refunds", x -> str(x, "refund_id").equals(str(r, "refund_id")));
            return ok("已撤销退款申请");
        });
        s.route("/order/apply_mall_kefu_intervene", true, c -> {
            List<JsonObject> rs = c.mine("refunds");
            rs.removeIf(r -> !str(r, "order_id").equals(c.p("order_id")) || num(r, "state") == 3);
            if (rs.isEmpty()) {
                return fail("该订单没有进行中的退款");
            }
            rs.get(0).addProperty("state", -1);
            rs.get(0).addProperty("refund_money_title", "平台客服已介入处理");
            return ok("已申请客服介入");
        });
        s.route("/order_buyer/write_back_expressno", true, c -> backExpress(c, 1));
        s.route("/order_buyer/update_back_expressno", true, c -> backExpress(c, 2));
        s.route("/order/query_logistics", true, c -> {
            JsonObject o = myOrder(c, c.p("order_id"));
            if (o == null || str(o, "expressno").isEmpty()) {
                return fail("暂无物流信息");
            }
            return trace(str(o, "express_type"), str(o, "expressno"), "deliver".equals(str(o, "tab")) ? 1 : 3, o.getAsJsonArray("traces"));
        });
        s.route("/order/query_back_logistics", true, c -> {
            JsonObject r = myRefund(c, c.p("refund_id"));
            if (r == null || str(r, "back_expressno").isEmpty()) {
                return fail("暂无物流信息");
            }
            return trace("", str(r, "back_expressno"), num(r, "state") == 3 ? 3 : 1, r.getAsJsonArray("back_traces"));
        });
    }

    // ---------------------------------------------------------------------------------------
    static void setTab(JsonObject order, String tab) {
        order.addProperty("tab", tab);
    }

    static double goods(JsonObject order) {
        double sum = 0;
        for (JsonElement e : order.getAsJsonArray("products")) {
            sum += num(e.getAsJsonObject(), "price") * num(e.getAsJsonObject(), "qty");
        }
        return Store.round2(sum);
    }

    static double amount(JsonObject order) {
        return Store.round2(goods(order) + num(order, "postage"));
    }

    private static JsonObject myOrder(Call c, String id) {
        JsonObject o = c.store.find("orders", "order_id", id);
        return o != null && c.uid().equals(str(o, "uid")) ? o : null;
    }

    private static JsonObject myRefund(Call c, String id) {
        JsonObject r = c.store.find("refunds", "refund_id", id);
        return r != null && c.uid().equals(str(r, "uid")) ? r : null;
    }

    private static JsonObject line(String title, String price) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("price", price);
        return o;
    }

    /** An order as the app's OrderInfo bean reads it: scalar fields, the shop, amounts and product rows. */
    static JsonObject view(Call c, JsonObject o) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"order_id", "groupno", "refund_id", "expressno", "createdate", "pay_type", "pay_date_time",
                "deliver_date_time", "receive_date_time", "confirm_date_time", "end_date_time", "receive_user", "receive_phone",
                "address", "address_tag", "seller_uuid"}) {
            v.addProperty(k, str(o, k));
        }
        v.addProperty("state", TABS.indexOf(str(o, "tab")));
        v.addProperty("last_state", str(o, "last_state"));
        JsonObject shop = c.store.find("shops", "seller_uuid", str(o, "seller_uuid"));
        v.addProperty("seller_shop_name", str(shop, "shop_name"));
        v.addProperty("seller_shop_phone", str(shop, "shop_phone"));
        v.addProperty("seller_shop_logo", str(shop, "shop_logo"));
        v.addProperty("seller_shop_type", str(shop, "shop_type"));
        v.addProperty("buyer_uuid", "U" + str(o, "uid"));
        v.addProperty("postage", money(num(o, "postage")));
        v.addProperty("amount", amount(o));
        v.addProperty("pay_amount", amount(o));
        JsonArray ps = new JsonArray();
        double original = 0;
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject row = productRow(c, o, e.getAsJsonObject());
            original += num(row, "original_price") * num(row, "qty");
            ps.add(row);
        }
        v.addProperty("original_price", money(original));
        v.add("products", ps);
        return v;
    }

    private static JsonObject productRow(Call c, JsonObject order, JsonObject op) {
        JsonObject p = c.store.find("products", "product_id", str(op, "product_id"));
        JsonObject row = new JsonObject();
        row.addProperty("id", str(op, "id"));
        row.addProperty("order_id", str(order, "order_id"));
        row.addProperty("product_id", str(op, "product_id"));
        row.addProperty("title", str(p, "title"));
        row.addProperty("image", str(p, "image"));
        row.addProperty("qty", String.valueOf((int) num(op, "qty")));
        row.addProperty("price", money(num(op, "price")));
        row.addProperty("unit_price", money(num(op, "price")));
        row.addProperty("original_price", money(num(p, "original_price")));
        row.addProperty("unit_original_price", money(num(p, "original_price")));
        row.addProperty("stamp_unit", str(p, "stamp_unit"));
        row.addProperty("createdate", str(order, "createdate"));
        row.addProperty("refund_qty", (int) num(op, "refund_qty"));
        row.addProperty("await_refund_qty", (int) num(op, "await_refund_qty"));
        return row;
    }

    interface QtyAction {
        void apply(JsonObject orderProduct, int qty);
    }

    /** Runs action on each order product a refund names, with the refunded quantity. */
    private static void forRefunded(JsonObject refund, JsonObject order, QtyAction action) {
        for (JsonElement e : refund.getAsJsonArray("products")) {
            for (JsonElement op : order.getAsJsonArray("products")) {
                if (str(op.getAsJsonObject(), "product_id").equals(str(e.getAsJsonObject(), "product_id"))) {
                    action.apply(op.getAsJsonObject(), (int) num(e.getAsJsonObject(), "qty"));
                    break;
                }
            }
        }
    }

    private static JsonArray refundProducts(Call c, JsonObject refund, JsonObject order) {
        JsonArray out = new JsonArray();
        forRefunded(refund, order, (op, qty) -> {
            JsonObject row = productRow(c, order, op);
            row.addProperty("qty", String.valueOf(qty));
            out.add(row);
        });
        return out;
    }

    private static double refundAmount(JsonObject refund, JsonObject order) {
        double[] sum = {0};
        forRefunded(refund, order, (op, qty) -> sum[0] += num(op, "price") * qty);
        return Store.round2(sum[0]);
    }

    private static JsonObject refundView(Call c, JsonObject r) {
        JsonObject order = c.store.find("orders", "order_id", str(r, "order_id"));
        JsonObject v = view(c, order);
        v.addProperty("refund_id", str(r, "refund_id"));
        v.addProperty("state", (int) num(r, "state"));
        v.addProperty("amount", refundAmount(r, order));
        v.addProperty("createdate", str(r, "createdate"));
        v.add("products", refundProducts(c, r, order));
        return v;
    }

    /** product_json: [{"product_id":..,"qty":..}] (as a string); empty = the whole order. */
    private static JsonObject applyRefund(Call c) {
        JsonObject o = myOrder(c, c.p("order_id"));
        if (o == null) {
            return fail("订单不存在");
        }
        String tab = str(o, "tab");
        if (!(tab.equals("stock_up") || tab.equals("deliver") || tab.equals("confirm"))) {
            return fail("该订单不能申请退款");
        }
        JsonArray products = new JsonArray();
        if (c.p("product_json").trim().isEmpty() || c.p("product_json").trim().equals("[]")) {
            for (JsonElement e : o.getAsJsonArray("products")) {
                JsonObject x = new JsonObject();
                x.addProperty("product_id", str(e.getAsJsonObject(), "product_id"));
                x.addProperty("qty", String.valueOf((int) (num(e.getAsJsonObject(), "qty") - num(e.getAsJsonObject(), "refund_qty"))));
                products.add(x);
            }
        } else {
            for (JsonElement e : JsonParser.parseString(c.p("product_json")).getAsJsonArray()) {
                JsonObject want = e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()).getAsJsonObject() : e.getAsJsonObject();
                JsonObject op = null;
                for (JsonElement x : o.getAsJsonArray("products")) {
                    if (str(x.getAsJsonObject(), "product_id").equals(str(want, "product_id"))) {
                        op = x.getAsJsonObject();
                    }
                }
                int qty = (int) num(want, "qty");
                if (op == null || qty <= 0 || qty > num(op, "qty") - num(op, "refund_qty")) {
                    return fail("退款商品或数量有误");
                }
                products.add(want);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("refund_id", c.store.newId("R"));
        r.addProperty("order_id", str(o, "order_id"));
        r.addProperty("uid", c.uid());
        r.addProperty("state", 0);
        r.addProperty("is_receive", c.p("is_receive"));
        r.addProperty("explain", c.p("explain"));
        r.addProperty("cause", c.p("cause"));
        r.addProperty("createdate", Store.now());
        r.addProperty("refund_money_title", "");
        r.addProperty("loss_fee", "0.00");
        r.addProperty("loss_fee_cause", "");
        r.add("products", products);
        r.addProperty("back_expressno", "");
        r.add("back_traces", new JsonArray());
        c.store.arr("refunds").add(r);
        forRefunded(r, o, (op, qty) -> op.addProperty("await_refund_qty", (int) num(op, "await_refund_qty") + qty));
        o.addProperty("last_state", tab);
        o.addProperty("refund_id", str(r, "refund_id"));
        o.addProperty("apply_refund_date_time", Store.now());
        setTab(o, "refund");
        CoreRoutes.notice(c, str(o, "order_id"), "申请退款", refundAmount(r, o), "订单" + str(o, "order_id") + "已申请退款");
        return ok("退款申请已提交");
    }

    /** write (from state 1) or update (in state 2) the courier number of a send-back. */
    private static JsonObject backExpress(Call c, int fromState) {
        JsonObject r = myRefund(c, c.p("refund_id"));
        if (r == null || num(r, "state") != fromState) {
            return fail(fromState == 1 ? "当前状态不能寄回" : "当前状态不能修改单号");
        }
        if (c.p("expressno").trim().isEmpty()) {
            return fail("请输入快递单号");
        }
        r.addProperty("back_expressno", c.p("expressno").trim());
        JsonArray t = new JsonArray();
        t.add(line2(Store.now(), "[寄件] 快件已揽收"));
        r.add("back_traces", t);
        r.addProperty("state", 2);
        r.addProperty("refund_money_title", "等待卖家确认收货");
        return ok(fromState == 1 ? "寄回单号已提交" : "单号已修改");
    }

    private static JsonObject line2(String time, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("time", time);
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject trace(String type, String number, int deliveryStatus, JsonArray list) {
        JsonObject res = new JsonObject();
        res.addProperty("type", type);
        res.addProperty("number", number);
        res.addProperty("deliverystatus", deliveryStatus);
        res.add("list", list == null ? new JsonArray() : list.deepCopy());
        JsonObject o = ok();
        o.add("result", res);
        return o;
    }

    // ---- seller-side steps, for tests (ApiStandIn.deliver / signFor / setRefundState) ----------
    static boolean deliver(Store store, String orderId) {
        JsonObject o = store.find("orders", "order_id", orderId);
        if (o == null || !"stock_up".equals(str(o, "tab"))) {
            return false;
        }
        setTab(o, "deliver");
        o.addProperty("expressno", "SF" + (9000000000L + orderId.hashCode() % 1000000));
        o.addProperty("express_type", "SFEXPRESS");
        o.addProperty("deliver_date_time", Store.now());
        JsonArray t = new JsonArray();
        t.add(line2(Store.now(), "[发货地] 已揽收"));
        o.add("traces", t);
        return true;
    }

    static boolean signFor(Store store, String orderId) {
        JsonObject o = store.find("orders", "order_id", orderId);
        if (o == null || !"deliver".equals(str(o, "tab"))) {
            return false;
        }
        setTab(o, "confirm");
        o.addProperty("receive_date_time", Store.now());
        JsonArray t = new JsonArray();
        t.add(line2(Store.now(), "[收货地] 已签收"));
        t.addAll(o.getAsJsonArray("traces"));
        o.add("traces", t);
        return true;
    }

    /** 1 = the seller agrees (send back), 3 = the seller got the goods: the money goes back to the wallet. */
    static boolean setRefundState(Store store, String refundId, int state) {
        JsonObject r = store.find("refunds", "refund_id", refundId);
        if (r == null) {
            return false;
        }
        r.addProperty("state", state);
        if (state == 1) {
            r.addProperty("refund_money_title", "卖家已同意，请寄回商品");
        }
        if (state == 3) {
            JsonObject order = store.find("orders", "order_id", str(r, "order_id"));
            JsonObject user = store.find("users", "uid", str(r, "uid"));
            double money = refundAmount(r, order);
            r.addProperty("refund_money_title", "退款成功，已退回余额" + money(money));
            user.addProperty("balance", Store.round2(num(user, "balance") + money));
            forRefunded(r, order, (op, qty) -> {
                op.addProperty("await_refund_qty", Math.max(0, (int) num(op, "await_refund_qty") - qty));
                op.addProperty("refund_qty", (int) num(op, "refund_qty") + qty);
            });
            boolean all = true;
            for (JsonElement e : order.getAsJsonArray("products")) {
                all &= num(e.getAsJsonObject(), "refund_qty") >= num(e.getAsJsonObject(), "qty");
            }
            setTab(order, all ? "cancel" : str(order, "last_state"));
            JsonObject b = new JsonObject();
            b.addProperty("uid", str(r, "uid"));
            b.addProperty("event", "退款");
            b.addProperty("money", "+" + money(money));
            b.addProperty("op_date", Store.now());
            b.addProperty("title", "订单" + str(order, "order_id") + "退款");
            store.arr("bills").add(b);
        }
        return true;
    }
}
