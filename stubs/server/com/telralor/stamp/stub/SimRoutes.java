// API stand-in for tests and the start class (not part of the app): simulated trading. A user has trading
// groups (type "0", with a cash balance) and one "my assets" group (type "1", outside holdings); positions and
// deals live per group. Current prices are the stamps' market prices.
package com.telralor.stamp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.telralor.stamp.stub.ApiStandIn.fail;
import static com.telralor.stamp.stub.ApiStandIn.ok;
import static com.telralor.stamp.stub.Store.money;
import static com.telralor.stamp.stub.Store.num;
import static com.telralor.stamp.stub.Store.round2;
import static com.telralor.stamp.stub.Store.str;

final class SimRoutes {

    private SimRoutes() {
    }

    static void register(ApiStandIn s) {
        s.route("/simulate/activate", false, c -> {
            JsonObject u = c.userOrPhone();
            if (u == null) {
                return fail("请先登录");
            }
            JsonObject o = ok("已开通");
            o.addProperty("balance", num(ensure(c, str(u, "uid")), "balance"));
            return o;
        });
        s.route("/simulate/simulate_info", true, c -> {
            JsonObject acc = c.store.find("sim_accounts", "uid", c.uid());
            JsonObject o = ok();
            o.addProperty("balance", acc == null ? 0 : num(acc, "balance"));
            o.addProperty("activate_state", acc == null ? 0 : 1);
            return o;
        });
        s.route("/Simulate/get_group_name_list", true, c -> {
            ensure(c, c.uid());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : c.mine("sim_groups")) {
                if ("0".equals(str(g, "type"))) {
                    JsonObject r = MarketRoutes.pick(g, "name", "type", "group_id");
                    r.addProperty("balance", money(num(g, "balance")));
                    r.addProperty("initial_balance", money(num(g, "initial_balance")));
                    rows.add(r);
                }
            }
            return Call.items(rows);
        });
        s.route("/Simulate/add_group", true, c -> {
            String name = c.p("name").trim();
            if (name.isEmpty()) {
                return fail("请输入组合名称");
            }
            for (JsonObject g : c.mine("sim_groups")) {
                if (name.equals(str(g, "name"))) {
                    return fail("组合名称已存在");
                }
            }
            ensure(c, c.uid());
            newGroup(c, c.uid(), name, "0");
            return ok("添加成功");
        });
        s.route("/Simulate/get_group_info", true, c -> {
            JsonObject g = groupOrFirst(c, c.p("group_id"));
            return g == null ? fail("请先选择组合") : totals(c, g, ok());
        });
        s.route("/Simulate/get_my_asset_info", true, c -> {
            ensure(c, c.uid());
            JsonObject g = c.mine("sim_groups").stream().filter(x -> "1".equals(str(x, "type"))).findFirst().orElse(null);
            JsonObject o = ok();
            for (String k : new String[]{"group_id", "name", "createdate", "type"}) {
                o.addProperty(k, str(g, k));
            }
            o.addProperty("balance", money(num(g, "balance")));
            o.addProperty("initial_balance", money(num(g, "initial_balance")));
            return totals(c, g, o);
        });
        s.route("/Simulate/get_group_list", true, c -> {
            JsonObject g = groupOrFirst(c, c.p("group_id"));
            if (g == null) {
                return fail("请先选择组合");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : positions(c, g)) {
                if (num(p, "qty") > 0) {
                    rows.add(positionRow(c, p));
                }
            }
            return Call.items(rows);
        });
        s.route("/Simulate/get_group_info_by_stamp_id", true, c -> {
            JsonObject g = group(c, c.p("group_id"));
            JsonObject p = g == null ? null : position(c, g, c.p("stamp_id"), false);
            if (p == null) {
                return fail("没有该持仓");
            }
            JsonObject row = positionRow(c, p);
            JsonArray deals = new JsonArray();
            List<JsonObject> ds = c.store.where("sim_deals", d -> str(d, "group_id").equals(str(g, "group_id"))
                    && str(d, "stamp_id").equals(c.p("stamp_id")));
            Store.sort(ds, "createdate", "DESC");
            for (JsonObject d : ds) {
                JsonObject x = MarketRoutes.pick(d, "mnid", "name", "stamp_id", "group_id", "deal_type", "price", "qty", "brokerage", "tax", "createdate");
                x.addProperty("uuid", "U" + str(d, "uid"));
                x.addProperty("net_change", num(row, "net_change"));
                x.addProperty("cost_price", str(row, "cost_price"));
                x.addProperty("new_price", str(row, "new_price"));
                x.addProperty("now_price", str(row, "now_price"));
                x.addProperty("hold_price", str(row, "cys_price"));
                deals.add(x);
            }
            row.add("items", deals);
            JsonArray items = new JsonArray();
            items.add(row);
            return Call.items(items);
        });
        s.route("/Simulate/buy", true, c -> trade(c, "1"));
        s.route("/Simulate/sale", true, c -> trade(c, "2"));
        s.route("/Simulate/add_asset", true, c -> trade(c, "0"));
        s.route("/Simulate/del_group_by_id", true, c -> {
            JsonObject g = group(c, c.p("group_id"));
            if (g == null) {
                return fail("组合不存在");
            }
            String gid = str(g, "group_id");
            String sid = c.p("stamp_id");
            if (sid.isEmpty()) {
                c.store.remove("sim_groups", x -> str(x, "group_id").equals(gid));
            }
            c.store.remove("sim_positions", x -> str(x, "group_id").equals(gid) && (sid.isEmpty() || sid.equals(str(x, "stamp_id"))));
            c.store.remove("sim_deals", x -> str(x, "group_id").equals(gid) && (sid.isEmpty() || sid.equals(str(x, "stamp_id"))));
            return ok("删除成功");
        });
    }

    // ---------------------------------------------------------------------------------------
    /** Opens the simulation account on first use: a "my assets" group and a first trading group. */
    private static JsonObject ensure(Call c, String uid) {
        JsonObject acc = c.store.find("sim_accounts", "uid", uid);
        if (acc == null) {
            acc = new JsonObject();
            acc.addProperty("uid", uid);
            acc.addProperty("activated", true);
            acc.addProperty("balance", initial(c));
            c.store.arr("sim_accounts").add(acc);
        }
        if (c.store.where("sim_groups", g -> uid.equals(str(g, "uid"))).isEmpty()) {
            newGroup(c, uid, "我的资产", "1");
            newGroup(c, uid, "模拟组合1", "0");
        }
        return acc;
    }

    private static double initial(Call c) {
        return c.store.db.has("sim_initial_balance") ? c.store.db.get("sim_initial_balance").getAsDouble() : 100000;
    }

    private static void newGroup(Call c, String uid, String name, String type) {
        JsonObject g = new JsonObject();
        g.addProperty("group_id", c.store.newId("G"));
        g.addProperty("uid", uid);
        g.addProperty("name", name);
        g.addProperty("type", type);
        g.addProperty("initial_balance", "0".equals(type) ? initial(c) : 0);
        g.addProperty("balance", "0".equals(type) ? initial(c) : 0);
        g.addProperty("createdate", Store.now());
        c.store.arr("sim_groups").add(g);
    }

    private static JsonObject group(Call c, String id) {
        JsonObject g = c.store.find("sim_groups", "group_id", id);
        return g != null && c.uid().equals(str(g, "uid")) ? g : null;
    }

    /** The group of id; an empty id (none picked yet) means the user's first portfolio group, as a server's default. */
    private static JsonObject groupOrFirst(Call c, String id) {
        return !id.isEmpty() ? group(c, id) : c.mine("sim_groups").stream().filter(x -> "0".equals(str(x, "type"))).findFirst().orElse(null);
    }

    private static List<JsonObject> positions(Call c, JsonObject g) {
        return c.store.where("sim_positions", p -> str(p, "group_id").equals(str(g, "group_id")));
    }

    private static JsonObject position(Call c, JsonObject g, String stampId, boolean create) {
        for (JsonObject p : positions(c, g)) {
            if (stampId.equals(str(p, "stamp_id"))) {
                return p;
            }
        }
        if (!create) {
            return null;
        }
        JsonObject p = new JsonObject();
        p.addProperty("group_id", str(g, "group_id"));
        p.addProperty("stamp_id", stampId);
        for (String k : new String[]{"qty", "bought_qty", "cost", "realized", "total_brokerage", "total_tax"}) {
            p.addProperty(k, 0);
        }
        c.store.arr("sim_positions").add(p);
        return p;
    }

    private static double marketPrice(Call c, JsonObject p) {
        JsonObject st = c.store.find("stamps", "stamp_id", str(p, "stamp_id"));
        return st == null ? (num(p, "qty") > 0 ? num(p, "cost") / num(p, "qty") : 0) : num(st, "price");
    }

    private static JsonObject positionRow(Call c, JsonObject p) {
        JsonObject st = c.store.find("stamps", "stamp_id", str(p, "stamp_id"));
        double qty = num(p, "qty");
        double cost = num(p, "cost");
        double price = marketPrice(c, p);
        double value = qty * price;
        double floating = value - cost;
        double invested = num(p, "bought_cost") > 0 ? num(p, "bought_cost") : cost;
        JsonObject r = new JsonObject();
        r.addProperty("name", str(p, "name"));
        r.addProperty("stamp_id", str(p, "stamp_id"));
        r.addProperty("net_change", st == null ? 0 : MarketRoutes.netChange(st));
        r.addProperty("new_price", money(price));
        r.addProperty("now_price", money(price));
        r.addProperty("price", money(price));
        r.addProperty("cost_price", money(qty > 0 ? cost / qty : 0));
        r.addProperty("float_cost_price", money(qty > 0 ? cost / qty : 0));
        r.addProperty("float_now_price", money(price));
        r.addProperty("cys_price", money(value));
        r.addProperty("use_qty", money(qty));
        r.addProperty("qty", money(num(p, "bought_qty")));
        r.addProperty("cost", money(cost));
        r.addProperty("total_brokerage", money(num(p, "total_brokerage")));
        r.addProperty("total_tax", money(num(p, "total_tax")));
        r.addProperty("float_accumulative_price", money(floating));
        r.addProperty("float_accumulative_percent", round2(cost > 0 ? floating / cost * 100 : 0));
        r.addProperty("accumulative_price", round2(num(p, "realized") + floating));
        r.addProperty("accumulative_percent", round2(invested > 0 ? (num(p, "realized") + floating) / invested * 100 : 0));
        return r;
    }

    /** Group figures (top level): market value, cost, floating and accumulated profit. */
    private static JsonObject totals(Call c, JsonObject g, JsonObject o) {
        double cost = 0;
        double value = 0;
        double realized = 0;
        for (JsonObject p : positions(c, g)) {
            cost += num(p, "cost");
            value += num(p, "qty") * marketPrice(c, p);
            realized += num(p, "realized");
        }
        boolean trading = "0".equals(str(g, "type"));
        double floating = value - cost;
        double initial = num(g, "initial_balance");
        double accumulated = trading ? num(g, "balance") + value - initial : realized + floating;
        double base = trading ? initial : cost;
        o.addProperty("cost_price", money(cost));
        o.addProperty("float_cost_price", money(cost));
        o.addProperty("float_now_price", money(value));
        o.addProperty("now_price", money(trading ? num(g, "balance") + value : value));
        o.addProperty("cys_price", money(value));
        o.addProperty("float_accumulative_price", money(floating));
        o.addProperty("float_accumulative_percent", round2(cost > 0 ? floating / cost * 100 : 0));
        o.addProperty("accumulative_price", money(accumulated));
        o.addProperty("accumulative_percent", round2(base > 0 ? accumulated / base * 100 : 0));
        return o;
    }

    /** dealType "1" buy, "2" sell, "0" an outside holding added to my assets (no cash moves, dated buy_date). */
    private static JsonObject trade(Call c, String dealType) {
        JsonObject g = group(c, c.p("group_id"));
        if (g == null) {
            return fail("请先选择组合");
        }
        String stampId = c.p("stamp_id");
        double price = Store.toNum(c.p("price"));
        double qty = Store.toNum(c.p("qty"));
        double brokerage = Store.toNum(c.p("brokerage"));
        double tax = Store.toNum(c.p("tax"));
        if (stampId.isEmpty() || c.store.find("stamps", "stamp_id", stampId) == null) {
            return fail("请选择邮票");
        }
        if (qty <= 0 || price <= 0) {
            return fail("请输入正确的价格和数量");
        }
        if ("0".equals(dealType) && c.p("buy_date").isEmpty()) {
            return fail("请选择买入日期");
        }
        JsonObject p = position(c, g, stampId, !"2".equals(dealType));
        if ("2".equals(dealType)) {
            if (p == null || num(p, "qty") + 1e-9 < qty) {
                return fail("持仓不足");
            }
            double avg = num(p, "cost") / num(p, "qty");
            double proceeds = price * qty - brokerage - tax;
            g.addProperty("balance", round2(num(g, "balance") + proceeds));
            p.addProperty("realized", round2(num(p, "realized") + proceeds - avg * qty));
            p.addProperty("cost", round2(num(p, "cost") - avg * qty));
            p.addProperty("qty", num(p, "qty") - qty);
        } else {
            double amount = price * qty + brokerage + tax;
            if ("1".equals(dealType)) {
                if (num(g, "balance") + 1e-9 < amount) {
                    return fail("余额不足");
                }
                g.addProperty("balance", round2(num(g, "balance") - amount));
            }
            p.addProperty("qty", num(p, "qty") + qty);
            p.addProperty("bought_qty", num(p, "bought_qty") + qty);
            p.addProperty("cost", round2(num(p, "cost") + amount));
            p.addProperty("bought_cost", round2(num(p, "bought_cost") + amount));
        }
        p.addProperty("name", c.p("name").isEmpty() ? str(c.store.find("stamps", "stamp_id", stampId), "title") : c.p("name"));
        p.addProperty("total_brokerage", round2(num(p, "total_brokerage") + brokerage));
        p.addProperty("total_tax", round2(num(p, "total_tax") + tax));
        JsonObject d = new JsonObject();
        d.addProperty("mnid", c.store.newId("D"));
        d.addProperty("uid", c.uid());
        d.addProperty("group_id", str(g, "group_id"));
        d.addProperty("stamp_id", stampId);
        d.addProperty("name", str(p, "name"));
        d.addProperty("deal_type", "2".equals(dealType) ? "2" : "1");
        d.addProperty("price", money(price));
        d.addProperty("qty", money(qty));
        d.addProperty("brokerage", money(brokerage));
        d.addProperty("tax", money(tax));
        d.addProperty("createdate", "0".equals(dealType) ? c.p("buy_date") + " 00:00:00" : Store.now());
        c.store.arr("sim_deals").add(d);
        return ok("2".equals(dealType) ? "卖出成功" : "买入成功");
    }
}
