// API stand-in for tests and the start class (not part of the app): stamp encyclopedia, coins and banknotes,
// market figures and rankings, watch lists, price forecasts and recommendations.
package com.telralor.stamp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.telralor.stamp.stub.ApiStandIn.fail;
import static com.telralor.stamp.stub.ApiStandIn.ok;
import static com.telralor.stamp.stub.Store.money;
import static com.telralor.stamp.stub.Store.num;
import static com.telralor.stamp.stub.Store.str;

final class MarketRoutes {

    private MarketRoutes() {
    }

    static void register(ApiStandIn s) {
        // ---- encyclopedia ----
        s.route("/stamp/stamp_type_navs", false, c -> Call.items(c.store.arr("stamp_type_navs")));
        s.route("/stamp/year_navs", false, c -> Call.items(c.store.arr("year_navs")));
        s.route("/stamp/topic_navs", false, c -> Call.items(c.store.arr("topics")));
        s.route("/stamp/get_topic_group_tab", false, c -> Call.items(c.store.arr("topic_groups")));
        s.route("/stamp/get_stamp_year_book_list", false, c -> c.page(c.store.where("year_books", x -> true)));
        s.route("/stamp/get_stamp_list_by_year", false, c -> stampList(c, st -> c.p("year").isEmpty() || c.p("year").equals(str(st, "year"))));
        s.route("/stamp/get_stamp_list", false, c -> stampList(c, st -> c.p("category").isEmpty() || c.p("category").equals(str(st, "category"))));
        s.route("/stamp/get_stamp_list_by_topic", false, c -> stampList(c, st -> c.p("topic_id").isEmpty() || c.p("topic_id").equals(str(st, "topic_id"))));
        s.route("/stamp/search_stamp", false, c -> {
            String key = c.p("key").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject st : c.store.where("stamps", st -> key.isEmpty() || str(st, "title").contains(key)
                    || str(st, "stamp_id").equalsIgnoreCase(key) || str(st, "year").equals(key))) {
                rows.add(pick(st, "category", "stamp_id", "title", "price", "image", "publish_date"));
            }
            return Call.items(rows);
        });
        s.route("/stamp/get_stamp_detail", false, c -> {
            JsonObject st = c.store.find("stamps", "stamp_id", c.p("stamp_id"));
            if (st == null) {
                return fail("邮票不存在");
            }
            JsonObject stamp = new JsonObject();
            for (Map.Entry<String, JsonElement> e : st.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    stamp.add(e.getKey(), e.getValue());
                }
            }
            stamp.addProperty("stamp_price", str(st, "price"));
            JsonObject topic = c.store.find("topics", "topic_id", str(st, "topic_id"));
            JsonObject t = new JsonObject();
            t.addProperty("topic_id", str(st, "topic_id"));
            t.addProperty("sn", str(st, "sn"));
            t.addProperty("topic", str(topic, "title"));
            t.addProperty("image", str(topic, "image"));
            t.addProperty("type", str(topic, "type"));
            JsonObject d = new JsonObject();
            d.add("stamp", stamp);
            d.add("stamp_topic", t);
            d.add("stamp_images", st.has("images") ? st.get("images").deepCopy() : new JsonArray());
            d.add("stamp_items", st.has("items") ? st.get("items").deepCopy() : new JsonArray());
            st.addProperty("read_qty", String.valueOf((int) num(st, "read_qty") + 1));
            JsonObject o = ok();
            o.add("stamp_detail", d);
            return o;
        });

        // ---- commemorative coins and banknotes ----
        s.route("/souvenir/souvenir_coin_navs", false, c -> Call.items(c.store.arr("souvenir_coin_navs")));
        s.route("/souvenir/souvenir_banknote_navs", false, c -> Call.items(c.store.arr("souvenir_banknote_navs")));
        s.route("/souvenir/get_souvenir_list", false, c -> {
            List<JsonObject> rows = c.store.where("souvenirs", v -> (c.p("category").isEmpty() || c.p("category").equals(str(v, "category")))
                    && (c.p("sub_category").isEmpty() || c.p("sub_category").equals(str(v, "sub_category"))));
            Store.sort(rows, c.p("orderBy").isEmpty() ? "publish_date" : c.p("orderBy"), c.p("direction"));
            return c.page(rows.stream().map(v -> pick(v, "svno", "title", "price", "fares_amount", "image", "publish_date",
                    "comment_qty", "like_qty", "read_qty", "share_qty")).collect(Collectors.toList()));
        });
        s.route("/souvenir/get_souvenir_detail", false, c -> {
            JsonObject v = c.store.find("souvenirs", "svno", c.p("svno"));
            if (v == null) {
                return fail("藏品不存在");
            }
            JsonObject d = new JsonObject();
            d.add("souvenir", pick(v, "title", "category", "publish_date", "sub_title", "content", "fares_amount", "thumbnail",
                    "souvenir_price", "svno"));
            d.add("souvenir_images", v.has("images") ? v.get("images").deepCopy() : new JsonArray());
            JsonObject o = ok();
            o.add("souvenir_detail", d);
            return o;
        });

        // ---- market figures ----
        s.route("/market/last_seven_days_stamp_market", false, c -> {
            JsonObject st = c.store.find("stamps", "stamp_id", c.p("stamp_id"));
            JsonArray items = new JsonArray();
            if (st != null && st.has("prices")) {
                JsonArray prices = st.getAsJsonArray("prices");
                for (int i = 0; i < prices.size(); i++) {
                    JsonObject p = new JsonObject();
                    p.addProperty("value", prices.get(i).getAsDouble());
                    p.addProperty("cday", java.time.LocalDate.now().minusDays(prices.size() - 1 - i).toString().substring(5));
                    items.add(p);
                }
            }
            JsonObject o = Call.items(items);
            o.addProperty("prefix", "¥");
            return o;
        });
        s.route("/market/rising_stamp_list", false, c -> ranking(c, "net_change", "DESC"));
        s.route("/market/drop_stamp_list", false, c -> ranking(c, "net_change", "ASC"));
        s.route("/market/stamp_volume_amount_list", false, c -> ranking(c, "volume", "DESC"));
        s.route("/market/stamp_volume_qty_list", false, c -> ranking(c, "volume_qty", "DESC"));
        s.route("/currencyMarket/Analyze/five_day_fund_flow_rose", false, c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject st : c.store.where("stamps", x -> true)) {
                JsonObject r = pick(st, "stamp_id", "title", "price");
                r.addProperty("net_inflow", money(num(st, "volume") * netChange(st) / 100));
                rows.add(r);
            }
            Store.sort(rows, "net_inflow", c.p("order_by"));
            return c.page(rows);
        });

        // ---- watch lists (types 1-4) ----
        s.route("/attention/attention_list", true, c -> {
            List<JsonObject> rows = c.mine("attentions");
            rows.removeIf(a -> !c.p("type").isEmpty() && !c.p("type").equals(str(a, "type")));
            Store.sort(rows, "createdate", "DESC");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : rows) {
                JsonObject st = c.store.find("stamps", "stamp_id", str(a, "stamp_id"));
                if (st != null) {
                    out.add(pick(st, "title", "stamp_id", "price", "publish_date", "image", "fares_amount"));
                }
            }
            return c.page(out);
        });
        s.route("/attention/add_attention", true, MarketRoutes::addAttention);
        s.route("/stamp/attention", true, MarketRoutes::addAttention);
        s.route("/attention/cancel_attention", true, c -> {
            int before = c.mine("attentions").size();
            c.store.remove("attentions", a -> str(a, "uid").equals(c.uid()) && str(a, "stamp_id").equals(c.p("stamp_id"))
                    && (c.p("type").isEmpty() || c.p("type").equals(str(a, "type"))));
            return before == c.mine("attentions").size() ? fail("您没有关注该邮票") : ok("取消成功");
        });

        // ---- price forecasts ----
        s.route("/Forecast/get_price_forecast_list", false, c -> {
            String type = c.p("type");
            String today = Store.today();
            String lastYear = String.valueOf(Integer.parseInt(today.substring(0, 4)) - 1);
            List<JsonObject> rows = forecasts(c, c.store.where("forecasts", f -> str(f, "parent_id").isEmpty()
                    && ("4".equals(type) ? str(f, "f_date").compareTo(today) < 0 : !"4".equals(type))));
            rows.removeIf(f -> !c.p("key").isEmpty() && !str(f, "title").contains(c.p("key")) && !str(f, "stamp_id").equalsIgnoreCase(c.p("key")));
            if ("3".equals(type)) {
                rows.removeIf(f -> str(c.store.find("stamps", "stamp_id", str(f, "stamp_id")), "year").compareTo(lastYear) < 0);
            }
            Store.sort(rows, "1".equals(type) ? "like_qty" : "createdate", "DESC");
            return c.page(rows);
        });
        s.route("/Forecast/get_sub_price_forecast_list", false, c -> {
            List<JsonObject> rows = forecasts(c, c.store.where("forecasts", f -> c.p("id").equals(str(f, "parent_id"))));
            Store.sort(rows, "createdate", "DESC");
            return c.page(rows);
        });
        s.route("/Forecast/bearish_price_forecast", true, c -> vote(c, "forecasts", true));
        s.route("/Forecast/cancel_bearish_price_forecast", true, c -> vote(c, "forecasts", false));
        s.route("/Forecast/add_price_forecast", true, c -> addForecast(c, null));
        s.route("/Forecast/add_sub_price_forecast", true, c -> {
            JsonObject parent = c.store.find("forecasts", "id", c.p("id"));
            return parent == null ? fail("预测不存在") : addForecast(c, parent);
        });

        // ---- recommendations ----
        s.route("/recommend/recommend_navs", false, c -> Call.items(c.store.arr("recommend_navs")));
        s.route("/recommend/get_recommend_list", false, c -> {
            List<JsonObject> rows = recommends(c, c.store.where("recommends", r -> str(r, "parent_id").isEmpty()
                    && (c.p("type").isEmpty() || "0".equals(c.p("type")) || c.p("type").equals(str(r, "r_type")))));
            rows.removeIf(r -> !c.p("key").isEmpty() && !str(r, "title").contains(c.p("key")) && !str(r, "stamp_id").equalsIgnoreCase(c.p("key")));
            Store.sort(rows, "createdate", "DESC");
            return c.page(rows);
        });
        s.route("/recommend/get_sub_recommend_list", false, c -> {
            List<JsonObject> rows = recommends(c, c.store.where("recommends", r -> c.p("id").equals(str(r, "parent_id"))));
            Store.sort(rows, "createdate", "DESC");
            return c.page(rows);
        });
        s.route("/recommend/bearish_recommend", true, c -> vote(c, "recommends", true));
        s.route("/recommend/cancel_bearish_recommend", true, c -> vote(c, "recommends", false));
        s.route("/recommend/add_recommend", true, c -> addRecommend(c, null));
        s.route("/recommend/add_sub_recommend", true, c -> {
            JsonObject parent = c.store.find("recommends", "id", c.p("id"));
            return parent == null ? fail("推荐不存在") : addRecommend(c, parent);
        });
    }

    // ---------------------------------------------------------------------------------------
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, str(from, k));
        }
        return o;
    }

    /** RightModel rows, filtered, sorted by orderBy/direction (default: newest first) and paged. */
    private static JsonObject stampList(Call c, Predicate<JsonObject> filter) {
        List<JsonObject> rows = c.store.where("stamps", filter);
        Store.sort(rows, c.p("orderBy").isEmpty() ? "publish_date" : c.p("orderBy"), c.p("direction"));
        return c.page(rows.stream().map(st -> pick(st, "title", "fares_amount", "image", "publish_date", "stamp_id", "price",
                "comment_qty", "like_qty", "read_qty", "share_qty", "year", "sn")).collect(Collectors.toList()));
    }

    /** Percent change of the last price against the day before. */
    static double netChange(JsonObject st) {
        JsonArray p = st.getAsJsonArray("prices");
        if (p == null || p.size() < 2 || p.get(p.size() - 2).getAsDouble() == 0) {
            return 0;
        }
        double prev = p.get(p.size() - 2).getAsDouble();
        return Store.round2((num(st, "price") - prev) / prev * 100);
    }

    private static JsonObject ranking(Call c, String field, String direction) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject st : c.store.where("stamps", x -> true)) {
            JsonObject r = pick(st, "stamp_id", "price", "title", "image", "volume_qty", "volume");
            r.addProperty("net_change", netChange(st));
            rows.add(r);
        }
        Store.sort(rows, field, direction);
        return c.page(rows);
    }

    private static JsonObject addAttention(Call c) {
        String type = c.p("type").isEmpty() ? "1" : c.p("type");
        if (c.store.find("stamps", "stamp_id", c.p("stamp_id")) == null) {
            return fail("邮票不存在");
        }
        for (JsonObject a : c.mine("attentions")) {
            if (str(a, "stamp_id").equals(c.p("stamp_id")) && str(a, "type").equals(type)) {
                return fail("已经关注过了");
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("uid", c.uid());
        a.addProperty("type", type);
        a.addProperty("stamp_id", c.p("stamp_id"));
        a.addProperty("createdate", Store.now());
        c.store.arr("attentions").add(a);
        return ok("添加成功");
    }

    /** Forecast rows with the stamp's title, image and price and the derived change and days. */
    static List<JsonObject> forecasts(Call c, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : rows) {
            JsonObject st = c.store.find("stamps", "stamp_id", str(f, "stamp_id"));
            JsonObject o = pick(f, "id", "type", "stamp_id", "f_date", "target_price", "nick_name", "createdate", "parent_id");
            o.addProperty("like_qty", (int) num(f, "like_qty"));
            o.addProperty("bearish_qty", (int) num(f, "bearish_qty"));
            o.addProperty("title", str(st, "title"));
            o.addProperty("image", str(st, "image"));
            o.addProperty("price", str(st, "price"));
            double price = num(st, "price");
            o.addProperty("target_net_change", price == 0 ? "0.00" : money((num(f, "target_price") - price) / price * 100));
            o.addProperty("target_days", String.valueOf(Math.max(0, days(Store.today(), str(f, "f_date")))));
            out.add(o);
        }
        return out;
    }

    static List<JsonObject> recommends(Call c, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            JsonObject st = c.store.find("stamps", "stamp_id", str(r, "stamp_id"));
            JsonObject o = pick(r, "id", "r_type", "stamp_id", "r_date", "target_price", "attack_potential", "begin_price", "nick_name",
                    "createdate", "parent_id");
            o.addProperty("hot_qty", (int) num(r, "hot_qty"));
            o.addProperty("like_qty", (int) num(r, "like_qty"));
            o.addProperty("bearish_qty", (int) num(r, "bearish_qty"));
            o.addProperty("title", str(st, "title"));
            o.addProperty("image", str(st, "image"));
            o.addProperty("price", str(st, "price"));
            out.add(o);
        }
        return out;
    }

    private static long days(String from, String to) {
        try {
            return java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(from), java.time.LocalDate.parse(to));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A bearish vote on a forecast / recommendation (one per user), or taking it back. */
    private static JsonObject vote(Call c, String table, boolean add) {
        JsonObject row = c.store.find(table, "id", c.p("id"));
        if (row == null) {
            return fail("内容不存在");
        }
        if (!row.has("bearish_users")) {
            row.add("bearish_users", new JsonArray());
        }
        JsonArray voters = row.getAsJsonArray("bearish_users");
        boolean voted = voters.contains(new com.google.gson.JsonPrimitive(c.uid()));
        if (add == voted) {
            return fail(add ? "您已经投过票了" : "您还没有投票");
        }
        if (add) {
            voters.add(c.uid());
        } else {
            voters.remove(new com.google.gson.JsonPrimitive(c.uid()));
        }
        row.addProperty("bearish_qty", (int) num(row, "bearish_qty") + (add ? 1 : -1));
        return ok(add ? "投票成功" : "已取消");
    }

    private static JsonObject addForecast(Call c, JsonObject parent) {
        String stampId = parent != null ? str(parent, "stamp_id") : c.p("stamp_id");
        String date = parent != null && c.p("f_date").isEmpty() ? str(parent, "f_date") : c.p("f_date");
        if (c.store.find("stamps", "stamp_id", stampId) == null) {
            return fail("请选择邮票");
        }
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || date.compareTo(Store.today()) <= 0) {
            return fail("请选择今天以后的预测日期");
        }
        if (Store.toNum(c.p("price")) <= 0) {
            return fail("请输入预测价格");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", c.store.newId("F"));
        f.addProperty("uid", c.uid());
        f.addProperty("nick_name", str(c.user, "nick_name"));
        f.addProperty("stamp_id", stampId);
        f.addProperty("type", "1");
        f.addProperty("f_date", date);
        f.addProperty("target_price", money(Store.toNum(c.p("price"))));
        f.addProperty("createdate", Store.now());
        f.addProperty("like_qty", 0);
        f.addProperty("bearish_qty", 0);
        f.addProperty("parent_id", parent == null ? "" : str(parent, "id"));
        c.store.arr("forecasts").add(f);
        if (parent != null) {
            parent.addProperty("like_qty", (int) num(parent, "like_qty") + 1);
        }
        return ok("发布成功");
    }

    private static JsonObject addRecommend(Call c, JsonObject parent) {
        String stampId = parent != null && c.p("stamp_id").isEmpty() ? str(parent, "stamp_id") : c.p("stamp_id");
        JsonObject st = c.store.find("stamps", "stamp_id", stampId);
        if (st == null) {
            return fail("请选择邮票");
        }
        if (Store.toNum(c.p("attack_potential")) <= 0) {
            return fail("请输入上涨空间");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", c.store.newId("RC"));
        r.addProperty("uid", c.uid());
        r.addProperty("nick_name", str(c.user, "nick_name"));
        r.addProperty("stamp_id", stampId);
        r.addProperty("r_type", c.p("r_type").isEmpty() && parent != null ? str(parent, "r_type") : c.p("r_type"));
        r.addProperty("r_date", c.p("r_date").isEmpty() && parent != null ? str(parent, "r_date") : c.p("r_date"));
        r.addProperty("attack_potential", c.p("attack_potential"));
        r.addProperty("begin_price", str(st, "price"));
        r.addProperty("target_price", money(num(st, "price") * (1 + Store.toNum(c.p("attack_potential")) / 100)));
        r.addProperty("createdate", Store.now());
        r.addProperty("hot_qty", 0);
        r.addProperty("like_qty", 0);
        r.addProperty("bearish_qty", 0);
        r.addProperty("parent_id", parent == null ? "" : str(parent, "id"));
        c.store.arr("recommends").add(r);
        if (parent != null) {
            parent.addProperty("hot_qty", (int) num(parent, "hot_qty") + 1);
        }
        return ok("发布成功");
    }
}
