// Stand-in for the app's shop server (which cannot be had here): turns the Store's state into the
// JSON objects of the REST contract; keys are the field names of the app's domain classes.
package com.gallafen.shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Json {

    private final Store store;
    /** The server's own address as the client reached it, e.g. http://127.0.0.1:8080 */
    private final String base;

    Json(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    static Object opt(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    static JSONObject error(String id, String description) {
        try {
            return new JSONObject().put("error", new JSONObject().put("id", id).put("description", description));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    String image(String name) {
        return base + "/images/" + name + ".png";
    }

    JSONObject config() throws JSONException {
        return new JSONObject(store.config.toString());
    }

    JSONObject category(Store.Category c) throws JSONException {
        return c == null ? null : new JSONObject().put("name", c.name).put("parent", opt(category(c.parent)));
    }

    JSONArray searchCategories(Collection<Store.Category> categories, Set<Store.Category> only) throws JSONException {
        JSONArray a = new JSONArray();
        for (Store.Category c : categories) {
            if (only == null || only.contains(c)) {
                a.put(new JSONObject().put("name", c.name).put("subCategories", searchCategories(c.children, only)));
            }
        }
        return a;
    }

    private long[] shipping(Store.Product p) {
        if (p.shipFromDays == 0) {
            return new long[]{0, 0};
        }
        long day = store.now() - store.now() % Store.DAY;
        return new long[]{day + p.shipFromDays * Store.DAY, day + p.shipToDays * Store.DAY};
    }

    JSONObject sku(Store.Sku s) throws JSONException {
        long[] ship = shipping(s.color.product);
        return new JSONObject().put("id", s.id).put("available", store.available(s)).put("msrp", s.msrp).put("price", s.price)
                .put("size", s.size).put("shippingDate", ship[0]).put("shippingDateEnd", ship[1]);
    }

    private JSONArray skus(Store.Color c) throws JSONException {
        JSONArray a = new JSONArray();
        for (Store.Sku s : c.skus) {
            a.put(sku(s));
        }
        return a;
    }

    /** min and max of price and msrp over the skus: {minPrice, maxPrice, minMsrp, maxMsrp} */
    private static int[] prices(Collection<Store.Color> colors) {
        int[] r = {Integer.MAX_VALUE, 0, Integer.MAX_VALUE, 0};
        for (Store.Color c : colors) {
            for (Store.Sku s : c.skus) {
                r[0] = Math.min(r[0], s.price);
                r[1] = Math.max(r[1], s.price);
                r[2] = Math.min(r[2], s.msrp);
                r[3] = Math.max(r[3], s.msrp);
            }
        }
        return r;
    }

    private static JSONObject putPrices(JSONObject o, int[] p) throws JSONException {
        return o.put("price", p[0]).put("minPrice", p[0]).put("maxPrice", p[1]).put("msrp", p[2]).put("minMsrp", p[2]).put("maxMsrp", p[3]);
    }

    private JSONArray images(Store.Color c) {
        JSONArray a = new JSONArray();
        for (int i = 1; i <= c.images; i++) {
            a.put(image("color-" + c.id + "-" + i));
        }
        return a;
    }

    JSONObject color(Store.Color c, int offerPosition, boolean withSkus) throws JSONException {
        JSONObject o = new JSONObject().put("id", c.id).put("productId", c.product.id).put("name", c.name).put("title", c.product.title)
                .put("subTitle", c.product.subTitle).put("available", store.available(c)).put("position", c.position)
                .put("offerPosition", offerPosition);
        return putPrices(o, prices(List.of(c))).put("images", images(c)).put("skus", withSkus ? skus(c) : new JSONArray());
    }

    JSONObject searchColor(Store.Color c) throws JSONException {
        int[] p = prices(List.of(c));
        return new JSONObject().put("id", c.id).put("productId", c.product.id).put("name", c.name).put("title", c.product.title)
                .put("available", store.available(c)).put("minPrice", p[0]).put("maxPrice", p[1]).put("minMsrp", p[2]).put("maxMsrp", p[3])
                .put("image", c.images > 0 ? image("color-" + c.id + "-1") : JSONObject.NULL).put("skus", skus(c))
                .put("brand", c.product.brand).put("category", category(c.product.category));
    }

    private String sizeChartUrl(Store.Product p) {
        return p.colors.get(0).skus.size() > 1 ? base + "/size-chart/" + p.id : null;
    }

    private JSONObject productFields(JSONObject o, Store.Product p, int offerPosition, boolean withColors) throws JSONException {
        putPrices(o.put("title", p.title).put("subTitle", p.subTitle).put("category", category(p.category)).put("brand", p.brand),
                prices(p.colors));
        JSONArray colors = new JSONArray();
        for (Store.Color c : withColors ? p.colors : List.<Store.Color>of()) {
            colors.put(color(c, offerPosition, true));
        }
        return o.put("description", opt(p.description)).put("returnable", p.returnable).put("sizeChartUrl", opt(sizeChartUrl(p)))
                .put("colors", colors);
    }

    JSONObject product(Store.Product p) throws JSONException {
        return productFields(new JSONObject().put("id", p.id), p, 0, true);
    }

    /** An event's offer of a product; without an event the offer id is the product id. */
    JSONObject offer(Store.Event e, Store.Product p, boolean withColors) throws JSONException {
        JSONObject o = new JSONObject().put("id", e != null ? e.id * 10000 + p.id : p.id).put("productId", p.id);
        productFields(o, p, e != null ? e.products.indexOf(p) : 0, withColors);
        return o.put("maxPerUser", p.maxPerUser).put("company", JSONObject.NULL).put("location", JSONObject.NULL);
    }

    JSONObject event(Store.Event e, boolean withOffers) throws JSONException {
        Set<String> sizes = new LinkedHashSet<>();
        int colorsCount = 0;
        JSONArray offers = new JSONArray();
        for (Store.Product p : e.products) {
            colorsCount += p.colors.size();
            for (Store.Sku s : p.colors.get(0).skus) {
                sizes.add(s.size);
            }
            if (withOffers) {
                offers.put(offer(e, p, true));
            }
        }
        List<String> ordered = new ArrayList<>(store.sizeOrder);
        ordered.retainAll(sizes);
        return new JSONObject().put("id", e.id).put("eventType", "sale").put("title", e.title).put("subTitle", e.subTitle)
                .put("colorsCount", colorsCount).put("content", JSONObject.NULL).put("editorialHtmlCopy", "<p>" + e.subTitle + "</p>")
                .put("editorialPlainCopy", e.subTitle).put("endTime", e.end).put("firstRowStartTime", e.start)
                .put("secondRowStartTime", e.start).put("groupBuyStatus", JSONObject.NULL).put("secretStart", false)
                .put("shippingDate", 0).put("shippingDateEnd", 0).put("comingSoon", store.now() < e.start)
                .put("image", image("event-" + e.id)).put("imageLandscape", image("event-" + e.id + "-landscape"))
                .put("sizes", new JSONArray(ordered)).put("offers", offers);
    }

    /** A channel with its live and coming events (offers left out); "All" holds every event. */
    JSONObject channel(Store.Channel ch) throws JSONException {
        JSONArray events = new JSONArray();
        for (Store.Event e : store.events.values()) {
            if (e.end > store.now() && (ch.name.equalsIgnoreCase("all") || e.channels.contains(ch.id))) {
                events.put(event(e, false));
            }
        }
        return new JSONObject().put("id", ch.id).put("name", ch.name).put("events", events);
    }

    JSONObject info(Store.Info i, boolean billing) throws JSONException {
        JSONObject o = new JSONObject().put("id", i.id);
        for (String key : billing ? Store.BILLING_FIELDS : Store.SHIPPING_FIELDS) {
            o.put(key, opt(i.fields.get(key)));
        }
        if (billing) {
            o.put("cvv", JSONObject.NULL);
        }
        return o.put("primary", i.primary);
    }

    private JSONArray infos(List<Store.Info> list, boolean billing) throws JSONException {
        JSONArray a = new JSONArray();
        for (Store.Info i : list) {
            a.put(info(i, billing));
        }
        return a;
    }

    JSONArray vouchers(List<Store.Voucher> list, Set<Integer> applied, boolean onlyApplied) throws JSONException {
        JSONArray a = new JSONArray();
        for (Store.Voucher v : list) {
            if (!onlyApplied || applied.contains(v.id)) {
                a.put(new JSONObject().put("id", v.id).put("name", v.name).put("value", v.value)
                        .put("expirationDate", v.expirationDate).put("applied", applied.contains(v.id)));
            }
        }
        return a;
    }

    JSONObject user(Store.User u, String token) throws JSONException {
        return new JSONObject().put("id", u.id).put("facebookAuthToken", opt(u.socialToken)).put("apnsDeviceToken", opt(u.deviceToken))
                .put("email", u.email).put("username", opt(u.username)).put("firstName", u.firstName).put("lastName", u.lastName)
                .put("storeCredit", u.storeCredit).put("rewardPoints", u.rewardPoints).put("pendingRewardPoints", u.pendingRewardPoints)
                .put("rewardsEnrolled", u.rewardsEnrolled).put("firstRow", false).put("userAuthenticationToken", JSONObject.NULL)
                .put("sessionToken", opt(token)).put("promoImageUrl", JSONObject.NULL).put("promoTargetUrl", JSONObject.NULL)
                .put("currentCart", cart(u)).put("billingInfo", infos(u.billingInfos, true)).put("shippingInfo", infos(u.shippingInfos, false));
    }

    JSONArray shippingOptions(Store.Product p) throws JSONException {
        JSONArray a = new JSONArray();
        long day = store.now() - store.now() % Store.DAY + p.shipFromDays * Store.DAY;
        for (int i = 0; i < store.shippingOptions.length(); i++) {
            JSONObject o = new JSONObject(store.shippingOptions.getJSONObject(i).toString());
            o.put("estimatedDelivery", new JSONArray().put(day + o.getInt("minDays") * Store.DAY).put(day + o.getInt("maxDays") * Store.DAY));
            a.put(o.put("isFree", o.getInt("basePrice") + o.getInt("additionalCharge") == 0));
        }
        return a;
    }

    JSONObject line(Store.Line l, String status, JSONArray tracking) throws JSONException {
        long[] ship = shipping(l.sku.color.product);
        return new JSONObject().put("id", l.id).put("qty", l.qty).put("waitlisted", false).put("expired", l.expired)
                .put("unitPrice", l.sku.price).put("totalPrice", l.sku.price * l.qty)
                .put("event", l.event != null ? event(l.event, false) : JSONObject.NULL)
                .put("offer", offer(l.event, l.sku.color.product, false)).put("color", color(l.sku.color, 0, false))
                .put("sku", sku(l.sku)).put("status", opt(status)).put("shippingDate", ship[0]).put("shippingDateEnd", ship[1])
                .put("selectedShippingOption", l.shippingOption).put("trackingUrls", tracking).put("returnInfo", JSONObject.NULL)
                .put("availableShippingOptions", shippingOptions(l.sku.color.product));
    }

    /** The user's cart as an Order; placed != 0 renders it as the order placed at that time. */
    JSONObject order(Store.User u, long placed) throws JSONException {
        Store.Cart c = u.cart;
        Store.Totals t = store.totals(u);
        JSONArray lines = new JSONArray();
        for (Store.Line l : c.lines) {
            if (placed == 0) {
                lines.put(line(l, null, new JSONArray()));
            } else if (!l.expired) {
                String number = String.format("GF%08d", l.id);
                lines.put(line(l, "Processing", new JSONArray().put(new JSONObject().put("trackingNumber", number)
                        .put("trackingUrl", base + "/tracking/" + number))));
            }
        }
        Store.Info ship = store.cartInfo(u.shippingInfos, c.shippingInfoId), bill = store.cartInfo(u.billingInfos, c.billingInfoId);
        return new JSONObject().put("id", c.id).put("credit", t.credit).put("total", t.total).put("totalSurcharge", 0)
                .put("msrp", t.msrp).put("taxes", t.taxes).put("voucherDiscount", t.voucherDiscount).put("rewardDiscount", t.rewardDiscount)
                .put("expirationDate", placed == 0 && !c.lines.isEmpty() ? c.holdUntil : 0).put("promoMessage", JSONObject.NULL)
                .put("promoDiscountLabel", JSONObject.NULL).put("promoDiscountAmount", JSONObject.NULL)
                .put("couponDiscountAmount", c.coupon != null ? String.valueOf(t.coupon) : JSONObject.NULL)
                .put("couponCodeApplied", opt(c.coupon)).put("couponCodeMayRemove", placed == 0)
                .put("shippingLabel", t.shippingFee == 0 ? "Free shipping" : "Shipping").put("shippingFee", t.shippingFee)
                .put("status", placed == 0 ? "Cart" : "Processing").put("placedAt", placed).put("paypalAgreement", JSONObject.NULL)
                .put("billingInfo", bill != null ? info(bill, true) : JSONObject.NULL)
                .put("shippingInfo", ship != null ? info(ship, false) : JSONObject.NULL)
                .put("vouchers", vouchers(u.vouchers, c.voucherIds, true))
                .put("rewardVouchers", vouchers(u.rewardVouchers, c.rewardVoucherIds, true)).put("lineItems", lines);
    }

    JSONObject cart(Store.User u) throws JSONException {
        return order(u, 0);
    }

    /** Search results: facets of the items matching the query, and one page of the filtered items. */
    JSONObject search(List<Store.Color> matching, List<Store.Color> filtered, int offset, int limit) throws JSONException {
        Set<Store.Category> categories = new LinkedHashSet<>();
        Set<String> brands = new java.util.TreeSet<>(), sizes = new LinkedHashSet<>();
        for (Store.Color c : matching) {
            categories.add(c.product.category);
            categories.add(c.product.category.parent);
            brands.add(c.product.brand);
            for (Store.Sku s : c.skus) {
                sizes.add(s.size);
            }
        }
        List<String> ordered = new ArrayList<>(store.sizeOrder);
        ordered.retainAll(sizes);
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, offset); i < Math.min(filtered.size(), offset + limit); i++) {
            data.put(searchColor(filtered.get(i)));
        }
        return new JSONObject().put("categories", searchCategories(store.roots.values(), categories)).put("brands", new JSONArray(brands))
                .put("sizes", new JSONArray(ordered)).put("items", new JSONObject().put("offset", offset).put("limit", limit)
                        .put("totalCount", filtered.size()).put("data", data));
    }
}
