/*
 * BackendServer: a stand-in for the app's backend, which cannot be reached. The tests and the start
 * command run it on a loopback port (the app finds it through the system property "torvobex.server").
 * It serves the endpoints the app calls and works every answer out of the request and the seed data
 * in /seed.json. Users, tokens, push tokens, addresses, favourites, votes, redeemed vouchers and
 * orders live in memory; an order moves one status on every STEP_MILLIS.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers each request in handle: while refusing, a bare 503; under /images/, a PNG made from the
 * path; otherwise route, which runs under the server's lock so that users, tokens, votes and
 * orders change one request at a time. A null reply is sent as 404 and a thrown exception as 500.
 * route drops /api/v1/, URL-decodes the path segments, finds the caller by the accesstoken header
 * and answers USER_CALLS with error code 10 when that token is unknown. Orders have no timer:
 * ordersOf calls advance whenever a user's orders are read, replaying each STEP_MILLIS step passed
 * since the last change.
 */
public class BackendServer implements HttpHandler {

    static final long STEP_MILLIS = 60000;
    // unconfirmed, pending, seen, processing, ready, shipped, completed
    static final int[] STATUS_FLOW = {0, 1, 2, 3, 9, 4, 5};
    static final String[] STATUS_EN = {"Unconfirmed", "Pending", "Seen", "Processing", "Shipped", "Completed", "Rejected", "Canceled", "Deleted", "Ready"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Set<String> USER_CALLS = new HashSet<>(Arrays.asList("apirestaurantlikeordislike", "apiUserProfile",
            "apilistaddresses", "apiaddaddress", "apiupdateaddress", "apideladdress", "apidefaultaddress", "apiUpdateUserProfile",
            "apiorderHistory", "apilastOrder", "apiorderByID", "apiOrderLog", "apicancelorderByID", "userRestData",
            "apiUserFavorites", "apiAddToFavorities", "placeOrder"));

    static class Order {
        JSONObject data;
        JSONObject user;
        long changed;
        List<JSONObject> log = new ArrayList<>();
    }

    private static BackendServer shared;
    private final HttpServer server;
    private final JSONObject seed;
    private final JSONArray users;
    private final List<JSONObject> rests = new ArrayList<>();
    private final Map<Integer, JSONObject> areas = new HashMap<>(), subareas = new HashMap<>();
    private final Map<Integer, JSONObject[]> sizes = new HashMap<>();   // menu_item_id -> {rest, category, item, size}
    private final Map<Integer, JSONObject[]> addons = new HashMap<>();  // addon_id -> {addon category, addon}
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Integer> votes = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Set<String> devices = new HashSet<>();                // push tokens the app has sent
    private final List<Order> orders = new ArrayList<>();
    private final Random random = new Random();
    private int nextAddress = 100, nextOrder = 1000, nextUser = 100;
    private volatile boolean refusing;

    public static BackendServer start() {
        return new BackendServer(0);
    }

    /** One server per JVM; its address goes to the system property the app reads. */
    public static synchronized BackendServer shared() {
        if (shared == null) {
            shared = start();
            System.setProperty("torvobex.server", shared.url());
        }
        return shared;
    }

    public static void main(String[] args) {
        System.out.println(new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private BackendServer(int port) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), UTF_8));
            addArabic(seed);
            users = seed.getJSONArray("users");
            for (JSONObject city : list(seed.getJSONArray("cities")))
                for (JSONObject a : list(city.getJSONArray("areas"))) {
                    a.put("city", obj("id", city.getInt("id")));
                    areas.put(a.getInt("id"), a);
                    for (JSONObject s : list(a.getJSONArray("subareas"))) subareas.put(s.getInt("id"), s);
                }
            for (JSONObject r : list(seed.getJSONArray("restaurants"))) {
                rests.add(r);
                for (JSONObject c : list(r.getJSONArray("addon_cats")))
                    for (JSONObject a : list(c.getJSONArray("addonitems"))) addons.put(a.getInt("addon_id"), new JSONObject[]{c, a});
                for (JSONObject c : list(r.getJSONArray("menu")))
                    for (JSONObject item : list(c.getJSONArray("items")))
                        for (JSONObject s : list(item.getJSONArray("sizes"))) sizes.put(s.getInt("menu_item_id"), new JSONObject[]{r, c, item, s});
            }
            for (JSONObject v : list(seed.getJSONArray("vouchers"))) if (v.optInt("redeemed") == 1) redeemed.add(v.getString("code"));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
        server.createContext("/", this);
        server.start();
    }

    /** While set, every request gets HTTP 503, as from a backend that is down. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Puts an order into the given status now (the clock moves it on from there). */
    public synchronized void setOrderStatus(int orderId, int status) {
        for (Order o : orders) if (o.data.optInt("id") == orderId) setStatus(o, status, System.currentTimeMillis());
    }

    /** Issues a session token for a seed or registered user, as a login would; null if unknown. */
    public synchronized String tokenFor(String username) {
        JSONObject u = findUser("username", username);
        return u == null ? null : issue(u);
    }

    /** Whether the app has sent this push token. */
    public synchronized boolean knowsDevice(String pushToken) {
        return devices.contains(pushToken);
    }

    /** The SMS code a pending account waits for, or null. */
    public synchronized String smsCode(String mobile) {
        JSONObject u = findUser("mobile_number", mobile);
        return u == null || u.optInt("verified") == 1 ? null : u.optString("sms_code");
    }

    /** Sets the latest Android build and whether it is forced. */
    public synchronized void setUpdate(String build, boolean forced) {
        try {
            seed.getJSONObject("update").getJSONObject("android").put("build", build).put("force", forced ? 1 : 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int http = 200;
        String type = "application/json; charset=utf-8", path = ex.getRequestURI().getRawPath();
        try {
            if (refusing) {
                http = 503;
                out = new byte[0];
            } else if (path.startsWith("/images/")) {
                out = png(path);
                type = "image/png";
            } else {
                Object reply;
                synchronized (this) {
                    reply = route(path, form(ex), String.valueOf(ex.getRequestHeaders().getFirst("accesstoken")));
                }
                if (reply == null) http = 404;
                out = reply == null ? new byte[0] : reply.toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            http = 500;
            out = e.toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String path, Map<String, String> f, String token) throws Exception {
        if (!path.startsWith("/api/v1/")) return null;
        path = path.substring(8);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String[] p = path.split("/", -1);
        for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], "UTF-8");
        JSONObject u = tokens.get(token);
        if (USER_CALLS.contains(p[0]) && u == null) return err(10);
        switch (p[0]) {
            case "config":
                return obj("data", obj("api_server", url(), "images_host", url() + "/images/"));
            case "apicheckupdates": {
                String platform = "a".equals(f.get("pf")) ? "android" : "ios";
                JSONObject up = seed.getJSONObject("update").optJSONObject(platform);
                return up == null ? err(1) : ok("data", copy(up).put("platform", platform).toString());
            }
            case "cities": {
                JSONArray a = new JSONArray();
                for (JSONObject c : list(seed.getJSONArray("cities")))
                    if (p.length == 1) a.put(copy(c, "areas"));
                    else if (c.getInt("id") == num(p[1])) for (JSONObject ar : list(c.getJSONArray("areas"))) a.put(copy(ar, "subareas"));
                return a;
            }
            case "area": {
                if (p.length == 3 && p[2].equals("subareas")) {
                    JSONObject a = areas.get(num(p[1]));
                    return a == null ? new JSONArray() : a.getJSONArray("subareas");
                }
                double lat = Double.parseDouble(p[1]), lng = Double.parseDouble(p[2]);
                for (JSONObject a : areas.values()) if (inside(a.getJSONArray("points"), lat, lng)) return copy(a, "subareas");
                return null;
            }
            case "search_area": {
                int area = num(p[1]);
                String q = p[2].toLowerCase();
                JSONArray res = new JSONArray();
                for (JSONObject r : rests) {
                    boolean hit = r.getString("name_en").toLowerCase().contains(q);
                    if ("item".equals(p[3])) {
                        hit = false;
                        for (JSONObject[] s : sizes.values()) hit |= s[0] == r && s[2].getString("name_en").toLowerCase().contains(q);
                    }
                    if (hit && (area <= 0 || delivery(r, area, 0) != null)) res.put(restView(r, area, 0));
                }
                return ok("result", res);
            }
            case "sections":
                return seed.getJSONArray("sections");
            case "items": {
                int section = num(p[1]), area = num(p[2]);
                JSONArray res = new JSONArray();
                for (JSONObject r : rests)
                    if (area <= 0 || delivery(r, area, 0) != null)
                        for (JSONObject c : list(r.getJSONArray("menu")))
                            for (JSONObject item : list(c.getJSONArray("items"))) if (item.optInt("section") == section) res.put(itemView(r, c, item));
                return res;
            }
            case "items_rest": {
                JSONArray res = new JSONArray();
                JSONObject r = rest(num(p[1]));
                if (r != null)
                    for (JSONObject c : list(r.getJSONArray("menu"))) {
                        JSONArray items = new JSONArray();
                        for (JSONObject item : list(c.getJSONArray("items"))) items.put(itemView(r, c, item));
                        res.put(copy(c).put("items", items));
                    }
                return res;
            }
            case "restByArea":
                return restaurants(num(f.get("area_id")), num(f.get("subarea_id")), false);
            case "apihomepagerestArea":
                return ok("rest", restaurants(num(p[1]), 0, true));
            case "apirestaurantlikeordislike": {
                JSONObject r = rest(num(f.get("restid")));
                if (r == null) return err(2);
                int like = num(f.get("like")) == 1 ? 1 : 0;
                Integer old = votes.put(u.getInt("id") + ":" + r.getInt("id"), like);
                if (old == null || old != like) {
                    r.put(like == 1 ? "likes" : "dislikes", r.getInt(like == 1 ? "likes" : "dislikes") + 1);
                    if (old != null) r.put(old == 1 ? "likes" : "dislikes", r.getInt(old == 1 ? "likes" : "dislikes") - 1);
                }
                return ok("clike", like, "cdislike", 1 - like, "likesCount", r.getInt("likes"), "dislikesCount", r.getInt("dislikes"));
            }
            case "apiLoginUser": {
                int type = num(f.get("type"));
                String name = str(f, "username");
                JSONObject user = findUser("username", name);
                if (user == null) user = findUser("email", name);
                if (type == 1) {
                    if (user == null || !user.getString("password").equals(str(f, "password"))) return err(1);
                } else {
                    if (type < 2 || type > 4 || !name.contains("@") || str(f, "token").isEmpty()) return err(1);
                    if (user == null) {
                        String first = name.substring(0, name.indexOf('@'));
                        user = newUser(name, name, "", first.isEmpty() ? "Guest" : first.substring(0, 1).toUpperCase() + first.substring(1), "", "", 1);
                    }
                }
                if (user.getInt("verified") == 0) return err(12);
                JSONObject a = defaultAddress(user);
                return ok("accessToken", issue(user), "first_name", user.getString("first_name"), "last_name", user.getString("last_name"),
                        "address_area", a == null ? 0 : a.getInt("area"), "address_subarea", a == null ? 0 : a.getInt("subarea"));
            }
            case "apiRegisterUser": {                                        // registration (ProfileFragment opened for it)
                String email = str(f, "email"), mobile = str(f, "mobile_number"), name = str(f, "username");
                if (name.isEmpty()) name = email;
                if (email.isEmpty() || str(f, "password").isEmpty() || str(f, "first_name").isEmpty()) return err(1);
                if (findUser("email", email) != null || findUser("username", name) != null) return err(10);
                if (!mobile.isEmpty() && findUser("mobile_number", mobile) != null) return err(13);
                JSONObject nu = newUser(name, email, str(f, "password"), str(f, "first_name"), str(f, "last_name"), mobile, mobile.isEmpty() ? 1 : 0);
                nu.put("birth_date", birthDate(f)).put("gender", f.containsKey("gender") ? num(f.get("gender")) : -1);
                if (mobile.isEmpty()) return obj("status", "success", "code", 11);
                nu.put("sms_code", String.format("%04d", random.nextInt(10000)));
                return obj("status", "success", "code", 12);
            }
            case "apiVerifyUser": {
                JSONObject user = findUser("mobile_number", str(f, "mobile_number"));
                if (user == null || user.getInt("verified") == 1 || !user.optString("sms_code").equals(str(f, "verificationCode"))) return err(1);
                user.put("verified", 1);
                user.remove("sms_code");
                return ok();
            }
            case "apirecoverpassword":
                return findUser("email", str(f, "email")) == null ? err(1) : ok();
            case "apiUserProfile": {
                JSONObject a = defaultAddress(u);
                return ok("profile", pick(u, new JSONObject(), "first_name", "last_name", "email", "mobile_number", "birth_date", "gender"),
                        "address_city", a == null ? 0 : a.getInt("city"), "address_area", a == null ? 0 : a.getInt("area"),
                        "address_subarea", a == null ? 0 : a.getInt("subarea"));
            }
            case "apiUpdateUserProfile": {
                String mobile = str(f, "mobile_number");
                if (str(f, "first_name").isEmpty() || str(f, "last_name").isEmpty() || mobile.isEmpty()) return err(1);
                JSONObject other = findUser("mobile_number", mobile);
                if (other != null && other != u) return err(13);
                String birth = birthDate(f);
                if (!str(f, "email").isEmpty()) u.put("email", str(f, "email"));
                u.put("first_name", str(f, "first_name")).put("last_name", str(f, "last_name")).put("mobile_number", mobile)
                        .put("birth_date", birth).put("gender", f.containsKey("gender") ? num(f.get("gender")) : -1);
                return ok();
            }
            case "apilistaddresses": {
                JSONArray res = new JSONArray();
                for (JSONObject a : list(u.getJSONArray("addresses"))) {
                    JSONObject s = subareas.get(a.getInt("subarea"));
                    res.put(copy(a).put("subareaname_en", s == null ? "" : s.getString("name_en")).put("subareaname_ar", s == null ? "" : s.getString("name_ar")));
                }
                return ok("list", res);
            }
            case "apiaddaddress": {
                JSONObject a = new JSONObject().put("id", ++nextAddress).put("is_default", 0);
                if (!fillAddress(a, f)) return err(1);
                u.getJSONArray("addresses").put(a);
                if (num(f.get("is_default")) == 1 || u.getJSONArray("addresses").length() == 1) makeDefault(u, a);
                return ok();
            }
            case "apiupdateaddress": {
                JSONObject a = address(u, num(f.get("addressid")));
                if (a == null) return err(2);
                if (!fillAddress(a, f)) return err(1);
                if (num(f.get("is_default")) == 1) makeDefault(u, a);
                return ok();
            }
            case "apideladdress": {
                JSONArray list = u.getJSONArray("addresses");
                for (int i = 0; i < list.length(); i++)
                    if (list.getJSONObject(i).getInt("id") == num(f.get("addressid"))) {
                        JSONObject gone = (JSONObject) list.remove(i);
                        if (gone.getInt("is_default") == 1 && list.length() > 0) makeDefault(u, list.getJSONObject(0));
                        return ok();
                    }
                return err(2);
            }
            case "apidefaultaddress": {
                JSONObject a = address(u, num(f.get("addressid")));
                if (a == null) return err(2);
                makeDefault(u, a);
                return ok();
            }
            case "userRestData": {
                JSONArray res = new JSONArray();
                for (JSONObject a : list(u.getJSONArray("addresses")))
                    for (String id : str(f, "rest_id").split(",")) {
                        JSONObject r = rest(num(id)), d = r == null ? null : delivery(r, a.getInt("area"), a.getInt("subarea"));
                        if (d != null) res.put(obj("id", a.getInt("id"), "restid", r.getInt("id"), "delivery_charge", d.get("charge"),
                                "tax", d.get("tax"), "delivery_duration", d.getInt("duration")));
                    }
                return ok("data", res);
            }
            case "apiUserFavorites": {
                JSONArray items = new JSONArray(), presets = new JSONArray(), presetAddons = new JSONArray();
                for (JSONObject fav : list(u.getJSONArray("favorites"))) {
                    JSONObject[] s = sizes.get(fav.getInt("itemid"));
                    JSONObject group = obj("id", fav.getInt("vgroupid"));
                    items.put(itemView(s[0], s[1], s[2]));
                    presets.put(obj("menuVirtualItemGroup", group, "subitem", obj("id", fav.getInt("itemid")), "cust_comment", fav.getString("item_comment")));
                    for (int i = 0; i < fav.getJSONArray("addons").length(); i++) {
                        JSONObject[] ad = addons.get(fav.getJSONArray("addons").getInt(i));
                        presetAddons.put(obj("menuVirtualItemGroup", group, "addon_category", obj("id", ad[0].getInt("addon_cat_id")),
                                "menu_item_addon_id", ad[1].getInt("addon_id")));
                    }
                }
                return ok("data", obj("menu_items", items, "fav_items", presets, "menu_items_addons", presetAddons));
            }
            case "apiAddToFavorities": {
                JSONObject[] s = sizes.get(num(f.get("itemid")));
                if (s == null || s[2].getInt("id") != num(f.get("vgroupid"))) return err(2);
                JSONArray ids = new JSONArray();
                for (JSONObject a : list(new JSONArray(new String(Base64.getMimeDecoder().decode(str(f, "addons")), UTF_8)))) {
                    if (!addons.containsKey(a.optInt("id"))) return err(2);
                    for (int n = 0; n < Math.max(1, a.optInt("count")); n++) ids.put(a.getInt("id"));
                }
                JSONArray favs = u.getJSONArray("favorites");
                for (int i = favs.length() - 1; i >= 0; i--) if (favs.getJSONObject(i).getInt("vgroupid") == s[2].getInt("id")) favs.remove(i);
                favs.put(obj("vgroupid", s[2].getInt("id"), "itemid", s[3].getInt("menu_item_id"), "item_comment", str(f, "item_comment"), "addons", ids));
                return ok();
            }
            case "placeOrder":
                return placeOrder(u, f);
            case "apiorderHistory": {
                JSONArray res = new JSONArray();
                for (Order o : ordersOf(u)) {
                    JSONObject row = pick(o.data, new JSONObject(), "id", "rest_logo", "rest_name_en", "rest_name_ar", "grand_total",
                            "placement_time", "status", "status_en", "status_ar");
                    JSONArray items = o.data.getJSONArray("orderItems");
                    if (items.length() > 0) pick(items.getJSONObject(0), row, "name_en", "name_ar", "description_en", "description_ar", "logo");
                    res.put(row);
                }
                return ok("orders", res);
            }
            case "apilastOrder": {
                List<Order> mine = ordersOf(u);
                return mine.isEmpty() ? err(2) : ok("order", mine.get(0).data, "olog", new JSONArray(mine.get(0).log));
            }
            case "apiorderByID": {
                Order o = order(u, num(f.get("orderid")));
                return o == null ? err(2) : ok("order", o.data);
            }
            case "apiOrderLog": {
                Order o = order(u, num(f.get("orderid")));
                return o == null ? err(2) : ok("olog", new JSONArray(o.log));
            }
            case "apicancelorderByID": {
                Order o = order(u, num(f.get("orderid")));
                if (o == null) return err(2);
                if (o.data.getInt("status") >= 3) return obj("status", "success", "code", 4);
                setStatus(o, 7, System.currentTimeMillis());
                return ok();
            }
            case "getBranchesInArea": {
                JSONArray res = new JSONArray();
                JSONObject a = areas.get(num(f.get("area_id")));
                if (a != null)
                    for (JSONObject r : rests)
                        for (JSONObject b : list(r.getJSONArray("branches"))) {
                            double lat = b.getDouble("latitude"), lng = b.getDouble("longitude");
                            JSONArray pts = a.getJSONArray("points");
                            if (inside(pts, lat, lng) || distance(pts, lat, lng) <= 5000) res.put(copy(b).put("restaurant", restView(r, a.getInt("id"), 0)));
                        }
                return obj("branches", res);
            }
            case "apiRestOffers": {
                JSONArray res = new JSONArray();
                for (JSONObject b : list(seed.getJSONObject("offers").getJSONArray("banners")))
                    res.put(obj("id", b.getInt("rest_id"), "offer_image", url() + "/images/" + b.getString("image")));
                return obj("offers", res);
            }
            case "apiOffersList": {
                JSONArray res = new JSONArray();
                int restId = num(f.get("rest_id"));
                for (JSONObject o : list(seed.getJSONObject("offers").getJSONArray("rules"))) if (restId <= 0 || o.getInt("rest_id") == restId) res.put(o);
                return ok("data", res);
            }
            case "apiCheckWafarhaCode":
                return ok("data", voucherState(str(f, "wcode"), num(f.get("menu_item_id"))));
            case "apiSaveDeviceToken":                                       // saveDeviceTokenURL
                devices.add(str(f, "token"));
                return ok();
            default:
                return null;
        }
    }

    private Object placeOrder(JSONObject u, Map<String, String> f) throws Exception {
        JSONObject addr = address(u, num(f.get("addressID")));
        if (addr == null) return err(2);
        JSONArray in = new JSONArray(new String(Base64.getMimeDecoder().decode(str(f, "order")), UTF_8));
        if (in.length() == 0) return err(1);
        for (JSONObject o : list(in)) {
            JSONObject r = rest(o.optInt("rest_id"));
            if (r == null || r.getInt("closed") == 1 || delivery(r, addr.getInt("area"), addr.getInt("subarea")) == null) return err(3);
            for (JSONObject it : list(o.getJSONArray("orderItems"))) {
                JSONObject[] s = sizes.get(it.optInt("menu_item_id"));
                if (s == null || s[0] != r) return err(2);
                String code = it.optString("waffarha_code");
                if (!code.isEmpty() && voucherState(code, s[3].getInt("menu_item_id")) != 1) return err(4);
            }
        }
        JSONArray placed = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject o : list(in)) {
            JSONObject r = rest(o.getInt("rest_id")), d = delivery(r, addr.getInt("area"), addr.getInt("subarea"));
            JSONArray items = new JSONArray();
            for (JSONObject it : list(o.getJSONArray("orderItems"))) {
                JSONObject[] s = sizes.get(it.getInt("menu_item_id"));
                JSONObject x = pick(s[3], pick(s[2], copy(it), "name_en", "name_ar", "description_en", "description_ar", "logo"), "size_name_en", "size_name_ar");
                double addonSum = 0;
                JSONArray named = new JSONArray();
                for (JSONObject a : list(it.optJSONArray("addons"))) {
                    JSONObject[] ad = addons.get(a.optInt("id"));
                    addonSum += a.optDouble("price", 0);
                    named.put(ad == null ? a : copy(a).put("name_en", ad[1].getString("addon_name_en")).put("name_ar", ad[1].getString("addon_name_ar")));
                }
                // the app sends the unit price with the addons in it; keep the item's own price, as on re-order it adds them again
                x.put("addons", named).put("menu_item_price", it.optDouble("menu_item_price", 0) - addonSum);
                if (!it.optString("waffarha_code").isEmpty()) redeemed.add(it.getString("waffarha_code"));
                items.put(x);
            }
            Order ord = new Order();
            ord.user = u;
            ord.data = copy(o).put("id", ++nextOrder).put("order_number", "TX-" + nextOrder).put("orderItems", items)
                    .put("rest_name_en", r.getString("name_en")).put("rest_name_ar", r.getString("name_ar")).put("rest_logo", r.getString("logo"))
                    .put("can_deliver", 1).put("delivery_duration", d.getInt("duration")).put("address_id", addr.getInt("id"))
                    .put("placement_time", time(now));
            setStatus(ord, 0, now);
            orders.add(ord);
            placed.put(obj("order_id", ord.data.getInt("id"), "order_number", ord.data.getString("order_number")));
        }
        return ok("data", placed);
    }

    // ---- catalogue helpers

    private JSONArray restaurants(int area, int subarea, boolean featuredOnly) throws Exception {
        JSONArray res = new JSONArray();
        for (JSONObject r : rests)
            if ((area <= 0 || delivery(r, area, subarea) != null) && (!featuredOnly || r.optInt("featured") == 1)) res.put(restView(r, area, subarea));
        return res;
    }

    private JSONObject rest(int id) {
        for (JSONObject r : rests) if (r.optInt("id") == id) return r;
        return null;
    }

    /** The delivery terms of a restaurant for an area (and sub-area, when the terms name some), or null. */
    private static JSONObject delivery(JSONObject r, int area, int subarea) throws Exception {
        for (JSONObject d : list(r.getJSONArray("delivery"))) {
            if (d.getInt("area") != area) continue;
            JSONArray subs = d.optJSONArray("subareas");
            boolean ok = subarea <= 0 || subs == null;
            for (int i = 0; !ok && i < subs.length(); i++) ok = subs.getInt(i) == subarea;
            if (ok) return d;
        }
        return null;
    }

    private static JSONObject restView(JSONObject r, int area, int subarea) throws Exception {
        JSONObject v = copy(r, "delivery", "branches", "addon_cats", "menu").put("rest_id", r.getInt("id"));
        JSONObject d = delivery(r, area, subarea);
        if (d == null) d = r.getJSONArray("delivery").optJSONObject(0);
        if (d != null) v.put("delivery_charge", d.get("charge")).put("sales_tax", d.get("tax")).put("delivery_duration", d.getInt("duration"));
        return v;
    }

    private JSONObject itemView(JSONObject r, JSONObject cat, JSONObject item) throws Exception {
        JSONObject v = copy(item, "sizes").put("virtual_group_id", item.getInt("id")).put("rest_id", r.getInt("id"))
                .put("rest_name_en", r.getString("name_en")).put("rest_name_ar", r.getString("name_ar")).put("rest_logo", r.getString("logo"))
                .put("menu_category_id", cat.getInt("menu_category_id")).put("menu_category_name_en", cat.getString("menu_category_name_en"))
                .put("menu_category_name_ar", cat.getString("menu_category_name_ar")).put("likes", item.optInt("likes"))
                .put("dislikes", item.optInt("dislikes")).put("wafarha_id", item.optInt("wafarha_id"));
        JSONArray out = new JSONArray();
        for (JSONObject s : list(item.getJSONArray("sizes"))) {
            JSONObject size = copy(s, "addons");
            JSONArray cats = new JSONArray();
            for (int i = 0; s.optJSONArray("addons") != null && i < s.getJSONArray("addons").length(); i++)
                for (JSONObject c : list(r.getJSONArray("addon_cats")))
                    if (c.getInt("addon_cat_id") == s.getJSONArray("addons").getInt(i)) cats.put(copy(c).put("menu_item_id", s.getInt("menu_item_id")));
            if (cats.length() > 0) size.put("addons", cats);
            out.put(size);
        }
        return v.put("sizes", out).put("price", out.getJSONObject(0).get("price"));
    }

    /** 1 valid, 2 already redeemed, 0 unknown or not for this item's Waffarha deal. */
    private int voucherState(String code, int menuItemId) throws Exception {
        JSONObject[] s = sizes.get(menuItemId);
        for (JSONObject v : list(seed.getJSONArray("vouchers")))
            if (s != null && v.getString("code").equals(code) && s[2].optInt("wafarha_id") == v.getInt("wafarha_id"))
                return redeemed.contains(code) ? 2 : 1;
        return 0;
    }

    private static boolean inside(JSONArray pts, double lat, double lng) throws Exception {
        boolean in = false;
        for (int i = 0, j = pts.length() - 1; i < pts.length(); j = i++) {
            double yi = pts.getJSONObject(i).getDouble("latitude"), xi = pts.getJSONObject(i).getDouble("longitude");
            double yj = pts.getJSONObject(j).getDouble("latitude"), xj = pts.getJSONObject(j).getDouble("longitude");
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** Metres from a point to the nearest edge of a polygon (flat-earth approximation, fine at city scale). */
    private static double distance(JSONArray pts, double lat, double lng) throws Exception {
        double kx = Math.cos(Math.toRadians(lat)) * 111320, ky = 110540, best = Double.MAX_VALUE;
        for (int i = 0, n = pts.length(); i < n; i++) {
            JSONObject a = pts.getJSONObject(i), b = pts.getJSONObject((i + 1) % n);
            double ax = (a.getDouble("longitude") - lng) * kx, ay = (a.getDouble("latitude") - lat) * ky;
            double dx = (b.getDouble("longitude") - lng) * kx - ax, dy = (b.getDouble("latitude") - lat) * ky - ay, len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
            best = Math.min(best, Math.hypot(ax + t * dx, ay + t * dy));
        }
        return best;
    }

    // ---- users and orders

    private JSONObject findUser(String key, String value) {
        for (int i = 0; value != null && !value.isEmpty() && i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (key.equals("mobile_number") ? value.equals(u.optString(key)) : value.equalsIgnoreCase(u.optString(key))) return u;
        }
        return null;
    }

    private JSONObject newUser(String username, String email, String password, String first, String last, String mobile, int verified) throws Exception {
        JSONObject u = obj("id", ++nextUser, "username", username, "email", email, "password", password, "verified", verified,
                "first_name", first, "last_name", last, "mobile_number", mobile, "birth_date", "", "gender", -1,
                "addresses", new JSONArray(), "favorites", new JSONArray());
        users.put(u);
        return u;
    }

    private String issue(JSONObject user) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, user);
        return t;
    }

    private static JSONObject address(JSONObject u, int id) throws Exception {
        for (JSONObject a : list(u.getJSONArray("addresses"))) if (a.getInt("id") == id) return a;
        return null;
    }

    private static JSONObject defaultAddress(JSONObject u) throws Exception {
        for (JSONObject a : list(u.getJSONArray("addresses"))) if (a.getInt("is_default") == 1) return a;
        return null;
    }

    private static void makeDefault(JSONObject u, JSONObject chosen) throws Exception {
        for (JSONObject a : list(u.getJSONArray("addresses"))) a.put("is_default", a == chosen ? 1 : 0);
    }

    /** Copies the address form into a; false when the city/area/sub-area do not belong together or a field is blank. */
    private boolean fillAddress(JSONObject a, Map<String, String> f) throws Exception {
        JSONObject area = areas.get(num(f.get("area")));
        if (area == null || area.getJSONObject("city").getInt("id") != num(f.get("city"))) return false;
        // An area without sub-areas takes whatever sub-area the form sends, and keeps none.
        boolean subOk = area.getJSONArray("subareas").length() == 0;
        int sub = subOk ? 0 : num(f.get("subarea"));
        for (JSONObject s : list(area.getJSONArray("subareas"))) subOk |= s.getInt("id") == sub;
        if (!subOk || str(f, "street").isEmpty() || str(f, "building_number").isEmpty()) return false;
        a.put("title", str(f, "title")).put("city", num(f.get("city"))).put("area", area.getInt("id")).put("subarea", sub)
                .put("street_name", str(f, "street")).put("building_number", str(f, "building_number"))
                .put("apartment_number", str(f, "apartment_number")).put("floor_number", str(f, "floor_number")).put("land_mark", str(f, "land_mark"));
        return true;
    }

    private List<Order> ordersOf(JSONObject u) throws Exception {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) if (o.user == u) { advance(o); mine.add(0, o); }
        return mine;
    }

    private Order order(JSONObject u, int id) throws Exception {
        for (Order o : ordersOf(u)) if (o.data.getInt("id") == id) return o;
        return null;
    }

    /** Moves an order along STATUS_FLOW, one step for each STEP_MILLIS since its last change. */
    private void advance(Order o) throws Exception {
        int i = 0;
        while (i < STATUS_FLOW.length && STATUS_FLOW[i] != o.data.getInt("status")) i++;
        for (; i < STATUS_FLOW.length - 1 && System.currentTimeMillis() - o.changed >= STEP_MILLIS; i++)
            setStatus(o, STATUS_FLOW[i + 1], o.changed + STEP_MILLIS);
    }

    private void setStatus(Order o, int status, long at) {
        try {
            o.data.put("status", status).put("status_en", STATUS_EN[status]).put("status_ar", STATUS_EN[status]);
            o.changed = at;
            o.log.add(0, obj("status_id", status, "action_time", time(at)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- plumbing

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String s : ((q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
            int i = s.indexOf('=');
            if (!s.isEmpty()) f.put(URLDecoder.decode(i < 0 ? s : s.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(s.substring(i + 1), "UTF-8"));
        }
        return f;
    }

    /** The form's birth date ("datepicker", Y-M-D unpadded) as YYYY-MM-DD, or "". */
    private static String birthDate(Map<String, String> f) {
        String[] d = str(f, "datepicker").split("-");
        return d.length == 3 ? String.format("%04d-%02d-%02d", num(d[0]), num(d[1]), num(d[2])) : "";
    }

    private static String str(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
    }

    private static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(Object... kv) throws Exception {
        return obj(kv).put("status", "success").put("code", 0);
    }

    private static JSONObject err(int code) throws Exception {
        return obj("status", "error", "code", code);
    }

    /** A shallow copy of o without the keys in skip. */
    private static JSONObject copy(JSONObject o, String... skip) throws Exception {
        JSONObject c = new JSONObject();
        JSONArray n = o.names();
        for (int i = 0; n != null && i < n.length(); i++) if (!Arrays.asList(skip).contains(n.getString(i))) c.put(n.getString(i), o.get(n.getString(i)));
        return c;
    }

    /** Copies the named keys that o holds into to. */
    private static JSONObject pick(JSONObject o, JSONObject to, String... keys) throws Exception {
        for (String k : keys) if (o.has(k)) to.put(k, o.get(k));
        return to;
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** The seed is written in English only; every "x_en" without an "x_ar" gets the same text under "x_ar". */
    private static void addArabic(Object o) throws Exception {
        if (o instanceof JSONArray) for (int i = 0; i < ((JSONArray) o).length(); i++) addArabic(((JSONArray) o).get(i));
        if (!(o instanceof JSONObject) || ((JSONObject) o).names() == null) return;
        JSONObject j = (JSONObject) o;
        JSONArray names = j.names();
        for (int i = 0; i < names.length(); i++) {
            String k = names.getString(i);
            addArabic(j.get(k));
            if (k.endsWith("_en") && !j.has(k.substring(0, k.length() - 3) + "_ar")) j.put(k.substring(0, k.length() - 3) + "_ar", j.get(k));
        }
    }

    /** A 16x16 PNG of one colour picked from the path, for any image under images_host. */
    private static byte[] png(String path) throws IOException {
        int c = path.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) raw.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(UTF_8));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
