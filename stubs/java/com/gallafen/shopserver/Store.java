// Stand-in for the app's shop server (which cannot be had here): the in-memory state and its rules,
// seeded from the catalogue file (stubs/catalog.json). Each ShopServer has its own Store.
package com.gallafen.shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** A refused request: HTTP status, error id and the text shown to the user. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String id;

        ApiError(int status, String id, String description) {
            super(description);
            this.status = status;
            this.id = id;
        }
    }

    static final class Category {
        final String name;
        final Category parent;
        final List<Category> children = new ArrayList<>();

        Category(String name, Category parent) {
            this.name = name;
            this.parent = parent;
        }

        String path() {
            return (parent != null ? parent.path() + "/" : "") + name;
        }
    }

    static final class Sku {
        int id, price, msrp, stock;
        String size;
        Color color;
    }

    static final class Color {
        int id, position, images;
        String name;
        Product product;
        final List<Sku> skus = new ArrayList<>();
    }

    static final class Product {
        int id, maxPerUser, shipFromDays, shipToDays;
        String title, subTitle, brand, description;
        boolean returnable;
        Category category;
        final List<Color> colors = new ArrayList<>();
    }

    static final class Event {
        int id;
        String title, subTitle;
        long start, end;
        final Set<Integer> channels = new LinkedHashSet<>();
        final List<Product> products = new ArrayList<>();
    }

    static final class Channel {
        int id;
        String name;
    }

    /** A shipping address (fields SHIPPING_FIELDS) or a card with its billing address (BILLING_FIELDS). */
    static final class Info {
        int id;
        boolean primary;
        final Map<String, String> fields = new HashMap<>();
    }

    static final class Voucher {
        int id, value;
        String name;
        long expirationDate;
    }

    static final class Line {
        int id, qty;
        boolean expired;
        String shippingOption;
        Sku sku;
        Event event;
    }

    static final class Cart {
        int id;
        long holdUntil;
        String coupon;
        int shippingInfoId, billingInfoId;
        final List<Line> lines = new ArrayList<>();
        final Set<Integer> voucherIds = new LinkedHashSet<>(), rewardVoucherIds = new LinkedHashSet<>();
    }

    /** Money of a cart, computed from its live lines, shipping, coupon, vouchers and the user's credit. */
    static final class Totals {
        int subtotal, msrp, coupon, voucherDiscount, rewardDiscount, shippingFee, taxes, credit, total;
    }

    static final class User {
        int id, storeCredit, rewardPoints, pendingRewardPoints;
        String email, username, firstName, lastName, passwordHash, socialToken, deviceToken;
        boolean rewardsEnrolled;
        Cart cart;
        final List<Info> shippingInfos = new ArrayList<>(), billingInfos = new ArrayList<>();
        final List<Voucher> vouchers = new ArrayList<>(), rewardVouchers = new ArrayList<>();
        final Set<Integer> favorites = new LinkedHashSet<>();
        final List<int[]> waitList = new ArrayList<>();
        final List<JSONObject> orders = new ArrayList<>();
    }

    static final String[] SHIPPING_FIELDS = {"firstName", "lastName", "addressLine1", "addressLine2", "city", "state", "zip", "phone"};
    static final String[] BILLING_FIELDS = {"name", "title", "firstName", "lastName", "cardNumber", "cardType", "expirationDate",
            "addressLine1", "addressLine2", "city", "state", "zip", "phone"};
    private static final String[] REQUIRED_ADDRESS = {"firstName", "lastName", "addressLine1", "city", "state", "zip"};
    static final long DAY = 24L * 3600 * 1000;

    final long startTime = System.currentTimeMillis();
    final JSONObject config;
    final JSONArray shippingOptions;
    final List<String> sizeOrder = new ArrayList<>();
    final Map<String, Category> roots = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Color> colors = new HashMap<>();
    final Map<Integer, Sku> skus = new HashMap<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    private final JSONObject coupons = new JSONObject();
    private final JSONObject newUser;
    private final int taxPercent;

    final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private int nextId = 1000;
    private Map<Sku, Integer> held;
    long cartHoldMillis = Long.getLong("shopserver.cartHoldSeconds", 15 * 60) * 1000;

    Store(File catalog) throws IOException, JSONException {
        JSONObject c = new JSONObject(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8));
        config = c.getJSONObject("config");
        shippingOptions = c.getJSONArray("shippingOptions");
        newUser = c.getJSONObject("newUser");
        taxPercent = c.optInt("taxPercent");
        JSONArray a = c.getJSONArray("sizeOrder");
        for (int i = 0; i < a.length(); i++) {
            sizeOrder.add(a.getString(i));
        }
        JSONObject cats = c.getJSONObject("categories");
        for (Iterator<String> it = cats.keys(); it.hasNext(); ) {
            String root = it.next();
            Category parent = new Category(root, null);
            roots.put(root, parent);
            JSONArray subs = cats.getJSONArray(root);
            for (int i = 0; i < subs.length(); i++) {
                parent.children.add(new Category(subs.getString(i), parent));
            }
        }
        a = c.getJSONArray("coupons");
        for (int i = 0; i < a.length(); i++) {
            coupons.put(a.getJSONObject(i).getString("code").toUpperCase(Locale.US), a.getJSONObject(i));
        }
        a = c.getJSONArray("channels");
        for (int i = 0; i < a.length(); i++) {
            Channel ch = new Channel();
            ch.id = a.getJSONObject(i).getInt("id");
            ch.name = a.getJSONObject(i).getString("name");
            channels.put(ch.id, ch);
        }
        int stock = c.optInt("defaultStock", 50);
        a = c.getJSONArray("products");
        for (int i = 0; i < a.length(); i++) {
            addProduct(a.getJSONObject(i), stock);
        }
        // generated variants: many similar products, so lists have more than one page
        a = c.optJSONArray("generate");
        for (int g = 0; a != null && g < a.length(); g++) {
            JSONObject gen = a.getJSONObject(g);
            JSONArray titles = gen.getJSONArray("titles"), brands = gen.getJSONArray("brands"), names = gen.getJSONArray("colors");
            for (int i = 0; i < gen.getInt("count"); i++) {
                JSONObject p = new JSONObject();
                p.put("id", gen.getInt("firstId") + i);
                p.put("title", titles.getString(i % titles.length()) + " No. " + (i + 1));
                p.put("subTitle", gen.getString("subTitle"));
                p.put("brand", brands.getString(i % brands.length()));
                p.put("category", gen.getString("category"));
                p.put("description", "A wardrobe basic in " + gen.getString("subTitle").toLowerCase(Locale.US) + ".");
                p.put("price", gen.getInt("price") + i * gen.getInt("priceStep"));
                p.put("msrp", gen.getInt("msrp"));
                p.put("maxPerUser", gen.getInt("maxPerUser"));
                p.put("returnable", true);
                p.put("sizes", gen.getJSONArray("sizes"));
                JSONArray cs = new JSONArray();
                for (int k = 0; k < names.length(); k++) {
                    cs.put(new JSONObject().put("name", names.getString(k)).put("images", 1));
                }
                p.put("colors", cs);
                addProduct(p, stock);
            }
        }
        a = c.getJSONArray("events");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Event e = new Event();
            e.id = o.getInt("id");
            e.title = o.getString("title");
            e.subTitle = o.getString("subTitle");
            e.start = startTime + o.getLong("start") * 60000;
            e.end = startTime + o.getLong("end") * 60000;
            JSONArray ids = o.getJSONArray("channels");
            for (int k = 0; k < ids.length(); k++) {
                e.channels.add(ids.getInt(k));
            }
            ids = o.getJSONArray("products");
            for (int k = 0; k < ids.length(); k++) {
                e.products.add(products.get(ids.getInt(k)));
            }
            events.put(e.id, e);
        }
    }

    private void addProduct(JSONObject o, int defaultStock) throws JSONException {
        Product p = new Product();
        p.id = o.getInt("id");
        p.title = o.getString("title");
        p.subTitle = o.getString("subTitle");
        p.brand = o.getString("brand");
        p.description = o.optString("description", null);
        p.maxPerUser = o.getInt("maxPerUser");
        p.returnable = o.getBoolean("returnable");
        String[] path = o.getString("category").split("/");
        p.category = roots.get(path[0]);
        for (Category child : p.category.children) {
            if (path.length > 1 && child.name.equals(path[1])) {
                p.category = child;
            }
        }
        JSONArray ship = o.optJSONArray("shipsInDays");
        if (ship != null) {
            p.shipFromDays = ship.getInt(0);
            p.shipToDays = ship.getInt(1);
        }
        JSONObject prices = o.optJSONObject("prices");
        JSONArray sizes = o.getJSONArray("sizes"), cs = o.getJSONArray("colors");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject co = cs.getJSONObject(i);
            Color color = new Color();
            color.id = p.id * 10 + i + 1;
            color.position = i;
            color.name = co.getString("name");
            color.images = co.optInt("images");
            color.product = p;
            JSONObject stock = co.optJSONObject("stock");
            for (int k = 0; k < sizes.length(); k++) {
                Sku sku = new Sku();
                sku.id = color.id * 100 + k + 1;
                sku.size = sizes.getString(k);
                sku.price = prices != null ? prices.optInt(sku.size, o.getInt("price")) : o.getInt("price");
                sku.msrp = o.getInt("msrp");
                sku.stock = stock != null ? stock.optInt(sku.size, defaultStock) : defaultStock;
                sku.color = color;
                color.skus.add(sku);
                skus.put(sku.id, sku);
            }
            p.colors.add(color);
            colors.put(color.id, color);
        }
        products.put(p.id, p);
    }

    // ---------------------------------------------------------------------------------------------
    // time, stock and lookups

    long now() {
        return System.currentTimeMillis();
    }

    boolean isLive(Event e) {
        long now = now();
        return e.start <= now && now < e.end;
    }

    /** Marks the lines of every cart whose hold has passed as expired; called before each request. */
    void sweep() {
        long now = now();
        for (User u : users.values()) {
            if (u.cart.holdUntil <= now) {
                for (Line l : u.cart.lines) {
                    if (!l.expired) {
                        l.expired = true;
                        held = null;
                    }
                }
            }
        }
    }

    /** Units of a sku held by live cart lines of all users. */
    int held(Sku sku) {
        if (held == null) {
            held = new HashMap<>();
            for (User u : users.values()) {
                for (Line l : u.cart.lines) {
                    if (!l.expired) {
                        held.merge(l.sku, l.qty, Integer::sum);
                    }
                }
            }
        }
        return held.getOrDefault(sku, 0);
    }

    boolean available(Sku sku) {
        return sku.stock - held(sku) > 0;
    }

    boolean available(Color c) {
        for (Sku s : c.skus) {
            if (available(s)) {
                return true;
            }
        }
        return false;
    }

    static <T> T found(T value, String what) {
        if (value == null) {
            throw new ApiError(404, "NotFound", "The " + what + " was not found.");
        }
        return value;
    }

    Category categoryByPath(String path) {
        String[] parts = path.split("/");
        Category c = roots.get(parts[0]);
        for (int i = 1; c != null && i < parts.length; i++) {
            Category next = null;
            for (Category child : c.children) {
                if (child.name.equals(parts[i])) {
                    next = child;
                }
            }
            c = next;
        }
        return c;
    }

    JSONObject shippingOption(String key) {
        for (int i = 0; i < shippingOptions.length(); i++) {
            if (shippingOptions.optJSONObject(i).optString("key").equalsIgnoreCase(key)) {
                return shippingOptions.optJSONObject(i);
            }
        }
        return null;
    }

    String defaultShippingOption() {
        for (int i = 0; i < shippingOptions.length(); i++) {
            if (shippingOptions.optJSONObject(i).optBoolean("isDefault")) {
                return shippingOptions.optJSONObject(i).optString("key");
            }
        }
        return shippingOptions.optJSONObject(0).optString("key");
    }

    /** Colours whose product matches every word of the query (title, brand, colour, category) and lies under the category path. */
    List<Color> search(String query, String categoryPath) {
        Category category = categoryPath != null ? found(categoryByPath(categoryPath), "category") : null;
        String[] words = query != null ? query.trim().toLowerCase(Locale.US).split("\\s+") : new String[0];
        List<Color> result = new ArrayList<>();
        for (Product p : products.values()) {
            if (category != null && p.category != category && p.category.parent != category) {
                continue;
            }
            for (Color c : p.colors) {
                String text = (p.title + " " + p.subTitle + " " + p.brand + " " + c.name + " " + p.category.path()).toLowerCase(Locale.US);
                boolean match = true;
                for (String w : words) {
                    match &= text.contains(w);
                }
                if (match) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    static int minPrice(Color c) {
        int min = Integer.MAX_VALUE;
        for (Sku s : c.skus) {
            min = Math.min(min, s.price);
        }
        return min;
    }

    /** Narrows search results by brands, sizes (any available sku of the size) and price bounds (0 = none), then sorts them. */
    List<Color> filter(List<Color> colors, List<String> brands, List<String> sizes, int priceStart, int priceEnd, String sort) {
        List<Color> result = new ArrayList<>();
        for (Color c : colors) {
            boolean sizeMatches = sizes == null;
            for (Sku s : c.skus) {
                sizeMatches |= sizes != null && sizes.contains(s.size) && available(s);
            }
            int min = minPrice(c);
            if (sizeMatches && (brands == null || brands.contains(c.product.brand))
                    && (priceStart <= 0 || min >= priceStart) && (priceEnd <= 0 || min <= priceEnd)) {
                result.add(c);
            }
        }
        java.util.Comparator<Color> newest = (a, b) -> a.product.id != b.product.id ? b.product.id - a.product.id : a.position - b.position;
        if ("PRICE_ASC".equals(sort) || "PRICE_DESC".equals(sort)) {
            java.util.Comparator<Color> price = java.util.Comparator.comparingInt(Store::minPrice);
            result.sort(("PRICE_ASC".equals(sort) ? price : price.reversed()).thenComparing(newest));
        } else {
            result.sort(newest);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // users and sessions

    private static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    User userByLogin(String login) {
        for (User u : users.values()) {
            if (login.equalsIgnoreCase(u.email) || login.equalsIgnoreCase(u.username)) {
                return u;
            }
        }
        return null;
    }

    /** The user of a social sign-in token: any token starting with "fb-" names one user, created on first use. */
    private User socialUser(String token) {
        if (token == null || !token.startsWith("fb-") || token.length() == 3) {
            throw new ApiError(401, "SocialSignInFailed", "Sign-in with that account failed. Please try again.");
        }
        for (User u : users.values()) {
            if (token.equals(u.socialToken)) {
                return u;
            }
        }
        String name = token.substring(3).replaceAll("[^A-Za-z0-9._-]", "").replaceAll("^[._-]+", "");
        if (name.isEmpty() || userByLogin(name + "@social.example") != null) {
            name = "friend" + (nextId + 1);
        }
        return newUser(name + "@social.example", null, token);
    }

    private User newUser(String email, String password, String socialToken) {
        User u = new User();
        u.id = ++nextId;
        u.email = email;
        String local = email.substring(0, email.indexOf('@'));
        u.username = userByLogin(local) == null ? local : null;
        String[] names = local.split("[._-]+", 2);
        u.firstName = capitalise(names[0]);
        u.lastName = names.length > 1 ? capitalise(names[1]) : "";
        u.passwordHash = password != null ? hash(password) : null;
        u.socialToken = socialToken;
        u.storeCredit = newUser.optInt("storeCredit");
        u.cart = newCart();
        addVouchers(u.vouchers, newUser.optJSONArray("vouchers"));
        addVouchers(u.rewardVouchers, newUser.optJSONArray("rewardVouchers"));
        users.put(u.id, u);
        return u;
    }

    private static String capitalise(String s) {
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.US) + s.substring(1);
    }

    private void addVouchers(List<Voucher> list, JSONArray seeds) {
        for (int i = 0; seeds != null && i < seeds.length(); i++) {
            JSONObject s = seeds.optJSONObject(i);
            Voucher v = new Voucher();
            v.id = ++nextId;
            v.name = s.optString("name");
            v.value = s.optInt("value");
            v.expirationDate = s.optInt("days") > 0 ? now() + s.optInt("days") * DAY : 0;
            list.add(v);
        }
    }

    private Cart newCart() {
        Cart c = new Cart();
        c.id = ++nextId;
        return c;
    }

    private String newSession(User u) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        return token;
    }

    /** Returns {user, token}. */
    Object[] logIn(String login, String password, String socialToken) {
        if (socialToken != null) {
            User u = socialUser(socialToken);
            return new Object[]{u, newSession(u)};
        }
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiError(400, "MissingCredentials", "Please enter your e-mail or username and your password.");
        }
        User u = userByLogin(login);
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(hash(password))) {
            throw new ApiError(401, "InvalidCredentials", "The e-mail or password you entered is incorrect.");
        }
        return new Object[]{u, newSession(u)};
    }

    Object[] register(String email, String password, String socialToken) {
        if (socialToken != null) {
            return logIn(null, null, socialToken);
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, "InvalidEmail", "Please enter a valid e-mail address.");
        }
        if (password == null || password.length() < 4) {
            throw new ApiError(422, "InvalidPassword", "Your password must have at least 4 characters.");
        }
        if (userByLogin(email) != null) {
            throw new ApiError(409, "EmailTaken", "An account with the e-mail " + email + " already exists. Please sign in.");
        }
        User u = newUser(email, password, null);
        return new Object[]{u, newSession(u)};
    }

    void logOut(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    void forgotPassword(String login) {
        if (login == null || login.isEmpty() || userByLogin(login) == null) {
            throw new ApiError(404, "NotFound", "We could not find an account for " + (login == null ? "that name" : login) + ".");
        }
    }

    User user(String token) {
        User u = token != null ? sessions.get(token) : null;
        if (u == null) {
            throw new ApiError(401, "Unauthorised", token == null ? "Please sign in first." : "Your session has expired. Please sign in again.");
        }
        return u;
    }

    void enrol(User u) {
        if (!u.rewardsEnrolled) {
            u.rewardsEnrolled = true;
            u.rewardPoints += newUser.optInt("enrolBonusPoints");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // cart

    Line line(User u, int id) {
        for (Line l : u.cart.lines) {
            if (l.id == id) {
                return l;
            }
        }
        throw new ApiError(404, "NotFound", "That item is no longer in your cart.");
    }

    void addItem(User u, int eventId, int skuId, int qty) {
        Sku sku = found(skus.get(skuId), "item");
        Event event = null;
        if (eventId > 0) {
            event = found(events.get(eventId), "sale");
            if (!event.products.contains(sku.color.product)) {
                throw new ApiError(404, "NotFound", "This item is not part of the sale.");
            }
            if (!isLive(event)) {
                throw new ApiError(422, "EventClosed", now() < event.start ? "This sale has not started yet." : "This sale has ended.");
            }
        }
        if (qty < 1) {
            throw new ApiError(400, "InvalidQuantity", "Please choose a quantity.");
        }
        Cart cart = u.cart;
        Line line = null;
        for (Line l : cart.lines) {
            if (l.sku == sku && !l.expired) {
                line = l;
            }
        }
        int total = qty + (line != null ? line.qty : 0);
        if (total > sku.color.product.maxPerUser) {
            throw new ApiError(422, "MaxPerUser", "You can buy at most " + sku.color.product.maxPerUser + " of this item.");
        }
        if (sku.stock - held(sku) < qty) {
            throw new ApiError(409, "SoldOut", sku.stock - held(sku) > 0 ? "Only " + (sku.stock - held(sku)) + " left of this item."
                    : sku.color.product.title + " (" + sku.color.name + ", " + sku.size + ") is sold out.");
        }
        // re-adding an expired line adds it fresh
        cart.lines.removeIf(l -> l.sku == sku && l.expired);
        if (line == null) {
            line = new Line();
            line.id = ++nextId;
            line.sku = sku;
            line.event = event;
            line.shippingOption = defaultShippingOption();
            cart.lines.add(line);
        }
        line.qty = total;
        cart.holdUntil = now() + cartHoldMillis;
        held = null;
    }

    void updateItem(User u, int lineId, Integer qty, String shippingKey) {
        Line l = line(u, lineId);
        if (l.expired) {
            throw new ApiError(422, "Expired", "This item's hold has expired. Please add it to your cart again.");
        }
        if (shippingKey != null) {
            l.shippingOption = found(shippingOption(shippingKey), "shipping option").optString("key");
        }
        if (qty != null) {
            if (qty < 1) {
                u.cart.lines.remove(l);
            } else if (qty > l.sku.color.product.maxPerUser) {
                throw new ApiError(422, "MaxPerUser", "You can buy at most " + l.sku.color.product.maxPerUser + " of this item.");
            } else if (qty - l.qty > l.sku.stock - held(l.sku)) {
                throw new ApiError(422, "NotEnoughStock", "Only " + (l.sku.stock - held(l.sku) + l.qty) + " of this item are available.");
            } else {
                l.qty = qty;
            }
        }
        held = null;
    }

    void removeItem(User u, int lineId) {
        u.cart.lines.remove(line(u, lineId));
        held = null;
    }

    void addCoupon(User u, String code) {
        JSONObject c = code != null ? coupons.optJSONObject(code.trim().toUpperCase(Locale.US)) : null;
        if (c == null) {
            throw new ApiError(422, "InvalidCoupon", "The promo code " + (code == null ? "" : code.trim()) + " is not valid.");
        }
        if (totals(u).subtotal < c.optInt("minimum")) {
            throw new ApiError(422, "InvalidCoupon", "The promo code " + c.optString("code") + " needs an order of at least $"
                    + c.optInt("minimum") / 100 + ".");
        }
        u.cart.coupon = c.optString("code");
    }

    void removeCoupon(User u) {
        u.cart.coupon = null;
    }

    Info info(List<Info> list, int id, String what) {
        for (Info i : list) {
            if (i.id == id) {
                return i;
            }
        }
        throw new ApiError(404, "NotFound", "The " + what + " was not found.");
    }

    /** The cart's address or card: the chosen one, else the user's primary one, else null. */
    Info cartInfo(List<Info> list, int chosenId) {
        Info primary = null;
        for (Info i : list) {
            if (i.id == chosenId) {
                return i;
            }
            if (i.primary) {
                primary = i;
            }
        }
        return primary;
    }

    void updateCart(User u, Integer shippingInfoId, Integer billingInfoId, List<String> voucherIds, List<String> rewardVoucherIds) {
        if (shippingInfoId != null) {
            u.cart.shippingInfoId = info(u.shippingInfos, shippingInfoId, "shipping address").id;
        }
        if (billingInfoId != null) {
            u.cart.billingInfoId = info(u.billingInfos, billingInfoId, "payment method").id;
        }
        if (voucherIds != null) {
            setVouchers(u.cart.voucherIds, u.vouchers, voucherIds);
        }
        if (rewardVoucherIds != null) {
            setVouchers(u.cart.rewardVoucherIds, u.rewardVouchers, rewardVoucherIds);
        }
    }

    private void setVouchers(Set<Integer> applied, List<Voucher> owned, List<String> ids) {
        Set<Integer> chosen = new LinkedHashSet<>();
        for (String id : ids) {
            Voucher v = null;
            for (Voucher o : owned) {
                if (String.valueOf(o.id).equals(id)) {
                    v = o;
                }
            }
            if (v == null) {
                throw new ApiError(404, "NotFound", "The voucher was not found.");
            }
            if (v.expirationDate > 0 && v.expirationDate < now()) {
                throw new ApiError(422, "VoucherExpired", "The voucher " + v.name + " has expired.");
            }
            chosen.add(v.id);
        }
        applied.clear();
        applied.addAll(chosen);
    }

    private static int sum(List<Voucher> vouchers, Set<Integer> applied) {
        int sum = 0;
        for (Voucher v : vouchers) {
            if (applied.contains(v.id)) {
                sum += v.value;
            }
        }
        return sum;
    }

    Totals totals(User u) {
        Cart cart = u.cart;
        Totals t = new Totals();
        Map<String, Integer> shipments = new HashMap<>();
        for (Line l : cart.lines) {
            if (!l.expired) {
                t.subtotal += l.sku.price * l.qty;
                t.msrp += l.sku.msrp * l.qty;
                shipments.merge(l.shippingOption, 1, Integer::sum);
            }
        }
        for (Map.Entry<String, Integer> s : shipments.entrySet()) {
            JSONObject o = shippingOption(s.getKey());
            t.shippingFee += o.optInt("basePrice") + o.optInt("additionalCharge") * (s.getValue() - 1);
        }
        JSONObject coupon = cart.coupon != null ? coupons.optJSONObject(cart.coupon) : null;
        if (coupon != null) {
            t.coupon = Math.min(t.subtotal, coupon.has("percent") ? Math.round(t.subtotal * coupon.optInt("percent") / 100f)
                    : coupon.optInt("amount"));
        }
        int rest = t.subtotal - t.coupon;
        t.voucherDiscount = Math.min(rest, sum(u.vouchers, cart.voucherIds));
        rest -= t.voucherDiscount;
        t.rewardDiscount = Math.min(rest, sum(u.rewardVouchers, cart.rewardVoucherIds));
        rest -= t.rewardDiscount;
        t.taxes = Math.round(rest * taxPercent / 100f);
        int due = rest + t.taxes + t.shippingFee;
        t.credit = Math.min(u.storeCredit, due);
        t.total = due - t.credit;
        return t;
    }

    /** Checks that the cart can be ordered; the caller renders the order, then calls placed(). */
    void checkout(User u) {
        Cart cart = u.cart;
        boolean live = false;
        for (Line l : cart.lines) {
            live |= !l.expired;
        }
        if (!live) {
            throw new ApiError(422, cart.lines.isEmpty() ? "EmptyCart" : "CartExpired", cart.lines.isEmpty()
                    ? "Your cart is empty." : "The items in your cart are no longer held for you. Please add them again.");
        }
        if (cartInfo(u.shippingInfos, cart.shippingInfoId) == null) {
            throw new ApiError(422, "NoShippingInfo", "Please add a shipping address before placing your order.");
        }
        if (cartInfo(u.billingInfos, cart.billingInfoId) == null) {
            throw new ApiError(422, "NoBillingInfo", "Please add a payment method before placing your order.");
        }
    }

    /** Applies a placed order to the state: stock, credit, vouchers, points, a new cart. */
    void placed(User u, Totals t) {
        Cart cart = u.cart;
        for (Line l : cart.lines) {
            if (!l.expired) {
                l.sku.stock -= l.qty;
            }
        }
        u.storeCredit -= t.credit;
        u.vouchers.removeIf(v -> cart.voucherIds.contains(v.id));
        u.rewardVouchers.removeIf(v -> cart.rewardVoucherIds.contains(v.id));
        if (u.rewardsEnrolled) {
            u.pendingRewardPoints += t.total / 100;
        }
        u.cart = newCart();
        u.cart.shippingInfoId = cart.shippingInfoId;
        u.cart.billingInfoId = cart.billingInfoId;
        held = null;
    }

    // ---------------------------------------------------------------------------------------------
    // favourites, wait list, device

    void addFavorite(User u, int colorId) {
        u.favorites.add(found(colors.get(colorId), "colour").id);
    }

    void removeFavorite(User u, int colorId) {
        u.favorites.remove(colorId);
    }

    void addToWaitList(User u, int eventId, int skuId) {
        found(skus.get(skuId), "item");
        if (eventId > 0) {
            found(events.get(eventId), "sale");
        }
        for (int[] w : u.waitList) {
            if (w[1] == skuId) {
                return;
            }
        }
        u.waitList.add(new int[]{eventId, skuId});
    }

    // ---------------------------------------------------------------------------------------------
    // addresses and cards

    /** Creates (id 0) or updates an address or card from the given fields; a field left out keeps its value. */
    Info saveInfo(User u, boolean billing, int id, Map<String, String> params, Boolean primary) {
        List<Info> list = billing ? u.billingInfos : u.shippingInfos;
        Info info = id == 0 ? new Info() : info(list, id, billing ? "payment method" : "shipping address");
        Map<String, String> f = new HashMap<>(info.fields);
        for (String key : billing ? BILLING_FIELDS : SHIPPING_FIELDS) {
            if (params.containsKey(key)) {
                f.put(key, params.get(key));
            }
        }
        List<String> required = new ArrayList<>(java.util.Arrays.asList(REQUIRED_ADDRESS));
        if (billing) {
            Collections.addAll(required, "cardNumber", "cardType", "expirationDate");
        } else {
            required.add("phone");
        }
        for (String key : required) {
            if (f.get(key) == null || f.get(key).trim().isEmpty()) {
                throw new ApiError(422, "MissingField", "Please fill in the " + key.replaceAll("([A-Z0-9]+)", " $1").toLowerCase(Locale.US) + ".");
            }
        }
        if (billing && params.containsKey("cardNumber") && !params.get("cardNumber").equals(info.fields.get("cardNumber"))) {
            String digits = params.get("cardNumber").replaceAll("[\\s-]", "");
            if (!digits.matches("\\d{12,19}")) {
                throw new ApiError(422, "InvalidCard", "Please enter a valid card number.");
            }
            f.put("cardNumber", "*".repeat(digits.length() - 4) + digits.substring(digits.length() - 4));
        }
        if (billing && !f.get("expirationDate").matches("\\d{1,2}/\\d{4}")) {
            throw new ApiError(422, "InvalidExpirationDate", "Please enter the card's expiration date as MM/YYYY.");
        }
        info.fields.clear();
        info.fields.putAll(f);
        if (id == 0) {
            info.id = ++nextId;
            list.add(info);
        }
        if (primary != null && primary || list.size() == 1) {
            for (Info other : list) {
                other.primary = other == info;
            }
        } else if (primary != null) {
            info.primary = false;
        }
        return info;
    }

    void removeInfo(User u, boolean billing, int id) {
        List<Info> list = billing ? u.billingInfos : u.shippingInfos;
        list.remove(info(list, id, billing ? "payment method" : "shipping address"));
    }
}
