// API stand-in for tests and the start class (not part of the app): mall sections and products, cart,
// checkout (calc/create order) and the address book.
package com.telralor.stamp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.telralor.stamp.stub.ApiStandIn.fail;
import static com.telralor.stamp.stub.ApiStandIn.ok;
import static com.telralor.stamp.stub.Store.money;
import static com.telralor.stamp.stub.Store.num;
import static com.telralor.stamp.stub.Store.str;

final class ShopRoutes {

    private ShopRoutes() {
    }

    static void register(ApiStandIn s) {
        // ---- mall sections ----
        s.route("/product/product_navs", false, c -> {
            JsonArray navs = c.store.obj("product_navs").getAsJsonArray(c.p("class").isEmpty() ? "0" : c.p("class"));
            return Call.items(navs == null ? new JsonArray() : navs);
        });
        s.route("/product/product_list", false, c -> {
            List<JsonObject> rows = c.store.where("products", p -> (c.p("class").isEmpty() || c.p("class").equals(str(p, "class")))
                    && (c.p("category").isEmpty() || c.p("category").equals(str(p, "category")))
                    && (c.p("variety").isEmpty() || c.p("variety").equals(str(p, "variety")))
                    && (c.p("year").isEmpty() || c.p("year").equals(str(p, "year"))));
            if (c.p("class").isEmpty() && c.p("category").isEmpty()) {
                rows.removeIf(p -> !"0".equals(str(p, "class")));
            }
            if (!c.p("orderBy").isEmpty()) {
                Store.sort(rows, c.p("orderBy"), c.p("direction"));
            } else if ("1".equals(c.p("type")) && "0".equals(c.p("class"))) {
                Store.sort(rows, "createdate", "DESC");
            } else {
                Store.sort(rows, "is_hot", "DESC");
            }
            return c.page(listRows(rows));
        });
        s.route("/product/search_product", false, c -> {
            String key = c.p("search_key").trim();
            List<JsonObject> rows = c.store.where("products", p -> key.isEmpty() || str(p, "title").contains(key)
                    || str(p, "stamp_id").equalsIgnoreCase(key));
            Store.sort(rows, "sell_qty", "DESC");
            return c.page(listRows(rows));
        });
        s.route("/product/product_detail", false, c -> {
            JsonObject p = c.store.find("products", "product_id", c.p("product_id"));
            if (p == null) {
                return fail("商品不存在");
            }
            JsonObject d = scalars(p);
            d.add("images", p.has("images") ? p.get("images").deepCopy() : new JsonArray());
            d.add("similarity_product_items", related(c, p, "similar"));
            d.add("similarity_taocan_product_items", related(c, p, "taocan"));
            d.add("unit_price_items", tiers(p));
            JsonObject discount = new JsonObject();
            discount.addProperty("total_discount_price", "0");
            discount.addProperty("total_percent", "0");
            discount.addProperty("is_free_postage", "0");
            discount.addProperty("free_goods", "");
            discount.add("discount_items", new JsonArray());
            d.add("discount_info", p.has("discount_info") ? p.get("discount_info").deepCopy() : discount);
            p.addProperty("read_qty", String.valueOf((int) num(p, "read_qty") + 1));
            JsonObject o = ok();
            o.add("detail", d);
            return o;
        });

        // ---- cart ----
        s.route("/shopping/add_shopping", true, c -> {
            JsonObject p = c.store.find("products", "product_id", c.p("product_id"));
            int qty = (int) Store.toNum(c.p("qty"));
            if (p == null) {
                return fail("商品不存在");
            }
            if (qty <= 0) {
                return fail("请选择购买数量");
            }
            JsonObject row = null;
            for (JsonObject r : c.mine("carts")) {
                if (str(r, "product_id").equals(str(p, "product_id"))) {
                    row = r;
                }
            }
            int total = qty + (row == null ? 0 : (int) num(row, "qty"));
            if (total > num(p, "stock")) {
                return fail("库存不足");
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", c.store.newId("C"));
                row.addProperty("uid", c.uid());
                row.addProperty("product_id", str(p, "product_id"));
                c.store.arr("carts").add(row);
            }
            row.addProperty("qty", total);
            return ok("已加入购物车");
        });
        s.route("/shopping/shopping_list", true, c -> {
            Map<String, JsonObject> shops = new LinkedHashMap<>();
            for (JsonObject row : c.mine("carts")) {
                JsonObject p = c.store.find("products", "product_id", str(row, "product_id"));
                if (p == null) {
                    continue;
                }
                JsonObject shop = shops.computeIfAbsent(str(p, "seller_uuid"), k -> shopRow(c, k));
                JsonObject item = new JsonObject();
                item.addProperty("id", str(row, "id"));
                for (String k : new String[]{"product_id", "title", "image", "stamp_id", "is_taocan", "taocanno", "pf_min_buy_qty",
                        "pf_buy_step_qty", "pf_unit_price"}) {
                    item.addProperty(k, str(p, k));
                }
                item.addProperty("qty", String.valueOf((int) num(row, "qty")));
                item.addProperty("stock", String.valueOf((int) num(p, "stock")));
                JsonArray tiers = new JsonArray();
                for (JsonElement t : tiers(p)) {
                    JsonObject x = new JsonObject();
                    x.addProperty("price", str(t.getAsJsonObject(), "price"));
                    x.addProperty("qty", str(t.getAsJsonObject(), "qty"));
                    tiers.add(x);
                }
                item.add("unit_price_items", tiers);
                shop.getAsJsonArray("products").add(item);
            }
            return Call.items(new ArrayList<>(shops.values()));
        });
        s.route("/shopping/del_shopping", true, c -> {
            List<String> ids = List.of(c.p("id").split(","));
            int before = c.mine("carts").size();
            c.store.remove("carts", r -> str(r, "uid").equals(c.uid()) && ids.contains(str(r, "id")));
            return before == c.mine("carts").size() ? fail("购物车中没有该商品") : ok("已删除");
        });
        s.route("/shopping/empty_shopping", true, c -> {
            c.store.remove("carts", r -> str(r, "uid").equals(c.uid()));
            return ok("购物车已清空");
        });

        // ---- checkout ----
        s.route("/order/calc_order", true, c -> {
            List<Object[]> shops = parseBuy(c);
            if (shops == null) {
                return fail("商品信息有误");
            }
            JsonArray items = new JsonArray();
            double payAmount = 0;
            for (Object[] shop : shops) {
                JsonObject seller = (JsonObject) shop[0];
                @SuppressWarnings("unchecked")
                List<Object[]> lines = (List<Object[]>) shop[1];
                JsonObject orderData = new JsonObject();
                orderData.addProperty("seller_shop_name", str(seller, "shop_name"));
                orderData.addProperty("seller_shop_phone", str(seller, "shop_phone"));
                JsonArray orderItems = new JsonArray();
                double goods = 0;
                for (Object[] l : lines) {
                    JsonObject p = (JsonObject) l[0];
                    int qty = (Integer) l[1];
                    double price = price(p, qty);
                    goods += price * qty;
                    JsonObject it = new JsonObject();
                    it.addProperty("image", str(p, "image"));
                    it.addProperty("title", str(p, "title"));
                    it.addProperty("price", money(price));
                    it.addProperty("original_price", money(num(p, "original_price")));
                    it.addProperty("qty", String.valueOf(qty));
                    orderItems.add(it);
                }
                double postage = num(seller, "postage");
                JsonArray discounts = new JsonArray();
                JsonObject d = new JsonObject();
                d.addProperty("title", "运费");
                d.addProperty("price", money(postage));
                discounts.add(d);
                orderData.addProperty("amount", money(goods + postage));
                payAmount += goods + postage;
                JsonObject item = new JsonObject();
                item.add("order_data", orderData);
                item.add("order_items", orderItems);
                item.add("order_discount_data", discounts);
                items.add(item);
            }
            JsonObject o = ok();
            o.addProperty("pay_amount", money(payAmount));
            o.add("items", items);
            return o;
        });
        s.route("/order/create_order", true, c -> {
            List<Object[]> shops = parseBuy(c);
            if (shops == null || shops.isEmpty()) {
                return fail("商品信息有误");
            }
            if (c.p("receive_user").isEmpty() || c.p("phone").isEmpty() || c.p("address").isEmpty()) {
                return fail("请选择收货地址");
            }
            for (Object[] shop : shops) {
                @SuppressWarnings("unchecked")
                List<Object[]> lines = (List<Object[]>) shop[1];
                for (Object[] l : lines) {
                    JsonObject p = (JsonObject) l[0];
                    if ((Integer) l[1] > num(p, "stock")) {
                        return fail(str(p, "title") + " 库存不足");
                    }
                }
            }
            String groupNo = c.store.newId("G");
            double payAmount = 0;
            for (Object[] shop : shops) {
                JsonObject seller = (JsonObject) shop[0];
                @SuppressWarnings("unchecked")
                List<Object[]> lines = (List<Object[]>) shop[1];
                JsonObject o = new JsonObject();
                o.addProperty("order_id", c.store.newId("O"));
                o.addProperty("groupno", groupNo);
                o.addProperty("uid", c.uid());
                o.addProperty("seller_uuid", str(seller, "seller_uuid"));
                o.addProperty("tab", "pay");
                o.addProperty("createdate", Store.now());
                o.addProperty("receive_user", c.p("receive_user"));
                o.addProperty("receive_phone", c.p("phone"));
                o.addProperty("address", c.p("address"));
                o.addProperty("address_tag", c.p("tag"));
                o.addProperty("postage", money(num(seller, "postage")));
                JsonArray ps = new JsonArray();
                for (Object[] l : lines) {
                    JsonObject p = (JsonObject) l[0];
                    int qty = (Integer) l[1];
                    JsonObject op = new JsonObject();
                    op.addProperty("id", c.store.newId(""));
                    op.addProperty("product_id", str(p, "product_id"));
                    op.addProperty("qty", String.valueOf(qty));
                    op.addProperty("price", money(price(p, qty)));
                    ps.add(op);
                    p.addProperty("stock", String.valueOf((int) (num(p, "stock") - qty)));
                    p.addProperty("sell_qty", String.valueOf((int) (num(p, "sell_qty") + qty)));
                    if ("1".equals(c.p("is_shopping"))) {
                        c.store.remove("carts", r -> str(r, "uid").equals(c.uid()) && str(r, "product_id").equals(str(p, "product_id")));
                    }
                }
                o.add("products", ps);
                c.store.arr("orders").add(o);
                payAmount += OrderRoutes.amount(o);
            }
            JsonObject o = ok("下单成功");
            o.addProperty("groupno", groupNo);
            o.addProperty("pay_amount", Store.round2(payAmount));
            return o;
        });

        // ---- addresses ----
        s.route("/express/address_list", true, c -> {
            List<JsonObject> rows = c.mine("addresses");
            Store.sort(rows, "is_default", "DESC");
            return Call.items(rows);
        });
        s.route("/express/add_address", true, c -> {
            JsonObject a = new JsonObject();
            a.addProperty("address_id", c.store.newId("A"));
            a.addProperty("uid", c.uid());
            a.addProperty("uuid", "U" + c.uid());
            a.addProperty("create_time", Store.now());
            a.addProperty("is_default", "0");
            JsonObject bad = fillAddress(c, a);
            if (bad != null) {
                return bad;
            }
            c.store.arr("addresses").add(a);
            if (c.mine("addresses").size() == 1 || c.user.has("next_address_default")) {
                c.user.remove("next_address_default");
                makeDefault(c, a);
            }
            return ok("添加成功");
        });
        s.route("/express/update_address", true, c -> {
            JsonObject a = myAddress(c);
            if (a == null) {
                return fail("地址不存在");
            }
            JsonObject bad = fillAddress(c, a.deepCopy());
            return bad != null ? bad : fillAddressOk(c, a);
        });
        s.route("/express/del_address", true, c -> {
            JsonObject a = myAddress(c);
            if (a == null) {
                return fail("地址不存在");
            }
            c.store.remove("addresses", x -> x == a);
            List<JsonObject> rest = c.mine("addresses");
            if ("1".equals(str(a, "is_default")) && !rest.isEmpty()) {
                makeDefault(c, rest.get(0));
            }
            return ok("已删除");
        });
        s.route("/address/set_default_address", true, ShopRoutes::setDefault);
        s.route("/express/setting_address_default", true, ShopRoutes::setDefault);
    }

    // ---------------------------------------------------------------------------------------
    /** The scalar fields of a product (what the Gson beans read as strings / ints), plus images. */
    private static JsonObject scalars(JsonObject p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    private static List<JsonObject> listRows(List<JsonObject> products) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products) {
            JsonObject o = scalars(p);
            o.addProperty("is_hot", (int) num(p, "is_hot"));
            o.add("images", p.has("images") ? p.get("images").deepCopy() : new JsonArray());
            out.add(o);
        }
        return out;
    }

    private static JsonArray related(Call c, JsonObject p, String field) {
        JsonArray out = new JsonArray();
        if (p.has(field)) {
            for (JsonElement id : p.getAsJsonArray(field)) {
                JsonObject r = c.store.find("products", "product_id", id.getAsString());
                if (r != null) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"image", "title", "stamp_id", "product_id", "unit_price"}) {
                        o.addProperty(k, str(r, k));
                    }
                    o.addProperty("vip_price", str(r, "vip_unit_price").isEmpty() ? str(r, "unit_price") : str(r, "vip_unit_price"));
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** Price tiers, highest quantity first (the app takes the first tier whose qty ≤ the amount). */
    static JsonArray tiers(JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        if (p.has("unit_price_items")) {
            p.getAsJsonArray("unit_price_items").forEach(e -> list.add(e.getAsJsonObject().deepCopy()));
        } else {
            JsonObject t = new JsonObject();
            t.addProperty("id", "0");
            t.addProperty("product_id", str(p, "product_id"));
            t.addProperty("price", str(p, "unit_price"));
            t.addProperty("vip_price", str(p, "vip_unit_price").isEmpty() ? str(p, "unit_price") : str(p, "vip_unit_price"));
            t.addProperty("createdate", str(p, "createdate"));
            t.addProperty("qty", "1");
            t.addProperty("step", "1");
            list.add(t);
        }
        Store.sort(list, "qty", "DESC");
        return Store.toArray(list);
    }

    static double price(JsonObject p, int qty) {
        for (JsonElement t : tiers(p)) {
            if (num(t.getAsJsonObject(), "qty") <= qty) {
                return num(t.getAsJsonObject(), "price");
            }
        }
        return num(p, "unit_price");
    }

    private static JsonObject shopRow(Call c, String sellerUuid) {
        JsonObject shop = c.store.find("shops", "seller_uuid", sellerUuid);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"shop_id", "shop_name", "seller_uuid", "shop_type", "shop_phone", "shop_logo", "state"}) {
            o.addProperty(k, str(shop, k));
        }
        o.addProperty("uuid", sellerUuid);
        o.add("products", new JsonArray());
        return o;
    }

    private static JsonElement jsonish(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()) : e;
    }

    /**
     * product_buy_json = {"shops": [{"seller_uuid", "items": [{"product_id","qty"}]}]}, where shops and items may be
     * JSON strings. Each shop takes only its own products (the cart sends every item under every shop), merged by
     * product. Returns [shop, [[product, qty], ...]] per shop, or null when something is wrong.
     */
    private static List<Object[]> parseBuy(Call c) {
        try {
            JsonObject root = JsonParser.parseString(c.p("product_buy_json")).getAsJsonObject();
            Map<String, Map<String, Integer>> bySeller = new LinkedHashMap<>();
            for (JsonElement se : jsonish(root.get("shops")).getAsJsonArray()) {
                JsonObject shop = jsonish(se).getAsJsonObject();
                for (JsonElement ie : jsonish(shop.get("items")).getAsJsonArray()) {
                    JsonObject it = jsonish(ie).getAsJsonObject();
                    JsonObject p = c.store.find("products", "product_id", str(it, "product_id"));
                    int qty = (int) num(it, "qty");
                    if (p == null || qty <= 0) {
                        return null;
                    }
                    if (!str(p, "seller_uuid").equals(str(shop, "seller_uuid"))) {
                        continue;
                    }
                    bySeller.computeIfAbsent(str(p, "seller_uuid"), k -> new LinkedHashMap<>()).put(str(p, "product_id"), qty);
                }
            }
            List<Object[]> out = new ArrayList<>();
            for (Map.Entry<String, Map<String, Integer>> e : bySeller.entrySet()) {
                List<Object[]> lines = new ArrayList<>();
                e.getValue().forEach((pid, qty) -> lines.add(new Object[]{c.store.find("products", "product_id", pid), qty}));
                out.add(new Object[]{c.store.find("shops", "seller_uuid", e.getKey()), lines});
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject myAddress(Call c) {
        JsonObject a = c.store.find("addresses", "address_id", c.p("address_id"));
        return a != null && c.uid().equals(str(a, "uid")) ? a : null;
    }

    private static JsonObject fillAddress(Call c, JsonObject a) {
        if (c.p("receive_user").trim().isEmpty() || c.p("address").trim().isEmpty()) {
            return fail("请填写收货人和地址");
        }
        if (!c.p("phone").matches("1[0-9]{10}")) {
            return fail("手机号码格式错误");
        }
        a.addProperty("receive_user", c.p("receive_user").trim());
        a.addProperty("phone", c.p("phone"));
        a.addProperty("address", c.p("address").trim());
        a.addProperty("tag", c.p("tag"));
        return null;
    }

    private static JsonObject fillAddressOk(Call c, JsonObject a) {
        fillAddress(c, a);
        return ok("修改成功");
    }

    private static void makeDefault(Call c, JsonObject a) {
        c.mine("addresses").forEach(x -> x.addProperty("is_default", "0"));
        a.addProperty("is_default", "1");
    }

    /** With an address_id: that address becomes the default; without: the next address added does. */
    private static JsonObject setDefault(Call c) {
        if (c.p("address_id").isEmpty()) {
            c.user.addProperty("next_address_default", true);
            return ok("设置成功");
        }
        JsonObject a = myAddress(c);
        if (a == null) {
            return fail("地址不存在");
        }
        makeDefault(c, a);
        return ok("设置成功");
    }
}
