// Stand-in for the app's shop server (which cannot be had here): a small HTTP + JSON server on the
// loopback address with the REST contract the app's WebService speaks (base path /api), plus the
// placeholder images, size charts and tracking pages its answers link to. State lives in memory.
package com.gallafen.shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {

    private static final Set<String> USER_ROUTES = Set.of("GET user", "POST user/rewards", "POST user/device", "GET cart", "PUT cart",
            "POST cart/items", "PUT cart/items/#", "DELETE cart/items/#", "POST cart/coupon", "DELETE cart/coupon", "POST cart/checkout",
            "POST waitlist", "GET favorites", "POST favorites", "DELETE favorites/#", "GET orders", "GET vouchers", "GET vouchers/rewards",
            "POST shipping-infos", "PUT shipping-infos/#", "DELETE shipping-infos/#", "POST billing-infos", "PUT billing-infos/#",
            "DELETE billing-infos/#");

    private final HttpServer server;
    private final Store store;
    private final byte[] placeholder;
    private ExecutorService executor;
    private boolean log;

    /** A server on the loopback address; port 0 takes a free port. The catalogue is stubs/catalog.json or -Dshopserver.catalog. */
    public ShopServer(int port) throws IOException {
        this(port, new File(System.getProperty("shopserver.catalog", "stubs/catalog.json")));
    }

    public ShopServer(int port, File catalog) throws IOException {
        try {
            store = new Store(catalog);
        } catch (JSONException ex) {
            throw new IOException("Bad catalogue " + catalog, ex);
        }
        placeholder = Files.readAllBytes(new File(catalog.getAbsoluteFile().getParentFile(), "placeholder.png").toPath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL of the API, e.g. http://127.0.0.1:8080/api */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api";
    }

    /** How long a cart holds its items after the last add (default 15 min, or -Dshopserver.cartHoldSeconds). */
    public void setCartHoldSeconds(long seconds) {
        synchronized (store) {
            store.cartHoldMillis = seconds * 1000;
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.log = true;
        s.start();
        System.out.println("Shop server running at " + s.getBaseUrl());
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            Json json = new Json(store, "http://" + (host != null ? host : "127.0.0.1:" + getPort()));
            int status = 200;
            Object body;
            try {
                synchronized (store) {
                    store.sweep();
                    if (path.startsWith("/api/")) {
                        body = api(ex.getRequestMethod(), path.substring(5).split("/"), params(ex), ex.getRequestHeaders().getFirst("X-Session-Token"), json);
                    } else if (path.startsWith("/images/")) {
                        body = placeholder;
                    } else if (path.startsWith("/size-chart/")) {
                        body = sizeChart(Store.found(store.products.get(number(path.substring(12))), "product"));
                    } else if (path.startsWith("/tracking/")) {
                        body = tracking(URLDecoder.decode(path.substring(10), StandardCharsets.UTF_8));
                    } else {
                        throw new Store.ApiError(404, "NotFound", "Nothing here.");
                    }
                }
            } catch (Store.ApiError e) {
                status = e.status;
                body = Json.error(e.id, e.getMessage());
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                status = 500;
                body = Json.error("Internal", "Something went wrong on our side. Please try again.");
            }
            if (log) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            }
            byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png"
                    : body instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** Query string params, and for POST and PUT the form-encoded body too; a list comes as repeated name[]. */
    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query != null ? query : "") + "&" + form).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                p.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String str(Map<String, List<String>> p, String name) {
        return p.containsKey(name) ? p.get(name).get(0) : null;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Store.ApiError(400, "BadRequest", "A number was expected instead of '" + value + "'.");
        }
    }

    private static Integer integer(Map<String, List<String>> p, String name) {
        return p.containsKey(name) ? number(str(p, name)) : null;
    }

    private static int required(Map<String, List<String>> p, String name) {
        if (!p.containsKey(name)) {
            throw new Store.ApiError(400, "MissingParameter", "The parameter '" + name + "' is missing.");
        }
        return number(str(p, name));
    }

    private static List<String> list(Map<String, List<String>> p, String name) {
        return p.get(name + "[]");
    }

    private JSONObject api(String method, String[] s, Map<String, List<String>> p, String token, Json json) throws JSONException {
        String route = method + " " + String.join("/", s).replaceAll("(^|/)\\d{1,9}(?=/|$)", "$1#");
        int id = 0;
        for (String segment : s) {
            id = segment.matches("\\d{1,9}") ? number(segment) : id;
        }
        JSONObject r = new JSONObject();
        switch (route) {
            case "GET config":
                return r.put("config", json.config());
            case "GET channels": {
                JSONArray a = new JSONArray();
                for (Store.Channel ch : store.channels.values()) {
                    a.put(json.channel(ch));
                }
                return r.put("channels", a);
            }
            case "GET channels/#":
                return r.put("channel", json.channel(Store.found(store.channels.get(id), "channel")));
            case "GET events/#":
                return r.put("event", json.event(Store.found(store.events.get(id), "sale"), true));
            case "GET products/#":
                return r.put("product", json.product(Store.found(store.products.get(id), "product")));
            case "GET search": {
                String category = str(p, "category");
                if (category != null) {
                    StringBuilder path = new StringBuilder();
                    for (String segment : category.split("/")) {
                        path.append(path.length() > 0 ? "/" : "").append(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
                    }
                    category = path.toString();
                }
                Integer priceStart = integer(p, "priceStart"), priceEnd = integer(p, "priceEnd"), offset = integer(p, "offset"),
                        limit = integer(p, "limit");
                List<Store.Color> matching = store.search(str(p, "query"), category);
                List<Store.Color> filtered = store.filter(matching, list(p, "brands"), list(p, "sizes"), priceStart != null ? priceStart : 0,
                        priceEnd != null ? priceEnd : 0, str(p, "sort"));
                return json.search(matching, filtered, offset != null ? offset : 0, limit != null && limit > 0 ? limit : 50);
            }
            case "GET search/filters": {
                Set<String> brands = new TreeSet<>(), sizes = new LinkedHashSet<>();
                for (Store.Product product : store.products.values()) {
                    brands.add(product.brand);
                    for (Store.Sku sku : product.colors.get(0).skus) {
                        sizes.add(sku.size);
                    }
                }
                List<String> ordered = new ArrayList<>(store.sizeOrder);
                ordered.retainAll(sizes);
                return r.put("categories", json.searchCategories(store.roots.values(), null)).put("brands", new JSONArray(brands))
                        .put("sizes", new JSONArray(ordered));
            }
            case "POST session": {
                Object[] login = store.logIn(str(p, "username"), str(p, "password"), str(p, "facebookToken"));
                return r.put("user", json.user((Store.User) login[0], (String) login[1]));
            }
            case "POST users": {
                Object[] login = store.register(str(p, "email"), str(p, "password"), str(p, "facebookToken"));
                return r.put("user", json.user((Store.User) login[0], (String) login[1]));
            }
            case "DELETE session":
                store.logOut(token);
                return r;
            case "POST password/reset":
                store.forgotPassword(str(p, "username") != null ? str(p, "username") : str(p, "email"));
                return r;
            default:
                if (!USER_ROUTES.contains(route)) {
                    throw new Store.ApiError(404, "NotFound", "Unknown request " + method + " /" + String.join("/", s) + ".");
                }
                return userApi(route, id, p, token, store.user(token), json);
        }
    }

    /** Calls that need a signed-in user. */
    private JSONObject userApi(String route, int id, Map<String, List<String>> p, String token, Store.User u, Json json) throws JSONException {
        JSONObject r = new JSONObject();
        switch (route) {
            case "GET user":
                return r.put("user", json.user(u, token));
            case "POST user/rewards":
                store.enrol(u);
                return r.put("user", json.user(u, token));
            case "POST user/device":
                String registrationId = str(p, "registrationId");
                if (registrationId == null || registrationId.isEmpty()) {
                    throw new Store.ApiError(400, "MissingParameter", "The parameter 'registrationId' is missing.");
                }
                u.deviceToken = registrationId;
                return r;
            case "GET cart":
                break;
            case "PUT cart":
                store.updateCart(u, integer(p, "shippingInfoId"), integer(p, "billingInfoId"),
                        "true".equals(str(p, "updateVouchers")) ? listOrEmpty(p, "voucherIds") : null,
                        "true".equals(str(p, "updateRewardVouchers")) ? listOrEmpty(p, "rewardVoucherIds") : null);
                break;
            case "POST cart/items":
                store.addItem(u, p.containsKey("eventId") ? required(p, "eventId") : 0, required(p, "skuId"), required(p, "quantity"));
                break;
            case "PUT cart/items/#":
                store.updateItem(u, id, integer(p, "quantity"), str(p, "shippingOption"));
                break;
            case "DELETE cart/items/#":
                store.removeItem(u, id);
                break;
            case "POST cart/coupon":
                store.addCoupon(u, str(p, "code"));
                break;
            case "DELETE cart/coupon":
                store.removeCoupon(u);
                break;
            case "POST cart/checkout": {
                store.checkout(u);
                Store.Totals totals = store.totals(u);
                JSONObject order = json.order(u, store.now());
                store.placed(u, totals);
                u.orders.add(0, order);
                return r.put("order", order);
            }
            case "POST waitlist":
                store.addToWaitList(u, p.containsKey("eventId") ? required(p, "eventId") : 0, required(p, "skuId"));
                return r;
            case "GET favorites": {
                JSONArray a = new JSONArray();
                for (int colorId : u.favorites) {
                    a.put(json.color(store.colors.get(colorId), 0, true));
                }
                return r.put("colors", a);
            }
            case "POST favorites":
                store.addFavorite(u, required(p, "colorId"));
                return r;
            case "DELETE favorites/#":
                store.removeFavorite(u, id);
                return r;
            case "GET orders":
                return r.put("orders", new JSONArray(u.orders));
            case "GET vouchers":
                return r.put("vouchers", json.vouchers(u.vouchers, u.cart.voucherIds, false));
            case "GET vouchers/rewards":
                return r.put("vouchers", json.vouchers(u.rewardVouchers, u.cart.rewardVoucherIds, false));
            case "POST shipping-infos":
            case "PUT shipping-infos/#":
            case "POST billing-infos":
            case "PUT billing-infos/#": {
                boolean billing = route.contains("billing");
                Map<String, String> fields = new LinkedHashMap<>();
                for (String key : billing ? Store.BILLING_FIELDS : Store.SHIPPING_FIELDS) {
                    if (p.containsKey(key)) {
                        fields.put(key, str(p, key));
                    }
                }
                Boolean primary = p.containsKey("primary") ? Boolean.valueOf(str(p, "primary")) : null;
                Store.Info info = store.saveInfo(u, billing, id, fields, primary);
                return r.put(billing ? "billingInfo" : "shippingInfo", json.info(info, billing));
            }
            case "DELETE shipping-infos/#":
            case "DELETE billing-infos/#":
                store.removeInfo(u, route.contains("billing"), id);
                return r;
            default:
                throw new IllegalStateException(route);
        }
        return r.put("order", json.cart(u));
    }

    private static List<String> listOrEmpty(Map<String, List<String>> p, String name) {
        return list(p, name) != null ? list(p, name) : new ArrayList<>();
    }

    // ---------------------------------------------------------------------------------------------
    // pages the answers link to

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String sizeChart(Store.Product product) {
        StringBuilder rows = new StringBuilder("<table><tr><th>Size</th><th>Colours in stock</th></tr>");
        for (Store.Sku sku : product.colors.get(0).skus) {
            StringBuilder in = new StringBuilder();
            for (Store.Color c : product.colors) {
                for (Store.Sku other : c.skus) {
                    if (other.size.equals(sku.size) && store.available(other)) {
                        in.append(in.length() > 0 ? ", " : "").append(escape(c.name));
                    }
                }
            }
            rows.append("<tr><td>").append(escape(sku.size)).append("</td><td>").append(in.length() > 0 ? in : "none").append("</td></tr>");
        }
        return page("Size chart: " + escape(product.title), "<p>" + escape(product.brand) + "</p>" + rows + "</table>");
    }

    private String tracking(String number) throws JSONException {
        for (Store.User u : store.users.values()) {
            for (JSONObject order : u.orders) {
                JSONArray lines = order.getJSONArray("lineItems");
                for (int i = 0; i < lines.length(); i++) {
                    JSONArray t = lines.getJSONObject(i).getJSONArray("trackingUrls");
                    if (t.length() > 0 && t.getJSONObject(0).getString("trackingNumber").equals(number)) {
                        return page("Shipment " + escape(number), "<p>" + escape(lines.getJSONObject(i).getJSONObject("offer").getString("title"))
                                + ": " + escape(lines.getJSONObject(i).getString("status")) + "</p>");
                    }
                }
            }
        }
        throw new Store.ApiError(404, "NotFound", "Unknown shipment " + number + ".");
    }
}
