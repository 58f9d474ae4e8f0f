/*
 * Turns each shop operation into one HTTP call and maps the JSON answer to domain objects. Public
 * methods build a path plus key/value parameters for request, which drops null values and passes
 * the map to the base class's doJSONRequest. setupRequestHeaders adds the session token. The three
 * buildError overrides turn HTTP error statuses, I/O failures and JSON errors into
 * WebServiceException subtypes. Private parse methods walk nested objects recursively, and
 * parseArray and parseStrings turn absent arrays into empty ones. One lazily created instance is
 * shared, and its base URL can be swapped at run time.
 */
package com.gallafen.app.service;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.domain.Category;
import com.gallafen.app.domain.Channel;
import com.gallafen.app.domain.Color;
import com.gallafen.app.domain.Config;
import com.gallafen.app.domain.Event;
import com.gallafen.app.domain.LineItem;
import com.gallafen.app.domain.Offer;
import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.Pager;
import com.gallafen.app.domain.Product;
import com.gallafen.app.domain.SearchCategory;
import com.gallafen.app.domain.SearchColor;
import com.gallafen.app.domain.SearchFilters;
import com.gallafen.app.domain.SearchResults;
import com.gallafen.app.domain.ShipmentTracking;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.domain.ShippingOption;
import com.gallafen.app.domain.Sku;
import com.gallafen.app.domain.User;
import com.gallafen.app.domain.Voucher;
import com.gallafen.app.domain.sort.EventSortType;
import com.gallafen.app.exception.InternalWebServiceException;
import com.gallafen.app.exception.NetworkConnectionWebServiceException;
import com.gallafen.app.exception.ResponseFormatWebServiceException;
import com.gallafen.app.exception.UnauthorisedWebServiceException;
import com.gallafen.app.exception.ValidationWebServiceException;
import com.gallafen.app.exception.WebServiceException;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pelderix.android.service.HttpJSONWebService;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the shop server's REST API. Every call answers a JSON object; failures come as a
 * non-2xx status with {"error":{"id","description"}}. The session token goes in a header.
 */
public class WebService extends HttpJSONWebService<WebServiceException> {
    /**
     * Created on the first getInstance call.
     */
    private static WebService instance;

    private String baseUrl;

    private WebService() {
        // Read from resources once; every request appends its path to this value.
        baseUrl = App.getResourceString(R.string.webservice_url);
    }

    /**
     * synchronized, so two threads racing on the first call cannot each build an instance.
     */
    public static synchronized WebService getInstance() {
        if (instance == null) {
            instance = new WebService();
        }
        return instance;
    }

    /**
     * Affects every later call, because request joins baseUrl with each path and all paths start
     * with a slash.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Config getConfig() throws WebServiceException {
        // The settings sit under a config key. rewardTiers goes through parseArray, so a missing
        // tier list becomes an empty array.
        JSONObject json = getJSONObject(request(RequestType.GET, "/config"), "config");
        return new Config(getString(json, "version"), parseStrings(json, "facebookPermissions"),
                getInt(json, "cartExpirationWarningSeconds"), getInt(json, "upcomingEventReminderSeconds"),
                getBoolean(json, "enableRatingRequests"), getString(json, "shippingOptionsEditorialText", null),
                getBoolean(json, "customPageEnabled"), getString(json, "customPageUrl", null),
                parseArray(json, "rewardTiers", Config.RewardTier.class, this::parseRewardTier));
    }

    public Channel[] getChannels() throws WebServiceException {
        // Each channel's events are parsed in the same pass by parseChannel.
        return parseArray(request(RequestType.GET, "/channels"), "channels", Channel.class, this::parseChannel);
    }

    public Channel getChannel(int channelId) throws WebServiceException {
        // The id goes into the path, and only the channel object of the answer is parsed.
        return parseChannel(getJSONObject(request(RequestType.GET, "/channels/" + channelId), "channel"));
    }

    public Event getEvent(int eventId) throws WebServiceException {
        return parseEvent(getJSONObject(request(RequestType.GET, "/events/" + eventId), "event"));
    }

    public Product getProduct(int productId) throws WebServiceException {
        // category may be absent or null in the answer; optJSONObject then returns null, and
        // parseCategory passes the null through.
        JSONObject json = getJSONObject(request(RequestType.GET, "/products/" + productId), "product");
        return new Product(getInt(json, "id"), getString(json, "title"), getString(json, "subTitle"),
                parseCategory(optJSONObject(json, "category")), getString(json, "brand"),
                getInt(json, "price"), getInt(json, "minPrice"), getInt(json, "maxPrice"),
                getInt(json, "msrp"), getInt(json, "minMsrp"), getInt(json, "maxMsrp"),
                getString(json, "description", null), getBoolean(json, "returnable"), getString(json, "sizeChartUrl", null),
                parseArray(json, "colors", Color.class, this::parseColor));
    }

    /**
     * category is a SearchCategory URI path; a price of 0 means no bound.
     */
    public SearchResults doProductsSearch(String query, String category, List<String> brands, List<String> sizes,
            EventSortType sort, int priceStart, int priceEnd, int offset, int limit) throws WebServiceException {
        // Lists go as String arrays, or null when absent, so request leaves them out. Prices of 0
        // or less become null and are dropped too. Example: priceStart 0 and priceEnd 5000 send
        // only priceEnd.
        JSONObject json = request(RequestType.GET, "/search", "query", query, "category", category,
                "brands", brands != null ? brands.toArray(new String[brands.size()]) : null,
                "sizes", sizes != null ? sizes.toArray(new String[sizes.size()]) : null,
                "sort", sort != null ? sort.name() : null,
                "priceStart", priceStart > 0 ? priceStart : null, "priceEnd", priceEnd > 0 ? priceEnd : null,
                "offset", offset, "limit", limit);
        JSONObject items = getJSONObject(json, "items");
        // Filters are read from the top level of the same answer; the page of hits sits under
        // items.
        SearchFilters filters = parseSearchFilters(json);
        // The hits become a Pager whose data is the fixed-size list view Arrays.asList gives over
        // the parsed array.
        return new SearchResults(filters.categories, filters.brands, filters.sizes,
                new Pager<>(getInt(items, "offset"), getInt(items, "limit"), getInt(items, "totalCount"),
                        Arrays.asList(parseArray(items, "data", SearchColor.class, this::parseSearchColor))));
    }

    public SearchFilters getSearchFilters() throws WebServiceException {
        // Parses the same filter fields as search, from an answer that has no hits.
        return parseSearchFilters(request(RequestType.GET, "/search/filters"));
    }

    /**
     * Either username (or e-mail) and password, or a Facebook token alone.
     */
    public User logIn(String username, String password, String facebookToken) throws WebServiceException {
        // Null arguments drop out in request, so only the credential set supplied reaches the
        // server.
        return parseUser(getJSONObject(request(RequestType.POST, "/session",
                "username", username, "password", password, "facebookToken", facebookToken), "user"));
    }

    public User register(String email, String password, String facebookToken) throws WebServiceException {
        // Follows the logIn pattern: unused fields are null and are not sent.
        return parseUser(getJSONObject(request(RequestType.POST, "/users",
                "email", email, "password", password, "facebookToken", facebookToken), "user"));
    }

    public void logOut() throws WebServiceException {
        // The answer body is ignored; only an error status matters, and it arrives as a
        // WebServiceException.
        request(RequestType.DELETE, "/session");
    }

    public void forgotPassword(String username) throws WebServiceException {
        request(RequestType.POST, "/password/reset", "username", username);
    }

    public User getUser() throws WebServiceException {
        return parseUser(getJSONObject(request(RequestType.GET, "/user"), "user"));
    }

    public User enrollUser() throws WebServiceException {
        return parseUser(getJSONObject(request(RequestType.POST, "/user/rewards"), "user"));
    }

    public void registerDevice(String registrationId) throws WebServiceException {
        // The session token header ties this registration id to the signed-in user.
        request(RequestType.POST, "/user/device", "registrationId", registrationId);
    }

    public Order getCart() throws WebServiceException {
        // Every cart call goes through orderRequest and returns the whole order as the server now
        // sees it.
        return orderRequest(RequestType.GET, "/cart");
    }

    /**
     * An eventId of 0 means the item is not bought through an event.
     */
    public Order addItemToCart(int eventId, int skuId, int quantity, String source) throws WebServiceException {
        // An eventId of 0 or less becomes null and is left out. Example: eventId 0, skuId 12,
        // quantity 1 sends skuId and quantity, plus source when it is not null.
        return orderRequest(RequestType.POST, "/cart/items", "skuId", skuId, "quantity", quantity,
                "eventId", eventId > 0 ? eventId : null, "source", source);
    }

    /**
     * A null shippingOptionKey keeps the line's shipping option.
     */
    public Order updateItemInCart(int itemId, int count, String shippingOptionKey) throws WebServiceException {
        // The item id is in the path, and quantity is always sent.
        return orderRequest(RequestType.PUT, "/cart/items/" + itemId, "quantity", count, "shippingOption", shippingOptionKey);
    }

    public Order removeItemFromCart(int itemId) throws WebServiceException {
        return orderRequest(RequestType.DELETE, "/cart/items/" + itemId);
    }

    public Order addCartCoupon(String code) throws WebServiceException {
        return orderRequest(RequestType.POST, "/cart/coupon", "code", code);
    }

    public Order removeCartCoupon() throws WebServiceException {
        return orderRequest(RequestType.DELETE, "/cart/coupon");
    }

    /**
     * Null billing or shipping info, or a null voucher array, leaves that part unchanged; an empty
     * voucher array applies none.
     */
    public Order updateCart(Order order, Voucher[] vouchers, Voucher[] rewardVouchers) throws WebServiceException {
        // Only the ids of the order's shipping and billing info are read. Each update flag is true
        // only when its array is non-null, so the server can tell leaving vouchers alone from
        // replacing them. The ids are sent as strings built by voucherIds.
        return orderRequest(RequestType.PUT, "/cart",
                "shippingInfoId", order.shippingInfo != null ? order.shippingInfo.id : null,
                "billingInfoId", order.billingInfo != null ? order.billingInfo.id : null,
                "updateVouchers", vouchers != null ? true : null, "voucherIds", voucherIds(vouchers),
                "updateRewardVouchers", rewardVouchers != null ? true : null, "rewardVoucherIds", voucherIds(rewardVouchers));
    }

    public Order checkoutCart() throws WebServiceException {
        return orderRequest(RequestType.POST, "/cart/checkout");
    }

    public void addItemToWaitList(int eventId, int skuId) throws WebServiceException {
        // Follows the addItemToCart rule for eventId: 0 or less is not sent.
        request(RequestType.POST, "/waitlist", "skuId", skuId, "eventId", eventId > 0 ? eventId : null);
    }

    public Color[] getFavoriteColors() throws WebServiceException {
        return parseArray(request(RequestType.GET, "/favorites"), "colors", Color.class, this::parseColor);
    }

    public void addFavoriteColor(Color color) throws WebServiceException {
        // Both the color id and its product id are sent in the body.
        request(RequestType.POST, "/favorites", "colorId", color.id, "productId", color.productId);
    }

    public void removeFavoriteColor(int colorId) throws WebServiceException {
        request(RequestType.DELETE, "/favorites/" + colorId);
    }

    public Order[] getOrders() throws WebServiceException {
        return parseArray(request(RequestType.GET, "/orders"), "orders", Order.class, this::parseOrder);
    }

    public Voucher[] getVouchers() throws WebServiceException {
        // Both voucher lists use the vouchers key and one parser; only the path differs.
        return parseArray(request(RequestType.GET, "/vouchers"), "vouchers", Voucher.class, this::parseVoucher);
    }

    public Voucher[] getRewardVouchers() throws WebServiceException {
        return parseArray(request(RequestType.GET, "/vouchers/rewards"), "vouchers", Voucher.class, this::parseVoucher);
    }

    public ShippingInfo createShippingInfo(ShippingInfo info) throws WebServiceException {
        // POST to the collection creates the address. Use the parsed answer afterwards, since only
        // it carries the server-assigned id.
        return saveShippingInfo(RequestType.POST, "/shipping-infos", info);
    }

    public ShippingInfo updateShippingInfo(ShippingInfo info) throws WebServiceException {
        // PUT to the item path updates. The argument's id is used only in the path, never in the
        // body.
        return saveShippingInfo(RequestType.PUT, "/shipping-infos/" + info.id, info);
    }

    public void removeShippingInfo(int id) throws WebServiceException {
        request(RequestType.DELETE, "/shipping-infos/" + id);
    }

    public BillingInfo createBillingInfo(BillingInfo info) throws WebServiceException {
        return saveBillingInfo(RequestType.POST, "/billing-infos", info);
    }

    /**
     * Null card fields are left out, so the server keeps the card and changes only the address.
     */
    public BillingInfo updateBillingInfo(BillingInfo info) throws WebServiceException {
        return saveBillingInfo(RequestType.PUT, "/billing-infos/" + info.id, info);
    }

    public void removeBillingInfo(int id) throws WebServiceException {
        request(RequestType.DELETE, "/billing-infos/" + id);
    }

    private ShippingInfo saveShippingInfo(RequestType type, String path, ShippingInfo info) throws WebServiceException {
        // The id is not among the fields sent; a null addressLine2 is left out by request.
        return parseShippingInfo(getJSONObject(request(type, path, "firstName", info.firstName, "lastName", info.lastName,
                "addressLine1", info.addressLine1, "addressLine2", info.addressLine2, "city", info.city,
                "state", info.state, "zip", info.zip, "phone", info.phone, "primary", info.primary), "shippingInfo"));
    }

    private BillingInfo saveBillingInfo(RequestType type, String path, BillingInfo info) throws WebServiceException {
        // Every field passes through request's null filter, so one builder serves both a full
        // create and a partial update.
        return parseBillingInfo(getJSONObject(request(type, path, "name", info.name, "title", info.title,
                "firstName", info.firstName, "lastName", info.lastName, "cardNumber", info.cardNumber,
                "cardType", info.cardType, "expirationDate", info.expirationDate, "addressLine1", info.addressLine1,
                "addressLine2", info.addressLine2, "city", info.city, "state", info.state, "zip", info.zip,
                "phone", info.phone, "cvv", info.cvv, "primary", info.primary), "billingInfo"));
    }

    private Order orderRequest(RequestType type, String path, Object... params) throws WebServiceException {
        // Every cart operation's answer holds the order under the order key.
        return parseOrder(getJSONObject(request(type, path, params), "order"));
    }

    /**
     * params are key, value pairs; a null value is left out.
     */
    private JSONObject request(RequestType type, String path, Object... params) throws WebServiceException {
        // A LinkedHashMap keeps the parameters in the order given.
        Map<String, Object> map = new LinkedHashMap<>();
        // params must hold an even count with String keys at even indexes; an odd count throws
        // ArrayIndexOutOfBoundsException. Example: ("a", 1, "b", null) yields {a=1}.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                map.put((String) params[i], params[i + 1]);
            }
        }
        return doJSONRequest(baseUrl + path, type, map);
    }

    /**
     * Null stays null, so request omits the key. Otherwise each id becomes its decimal string; ids
     * 7 and 42 give {"7", "42"}.
     */
    private static String[] voucherIds(Voucher[] vouchers) {
        if (vouchers == null) {
            return null;
        }
        String[] ids = new String[vouchers.length];
        for (int i = 0; i < vouchers.length; i++) {
            ids[i] = Integer.toString(vouchers[i].id);
        }
        return ids;
    }

    @Override
    protected void setupRequestHeaders(RequestType requestType, HttpRequestBase request) {
        super.setupRequestHeaders(requestType, request);
        // Read for every request, so logging in or out takes effect on the next call. With no
        // token the header is simply not added.
        String token = App.getSession().getSessionToken();
        if (token != null) {
            request.addHeader("X-Session-Token", token);
        }
    }

    @Override
    protected WebServiceException buildError(int statusCode, HttpResponse response) {
        InputStream content = null;
        try {
            // Only a body holding an error object with both id and description maps to a specific
            // type. 401 becomes Unauthorised, and 400, 403, 404, 409 and 422 become Validation,
            // each carrying the server's id and description.
            if (response.getEntity() != null) {
                content = response.getEntity().getContent();
                JSONObject error = JSONObjectInstrumentation.init(IOUtils.toString(content)).getJSONObject("error");
                String id = error.getString("id");
                String description = error.getString("description");
                // Any other status, a missing body, or a body that is not such JSON falls through
                // to InternalWebServiceException. For example, a 500 with an HTML body gives one
                // carrying "HTTP 500".
                switch (statusCode) {
                    case 401:
                        return new UnauthorisedWebServiceException(id, description);
                    case 400:
                    case 403:
                    case 404:
                    case 409:
                    case 422:
                        return new ValidationWebServiceException(id, description);
                }
            }
        } catch (IOException | JSONException ex) {
            // an unreadable error body counts as a server failure
        } finally {
            // Runs on every path, including the early returns, and ignores a null stream.
            IOUtils.closeQuietly(content);
        }
        // Reached for unlisted statuses, a missing entity, or an unreadable body; only the status
        // code is kept.
        return new InternalWebServiceException(new IOException("HTTP " + statusCode));
    }

    @Override
    protected WebServiceException buildError(String uri, RequestType requestType, Map<String, Object> params, IOException ex) {
        // Any I/O failure during a call is reported as a connection problem; the URI, type and
        // params are not kept.
        return new NetworkConnectionWebServiceException(ex);
    }

    @Override
    protected WebServiceException buildError(JSONException ex) {
        // JSON that does not fit what is read becomes a format error; parseStrings and
        // parseShippingOption use this same mapping for their own typed reads.
        return new ResponseFormatWebServiceException(ex);
    }

    /**
     * Lets parseArray accept method references and lambdas that throw WebServiceException, which
     * the java.util.function types cannot.
     */
    private interface Parser<T> {
        T parse(JSONObject json) throws WebServiceException;
    }

    /**
     * A missing or null array gives an empty one, never null.
     */
    @SuppressWarnings("unchecked")
    private <T> T[] parseArray(JSONObject json, String key, Class<T> type, Parser<? extends T> parser) throws WebServiceException {
        JSONArray array = json.optJSONArray(key);
        // Array.newInstance builds an array of the real element type, so the unchecked cast
        // matches at run time and callers get, say, a genuine Voucher[].
        T[] result = (T[]) Array.newInstance(type, array != null ? array.length() : 0);
        for (int i = 0; i < result.length; i++) {
            // Elements are parsed in index order, so the result keeps the order of the JSON array.
            result[i] = parser.parse(getJSONObject(array, i));
        }
        return result;
    }

    private String[] parseStrings(JSONObject json, String key) throws WebServiceException {
        JSONArray array = json.optJSONArray(key);
        String[] result = new String[array != null ? array.length() : 0];
        try {
            for (int i = 0; i < result.length; i++) {
                // Any JSONException from these reads is turned into a format error through
                // buildError.
                result[i] = array.getString(i);
            }
        } catch (JSONException ex) {
            throw buildError(ex);
        }
        return result;
    }

    private JSONObject optJSONObject(JSONObject json, String key) throws WebServiceException {
        // isNull is true for both a missing key and an explicit JSON null, so either gives null;
        // any other value is read as an object.
        return json.isNull(key) ? null : getJSONObject(json, key);
    }

    private Config.RewardTier parseRewardTier(JSONObject json) throws WebServiceException {
        return new Config.RewardTier(getInt(json, "points"), getInt(json, "value"));
    }

    private Channel parseChannel(JSONObject json) throws WebServiceException {
        // Each channel's events are nested in it and go through parseEvent.
        return new Channel(getInt(json, "id"), getString(json, "name"), parseArray(json, "events", Event.class, this::parseEvent));
    }

    private Event parseEvent(JSONObject json) throws WebServiceException {
        // Times are read as longs. sizes is a plain string array and offers a nested object array;
        // both are empty when absent.
        return new Event(getInt(json, "id"), getString(json, "eventType"), getString(json, "title"), getString(json, "subTitle"),
                getInt(json, "colorsCount"), getString(json, "content", null), getString(json, "editorialHtmlCopy", null),
                getString(json, "editorialPlainCopy", null), getLong(json, "endTime"), getLong(json, "firstRowStartTime"),
                getLong(json, "secondRowStartTime"), getString(json, "groupBuyStatus", null), getBoolean(json, "secretStart"),
                getLong(json, "shippingDate"), getLong(json, "shippingDateEnd"), getBoolean(json, "comingSoon"),
                getString(json, "image", null), getString(json, "imageLandscape", null), parseStrings(json, "sizes"),
                parseArray(json, "offers", Offer.class, this::parseOffer));
    }

    private Offer parseOffer(JSONObject json) throws WebServiceException {
        return new Offer(getInt(json, "id"), getInt(json, "productId"), getString(json, "title"), getString(json, "subTitle"),
                parseCategory(optJSONObject(json, "category")), getString(json, "brand"),
                getInt(json, "price"), getInt(json, "minPrice"), getInt(json, "maxPrice"),
                getInt(json, "msrp"), getInt(json, "minMsrp"), getInt(json, "maxMsrp"),
                getString(json, "description", null), getInt(json, "maxPerUser"), getBoolean(json, "returnable"),
                getString(json, "sizeChartUrl", null), null, null, parseArray(json, "colors", Color.class, this::parseColor));
    }

    private Category parseCategory(JSONObject json) throws WebServiceException {
        // Recurses up through parent until a missing or null parent ends the chain. Example:
        // {name: Shoes, parent: {name: Women}} gives Shoes, whose parent is Women, which has no
        // parent.
        return json == null ? null : new Category(getString(json, "name"), parseCategory(optJSONObject(json, "parent")));
    }

    private Color parseColor(JSONObject json) throws WebServiceException {
        return new Color(getInt(json, "id"), getInt(json, "productId"), getString(json, "name"), getString(json, "title"),
                getString(json, "subTitle"), getBoolean(json, "available"), getInt(json, "position"), getInt(json, "offerPosition"),
                getInt(json, "price"), getInt(json, "minPrice"), getInt(json, "maxPrice"),
                getInt(json, "msrp"), getInt(json, "minMsrp"), getInt(json, "maxMsrp"),
                parseStrings(json, "images"), parseArray(json, "skus", Sku.class, this::parseSku));
    }

    private SearchColor parseSearchColor(JSONObject json) throws WebServiceException {
        return new SearchColor(getInt(json, "id"), getInt(json, "productId"), getString(json, "name"), getString(json, "title"),
                getBoolean(json, "available"), getInt(json, "minPrice"), getInt(json, "maxPrice"),
                getInt(json, "minMsrp"), getInt(json, "maxMsrp"), getString(json, "image", null),
                parseArray(json, "skus", Sku.class, this::parseSku), getString(json, "brand"),
                parseCategory(optJSONObject(json, "category")));
    }

    private Sku parseSku(JSONObject json) throws WebServiceException {
        return new Sku(getInt(json, "id"), getBoolean(json, "available"), getInt(json, "msrp"), getInt(json, "price"),
                getString(json, "size"), getLong(json, "shippingDate"), getLong(json, "shippingDateEnd"));
    }

    private SearchFilters parseSearchFilters(JSONObject json) throws WebServiceException {
        // Each list is copied into an ArrayList, so the filter lists are resizable, unlike the
        // fixed-size Arrays.asList views.
        return new SearchFilters(
                new ArrayList<>(Arrays.asList(parseArray(json, "categories", SearchCategory.class, child -> parseSearchCategory(child, null)))),
                new ArrayList<>(Arrays.asList(parseStrings(json, "brands"))),
                new ArrayList<>(Arrays.asList(parseStrings(json, "sizes"))));
    }

    /**
     * Builds the tree top-down, so each child gets its parent link.
     */
    private SearchCategory parseSearchCategory(JSONObject json, SearchCategory parent) throws WebServiceException {
        // The category exists before its children are parsed, so the lambda can pass it to each
        // child as the parent. subCategories is filled in afterwards.
        SearchCategory category = new SearchCategory(getString(json, "name"), parent);
        category.subCategories = parseArray(json, "subCategories", SearchCategory.class, child -> parseSearchCategory(child, category));
        return category;
    }

    private User parseUser(JSONObject json) throws WebServiceException {
        // The current cart is optional; when present it is parsed as a full order.
        JSONObject cart = optJSONObject(json, "currentCart");
        // The user's billing and shipping lists come in the same answer and are empty when absent.
        return new User(getInt(json, "id"), getString(json, "facebookAuthToken", null), getString(json, "apnsDeviceToken", null),
                getString(json, "email"), getString(json, "username", null), getString(json, "firstName"), getString(json, "lastName"),
                getInt(json, "storeCredit"), getInt(json, "rewardPoints"), getInt(json, "pendingRewardPoints"),
                getBoolean(json, "rewardsEnrolled"), getBoolean(json, "firstRow"), getString(json, "userAuthenticationToken", null),
                getString(json, "sessionToken", null), getString(json, "promoImageUrl", null), getString(json, "promoTargetUrl", null),
                cart != null ? parseOrder(cart) : null,
                parseArray(json, "billingInfo", BillingInfo.class, this::parseBillingInfo),
                parseArray(json, "shippingInfo", ShippingInfo.class, this::parseShippingInfo));
    }

    private Order parseOrder(JSONObject json) throws WebServiceException {
        JSONObject billingInfo = optJSONObject(json, "billingInfo");
        JSONObject shippingInfo = optJSONObject(json, "shippingInfo");
        // msrp is the only number here that may be missing: an absent or null msrp passes null
        // rather than a number.
        return new Order(getInt(json, "id"), getInt(json, "credit"), getInt(json, "total"), getInt(json, "totalSurcharge"),
                json.isNull("msrp") ? null : getInt(json, "msrp"), getInt(json, "taxes"),
                getInt(json, "voucherDiscount"), getInt(json, "rewardDiscount"), getLong(json, "expirationDate"),
                getString(json, "promoMessage", null), getString(json, "promoDiscountLabel", null),
                getString(json, "promoDiscountAmount", null), getString(json, "couponDiscountAmount", null),
                getString(json, "couponCodeApplied", null), getBoolean(json, "couponCodeMayRemove"),
                getString(json, "shippingLabel", null), getInt(json, "shippingFee"), getString(json, "status"),
                getLong(json, "placedAt"), null,
                billingInfo != null ? parseBillingInfo(billingInfo) : null,
                shippingInfo != null ? parseShippingInfo(shippingInfo) : null,
                parseArray(json, "vouchers", Voucher.class, this::parseVoucher),
                parseArray(json, "rewardVouchers", Voucher.class, this::parseVoucher),
                parseArray(json, "lineItems", LineItem.class, this::parseLineItem));
    }

    private LineItem parseLineItem(JSONObject json) throws WebServiceException {
        JSONObject event = optJSONObject(json, "event");
        // Only event is read through optJSONObject; offer, color and sku go straight to their
        // parsers.
        return new LineItem(getInt(json, "id"), getInt(json, "qty"), getBoolean(json, "waitlisted"), getBoolean(json, "expired"),
                getInt(json, "unitPrice"), getInt(json, "totalPrice"), event != null ? parseEvent(event) : null,
                parseOffer(getJSONObject(json, "offer")), parseColor(getJSONObject(json, "color")), parseSku(getJSONObject(json, "sku")),
                getString(json, "status", null), getLong(json, "shippingDate"), getLong(json, "shippingDateEnd"),
                getString(json, "selectedShippingOption", null),
                parseArray(json, "trackingUrls", ShipmentTracking.class, this::parseShipmentTracking), null,
                parseArray(json, "availableShippingOptions", ShippingOption.class, this::parseShippingOption));
    }

    private ShipmentTracking parseShipmentTracking(JSONObject json) throws WebServiceException {
        return new ShipmentTracking(getString(json, "trackingNumber"), getString(json, "trackingUrl"));
    }

    private ShippingOption parseShippingOption(JSONObject json) throws WebServiceException {
        // estimatedDelivery holds numbers, not objects, so it is read by hand into a long array. A
        // missing array gives an empty one; a bad element gives a format error.
        JSONArray delivery = json.optJSONArray("estimatedDelivery");
        long[] estimatedDelivery = new long[delivery != null ? delivery.length() : 0];
        try {
            for (int i = 0; i < estimatedDelivery.length; i++) {
                estimatedDelivery[i] = delivery.getLong(i);
            }
        } catch (JSONException ex) {
            throw buildError(ex);
        }
        return new ShippingOption(getInt(json, "id"), getString(json, "key"), getInt(json, "minDays"), getInt(json, "maxDays"),
                getString(json, "description", null), getString(json, "displayName"), getBoolean(json, "isDefault"),
                getInt(json, "additionalCharge"), getInt(json, "basePrice"), estimatedDelivery,
                getBoolean(json, "isFree"), getBoolean(json, "expedited"));
    }

    private ShippingInfo parseShippingInfo(JSONObject json) throws WebServiceException {
        // addressLine2 is the only text read with a null default, matching saveShippingInfo, which
        // may send it as null.
        return new ShippingInfo(getInt(json, "id"), getString(json, "firstName"), getString(json, "lastName"),
                getString(json, "addressLine1"), getString(json, "addressLine2", null), getString(json, "city"),
                getString(json, "state"), getString(json, "zip"), getString(json, "phone"), getBoolean(json, "primary"));
    }

    private BillingInfo parseBillingInfo(JSONObject json) throws WebServiceException {
        // name, title, addressLine2, phone and cvv are read with a null default; the remaining
        // text fields use the plain getter.
        return new BillingInfo(getInt(json, "id"), getString(json, "name", null), getString(json, "title", null),
                getString(json, "firstName"), getString(json, "lastName"), getString(json, "cardNumber"),
                getString(json, "cardType"), getString(json, "expirationDate"), getString(json, "addressLine1"),
                getString(json, "addressLine2", null), getString(json, "city"), getString(json, "state"),
                getString(json, "zip"), getString(json, "phone", null), getString(json, "cvv", null), getBoolean(json, "primary"));
    }

    private Voucher parseVoucher(JSONObject json) throws WebServiceException {
        // Each of the five Voucher fields maps to a key of the same name.
        return new Voucher(getInt(json, "id"), getString(json, "name"), getInt(json, "value"),
                getLong(json, "expirationDate"), getBoolean(json, "applied"));
    }
}
