// Stand-in for the backend's REST handlers (not served here): every ServerApi.kt path, computed from the state in Store.
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Call;
import backend.Store.Expense;
import backend.Store.Match;
import backend.Store.Order;
import backend.Store.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Api {
    private static final Gson GSON = new Gson();
    private final BackendServer server;
    private final Store st;
    private final Calls calls;

    Api(BackendServer server) {
        this.server = server;
        this.st = server.store;
        this.calls = new Calls(this, st, server.socket);
    }

    /** Builds a JSON object from key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : server.baseUrl() + path;
    }

    // ---- views of the state, shaped as the beans read them

    JsonObject profile(User u) {
        return o("head", url(u.head), "nickname", u.nickname, "age", u.age, "gender", u.gender, "birthday", u.birthday,
                "mood", u.mood, "attrs", u.attrs, "settings", u.settings,
                "location", u.countryCode == null ? JsonNull.INSTANCE : o("country", u.country, "country_code", u.countryCode));
    }

    JsonObject person(User u) {
        return o("id", u.id, "nickname", u.nickname, "head", url(u.head), "profile", profile(u));
    }

    JsonArray tags(List<Integer> ids) {
        JsonArray a = new JsonArray();
        for (int id : ids) {
            JsonObject t = st.tag(id);
            if (t != null) a.add(o("id", id, "name", t.get("name"), "style", o("background_color", t.get("color"))));
        }
        return a;
    }

    JsonObject anchorItem(User a) {
        return o("id", a.id, "is_online", a.online, "is_busy", a.busy, "top", a.top, "profile", profile(a),
                "anchor", o("price", a.price));
    }

    JsonObject userInfo(User u) {
        JsonObject fr = st.seed.getAsJsonObject("first_recharge");
        return o("id", u.id, "role", u.role, "email", u.email, "balance", u.balance, "is_online", u.online,
                "is_draw_new", u.drewNew, "buy", u.bought, "profile", profile(u),
                "activity", o("new_user_draw_token", u.drewNew || !u.activities.contains("new_user_draw_token") ? JsonNull.INSTANCE : o("token_amount", st.seed.get("new_user_tokens")),
                        "first_recharge", u.bought ? JsonNull.INSTANCE : fr));
    }

    private User user(Req r) {
        User u = st.byToken(r.token);
        if (u == null) throw new Fail(401, "Unauthorized");
        return u;
    }

    User other(int id) {
        User u = st.users.get(id);
        if (u == null || u.deleted) throw new Fail(404, "No such user " + id);
        return u;
    }

    Call call(User u, int id) {
        Call c = st.calls.get(id);
        if (c == null || c.user != u.id) throw new Fail(404, "No such call " + id);
        return c;
    }

    static <T> JsonArray page(List<T> all, Req r, java.util.function.Function<T, JsonElement> f) {
        int per = r.i("per_page") > 0 ? r.i("per_page") : 20, page = Math.max(1, r.i("page"));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) a.add(f.apply(all.get(i)));
        return a;
    }

    // ---- REST paths

    JsonElement handle(String path, Req r) {
        String key = r.method + " " + path;
        Integer failing = st.failNext.remove(key);
        if (failing != null) throw new Fail(failing, "Server error");
        switch (key) {
            case "POST init": {
                JsonObject last = o("version", st.version, "link", server.baseUrl() + "files/app-" + st.version + ".apk");
                boolean update = st.version.compareTo(r.body.has("version") ? r.s("version") : "1.0.3") > 0;
                // The update is told twice: data.last (SettingObserver) and the top-level fields MainActivity reads.
                r.top.addProperty("update", update);
                r.top.add("app_update_data", o("version_name", st.version, "version_code", versionCode(st.version)));
                r.top.addProperty("app_release_url", last.get("link").getAsString());
                return o("region", GSON.toJsonTree(List.of(o("api", server.apiUrl(), "im", server.socketUrl()))), "last", last);
            }
            case "GET ini":
                return o("agora_app_id", st.seed.get("agora_app_id"), "feedback", true, "match_price", st.seed.get("match_price"),
                        "message_price", st.seed.get("message_price"));
            case "POST login/pre":
                return o("method", o("guest", st.guestMode));
            case "POST login":
                return login(r);
            case "GET email": {
                String e = r.s("account");
                if (e == null || !e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Invalid email address");
                if (st.byEmail(e) != null) throw new Fail(409, "This email is already in use");
                return JsonNull.INSTANCE;
            }
            case "POST logout":
                user(r);
                st.tokens.remove(r.token);
                return JsonNull.INSTANCE;
            default:
        }
        User u = user(r);
        switch (key) {
            case "GET user":
                return userInfo(u);
            case "POST user":
                return updateUser(u, r);
            case "GET user/photos": {
                JsonArray a = new JsonArray();
                u.photos.forEach(p -> a.add(url(p)));
                return o("photos", a);
            }
            case "POST upload": {
                if (r.file == null || r.file.length == 0) throw new Fail(400, "file is required");
                String n = r.fileName == null ? "" : r.fileName;
                String name = "up" + st.nextFile++ + "-" + u.id + (n.contains(".") ? n.substring(n.lastIndexOf('.')) : ".png");
                st.files.put(name, r.file);
                return o("url", url("files/" + name));
            }
            case "GET user/detail":
                return detail(u, other(r.need("user_id")));
            case "GET user/count": {
                int n = 0;
                for (User a : st.users.values()) if (a.role == 2 && a.online) n++;
                return o("count", n, "online", n);
            }
            case "GET user/token":
                return o("token", u.balance);
            case "GET token/list": {
                JsonArray a = new JsonArray();
                for (JsonElement e : st.seed.getAsJsonArray("store")) {
                    JsonObject g = e.getAsJsonObject();
                    String icon = g.get("icon").getAsString();
                    a.add(o("gid", g.get("gid"), "name", g.get("name"), "items", g.get("items"),
                            "icon", o("selected", url(st.file(icon + "_on.png")), "normal", url(st.file(icon + ".png")))));
                }
                return o("tokens", a);
            }
            case "POST user/token":
                return recharge(u, r);
            case "GET recharge/list": {
                JsonArray a = new JsonArray();
                for (JsonElement e : st.seed.getAsJsonArray("store"))
                    if (e.getAsJsonObject().get("gid").getAsInt() == 2) a.addAll(e.getAsJsonObject().getAsJsonArray("items"));
                return o("items", a);
            }
            case "GET user/expends": {
                List<Expense> l = new ArrayList<>();
                for (Expense x : st.expenses) if (x.user == u.id) l.add(0, x);
                return o("expends", page(l, r, x -> {
                    Call c = st.calls.get(x.callId);
                    return o("id", x.id, "biz_code", x.bizCode, "occurred_on", x.time, "amount", Math.abs(x.amount),
                            "biz", o("gift_token", x.giftTokens, "comment", c == null || c.comment == null ? JsonNull.INSTANCE : c.comment));
                }));
            }
            case "GET checkin":
                return checkins(u);
            case "POST checkin":
                return checkin(u);
            case "POST activity/apply": {
                String name = r.s("activity_name");
                if (!"new_user_draw_token".equals(name)) throw new Fail(404, "No such activity");
                if (u.drewNew) throw new Fail(400, "Already received");
                // The first apply signs up (MainActivity, once the offer shows); user then offers the coupon, whose Claim draws.
                if (u.activities.add(name)) return o("type", name);
                int n = st.seed.get("new_user_tokens").getAsInt();
                u.drewNew = true;
                credit(u, n, 4);
                return o("type", name, "token_amount", n);
            }
            case "POST pusher/bind":
                if (!server.socket.bind(r.s("client_id"), u.id)) throw new Fail(404, "No such socket client");
                st.pushes.add(o("user", u.id, "client_id", r.s("client_id"), "onesignal_id", r.s("onesignal_id"), "push_token", r.s("push_token")));
                return JsonNull.INSTANCE;
            case "POST user/report":
                st.reports.add(o("user", u.id, "about", other(r.need("user_id")).id, "content", r.s("content")));
                return JsonNull.INSTANCE;
            case "POST user/block":
                u.blocked.put(other(r.need("user_id")).id, Store.now());
                u.following.remove(r.i("user_id"));
                return JsonNull.INSTANCE;
            case "POST user/unblock":
                if (u.blocked.remove(r.need("user_id")) == null) throw new Fail(404, "Not blocked");
                return JsonNull.INSTANCE;
            case "GET user/black/list": {
                List<Integer> l = new ArrayList<>(u.blocked.keySet());
                java.util.Collections.reverse(l);
                return o("blacks", page(l, r, id -> {
                    User b = st.users.get(id);
                    return o("id", id, "blocked_at", u.blocked.get(id), "profile", profile(b));
                }));
            }
            case "GET chat/token":
                return o("rtm_token", "rtm-" + u.id + "-" + Long.toHexString(Store.now()));
            case "POST feedback": {
                String c = r.s("content");
                if ((c == null || c.isBlank()) && r.i("rating") == 0) throw new Fail(400, "content is required");
                st.feedback.add(o("user", u.id, "content", c, "rating", r.i("rating")));
                return JsonNull.INSTANCE;
            }
            case "POST user/online":
            case "POST user/offline":
                u.online = path.endsWith("online");
                return JsonNull.INSTANCE;
            case "GET user/followers": {
                List<User> l = new ArrayList<>();
                for (User f : st.users.values()) if (!f.deleted && f.following.containsKey(u.id)) l.add(f);
                return o("followers", page(l, r, f -> o("id", f.id, "followed_at", f.following.get(u.id), "profile", profile(f))));
            }
            case "GET user/followings": {
                List<Integer> l = new ArrayList<>(u.following.keySet());
                java.util.Collections.reverse(l);
                return o("followings", page(l, r, id -> o("id", id, "followed_at", u.following.get(id), "profile", profile(st.users.get(id)))));
            }
            case "POST user/follow":
                if (r.need("user_id") == u.id) throw new Fail(400, "You cannot follow yourself");
                u.following.putIfAbsent(other(r.i("user_id")).id, Store.now());
                return JsonNull.INSTANCE;
            case "POST user/unfollow":
                if (u.following.remove(r.need("user_id")) == null) throw new Fail(404, "Not followed");
                return JsonNull.INSTANCE;
            case "POST user/destroy":
                u.deleted = true;
                st.tokens.values().removeIf(id -> id == u.id);
                return JsonNull.INSTANCE;
            case "GET video/list": {
                User a = other(r.need("filter[user_id]"));
                JsonArray v = new JsonArray();
                for (String n : a.videos)
                    v.add(o("id", n, "file", o("url", url("files/" + n + ".mp4")), "cover", st.files.containsKey(n + ".png") ? url("files/" + n + ".png") : JsonNull.INSTANCE));
                return o("videos", v);
            }
            case "GET support": {
                User s = st.users.get(Store.SUPPORT);
                return o("id", s.id, "profile", profile(s));
            }
            case "GET tag/list":
                return o("tags", tags(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)));
            case "GET gift/list":
                return o("gifts", st.seed.get("gifts"));
            case "GET anchor/list":
                return anchors(u, r);
            case "GET rank":
                return rank(r.i("type"), r.i("range"), r.s("anchor_id") == null || r.s("anchor_id").isEmpty() ? 0 : r.i("anchor_id"));
            case "POST chat/message":
                return message(u, r);
            case "POST chat/notify": {
                int id = r.need("message_id");
                for (JsonObject m : st.messages)
                    if (m.get("message_id").getAsInt() == id && m.get("sender").getAsInt() == u.id) {
                        m.addProperty("notified", true);
                        return JsonNull.INSTANCE;
                    }
                throw new Fail(404, "No such message");
            }
            default:
        }
        if (path.startsWith("call") || path.startsWith("match")) return calls.handle(key, u, r);
        throw new Fail(404, "No such path: " + key);
    }

    private static int versionCode(String v) {
        int n = 0;
        for (String p : v.split("\\.")) n = n * 100 + (p.matches("\\d+") ? Integer.parseInt(p) : 0);
        return n;
    }

    private JsonElement login(Req r) {
        String email = r.s("email"), password = r.s("password"), udid = r.s("udid");
        JsonObject p = r.body.has("profile") && r.body.get("profile").isJsonObject() ? r.body.getAsJsonObject("profile") : null;
        User u;
        if (email != null && !email.isEmpty()) {
            if (password == null || password.isEmpty()) throw new Fail(400, "password is required");
            u = st.byEmail(email);
            if (p != null) {
                if (u != null) throw new Fail(409, "This email is already in use");
                u = st.newUser(udid);
                u.email = email;
                u.password = password;
            } else if (u == null || !password.equalsIgnoreCase(u.password)) throw new Fail(400, "Incorrect email or password");
        } else {
            if (udid == null || udid.isEmpty()) throw new Fail(400, "udid is required");
            u = null;
            for (User x : st.users.values()) if (!x.deleted && udid.equals(x.udid) && x.email == null) u = x;
            if (u == null) {
                u = st.newUser(udid);
                u.nickname = "Guest" + u.id;
            }
        }
        if (p != null) {
            if (p.has("gender")) u.gender = p.get("gender").getAsInt();
            if (p.has("nickname")) u.nickname = p.get("nickname").getAsString();
            if (p.has("birthday")) birthday(u, p.get("birthday").getAsString());
        }
        u.online = true;
        return o("id", u.id, "api_token", st.newToken(u));
    }

    private static void birthday(User u, String b) {
        String[] y = b.split("-");
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(y[0]), Integer.parseInt(y[1]), Integer.parseInt(y[2]));
            u.birthday = b;
            u.age = Math.max(18, java.time.Period.between(d, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            throw new Fail(400, "birthday must be Y-M-D");
        }
    }

    private JsonElement updateUser(User u, Req r) {
        JsonObject b = r.body;
        if (b.has("email")) {
            String e = r.s("email");
            User owner = st.byEmail(e);
            if (owner != null && owner != u) throw new Fail(409, "This email is already in use");
            if (e == null || !e.contains("@") || r.s("password") == null) throw new Fail(400, "email and password are required");
            u.email = e;
            u.password = r.s("password");
        }
        if (b.has("nickname")) {
            if (r.s("nickname").isBlank()) throw new Fail(400, "nickname is empty");
            u.nickname = r.s("nickname");
        }
        if (b.has("birthday")) birthday(u, r.s("birthday"));
        if (b.has("age")) u.age = r.i("age");
        if (b.has("gender")) u.gender = r.i("gender");
        if (b.has("head")) u.head = r.s("head");
        if (b.has("mood")) u.mood = r.s("mood");
        if (b.has("attrs") && b.get("attrs").isJsonObject()) b.getAsJsonObject("attrs").entrySet().forEach(e -> u.attrs.add(e.getKey(), e.getValue()));
        if (b.has("settings") && b.get("settings").isJsonObject()) b.getAsJsonObject("settings").entrySet().forEach(e -> u.settings.add(e.getKey(), e.getValue()));
        if (b.has("photos") && b.get("photos").isJsonArray()) {
            u.photos.clear();
            b.getAsJsonArray("photos").forEach(p -> u.photos.add(p.getAsString()));
        }
        return userInfo(u);
    }

    private JsonObject detail(User me, User a) {
        JsonArray photos = new JsonArray();
        a.photos.forEach(p -> photos.add(url(p)));
        return o("id", a.id, "role", a.role, "photos", photos, "is_online", a.online, "is_busy", a.busy,
                "is_following", me.following.containsKey(a.id), "profile", profile(a),
                "anchor", a.role != 2 ? JsonNull.INSTANCE : o("price", a.price, "comment", o("rating", Math.round(a.rating * 10) / 10.0), "tags", tags(a.tags)));
    }

    private JsonElement anchors(User u, Req r) {
        String quick = r.s("filter[quick]") == null ? "hot" : r.s("filter[quick]");
        List<User> l = new ArrayList<>();
        for (User a : st.users.values()) if (a.role == 2 && !a.deleted && !u.blocked.containsKey(a.id)) l.add(a);
        Map<Integer, Integer> income = totals(1, 3, 0, x -> x.anchor);
        Comparator<User> hot = Comparator.comparing((User a) -> a.top == 0 ? Integer.MAX_VALUE : a.top)
                .thenComparing(a -> !a.online).thenComparing(a -> -income.getOrDefault(a.id, 0));
        if (quick.equals("new")) l.sort(Comparator.comparing((User a) -> -a.created));
        else if (quick.equals("recommend")) l.sort(Comparator.comparing((User a) -> !a.online || a.busy).thenComparing(a -> -a.rating));
        else l.sort(hot);
        return o("anchors", page(l, r, this::anchorItem));
    }

    /** Coins spent per key over the last day (range 1), week (2) or month (3): type 3 counts gifts only. */
    <K> Map<K, Integer> totals(int type, int range, int anchor, Function<Expense, K> key) {
        long from = Store.now() - (range == 1 ? 86400L : range == 2 ? 7 * 86400L : 30 * 86400L);
        Map<K, Integer> m = new HashMap<>();
        for (Expense x : st.expenses) {
            if (x.anchor == 0 || x.time < from || (anchor != 0 && x.anchor != anchor)) continue;
            int coins = type == 3 ? x.giftTokens : Math.max(0, -x.amount) + x.giftTokens;
            if (coins > 0) m.merge(key.apply(x), coins, Integer::sum);
        }
        return m;
    }

    private JsonElement rank(int type, int range, int anchor) {
        if (type < 1 || type > 4 || range < 1 || range > 3) throw new Fail(400, "type 1-4 and range 1-3 are required");
        Map<List<Integer>, Integer> m = totals(type, range, anchor, x -> type == 2 ? List.of(x.user) : type == 4 ? List.of(x.user, x.anchor) : List.of(x.anchor));
        List<Map.Entry<List<Integer>, Integer>> l = new ArrayList<>(m.entrySet());
        l.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray a = new JsonArray();
        for (Map.Entry<List<Integer>, Integer> e : l) {
            User p = st.users.get(e.getKey().get(0));
            JsonObject row = o("id", p.id, "score", e.getValue(), "profile", profile(p));
            if (type == 4) {
                User an = st.users.get(e.getKey().get(1));
                row.add("other_people", o("id", an.id, "profile", profile(an)));
            }
            a.add(row);
        }
        return o("rank", a);
    }

    private JsonElement message(User u, Req r) {
        User to = other(r.need("recipient_id"));
        if (to.blocked.containsKey(u.id) || u.blocked.containsKey(to.id)) throw new Fail(400, "Blocked");
        int price = to.role == 2 ? st.seed.get("message_price").getAsInt() : 0;
        if (u.balance < price) throw new Fail(402, "Not enough coins");
        int id = st.nextMessage++;
        if (price > 0) {
            u.balance -= price;
            st.expense(u.id, 3, -price, to.id, 0, 0);
            balance(u, null);
        }
        JsonObject m = o("message_id", id, "sender", u.id, "recipient", to.id, "type", r.i("type"), "price", price, "notified", false);
        r.body.entrySet().forEach(e -> {
            if (e.getKey().startsWith("message[")) m.add(e.getKey().substring(8, e.getKey().length() - 1), e.getValue());
        });
        st.messages.add(m);
        return o("message_id", id, "price", price, "balance", u.balance);
    }

    private JsonElement recharge(User u, Req r) {
        String code = r.s("code");
        JsonObject offer = code == null ? null : st.offer(code);
        if (offer == null) throw new Fail(400, "Unknown product code");
        int gid = offer.get("gid").getAsInt(), amount = offer.get("token_amount").getAsInt();
        JsonElement receipt = r.body.get("receipt");
        if (receipt != null && receipt.isJsonObject() && receipt.getAsJsonObject().has("purchaseToken")) {
            String t = receipt.getAsJsonObject().get("purchaseToken").getAsString();
            if (gid != 2 || t.isEmpty()) throw new Fail(400, "Not a Google Play purchase");
            if (st.purchaseTokens.add(t)) {
                credit(u, amount, 1);
                if (code.equals(st.seed.getAsJsonObject("first_recharge").get("code").getAsString())) u.bought = true;
                return o("token_amount", amount, "balance", u.balance);
            }
            return o("token_amount", 0, "balance", u.balance);
        }
        if (gid != 3) throw new Fail(400, "receipt.purchaseToken is required");
        Order ord = new Order();
        ord.id = "o" + (st.orders.size() + 1) + "x" + u.id;
        ord.user = u.id;
        ord.code = code;
        ord.gid = gid;
        ord.amount = amount;
        st.orders.put(ord.id, ord);
        String base = server.baseUrl() + "pay/" + ord.id;
        return o("order_id", ord.id, "link", base, "success", base + "/success", "failed", base + "/failed");
    }

    void credit(User u, int amount, int bizCode) {
        u.balance += amount;
        st.expense(u.id, bizCode, amount, 0, 0, 0);
        balance(u, null);
    }

    /** Socket 200: the new balance, with {@code biz} during a call. */
    void balance(User u, JsonObject biz) {
        server.socket.push(u.id, 200, o("balance", u.balance, "biz", biz == null ? JsonNull.INSTANCE : biz));
    }

    private JsonObject checkins(User u) {
        String today = LocalDate.now().toString();
        int streak = today.equals(u.lastCheckin) || LocalDate.now().minusDays(1).toString().equals(u.lastCheckin) ? u.checkinDays : 0;
        JsonArray rewards = st.seed.getAsJsonArray("checkins"), a = new JsonArray();
        int done = streak == 0 ? 0 : (streak - 1) % rewards.size() + 1;
        if (!today.equals(u.lastCheckin) && done == rewards.size()) done = 0;
        for (int i = 0; i < rewards.size(); i++)
            a.add(o("day", i + 1, "name", "Day " + (i + 1), "token_amount", rewards.get(i), "checked", i < done));
        return o("today_checked", today.equals(u.lastCheckin), "checkins", a);
    }

    private JsonElement checkin(User u) {
        LocalDate now = LocalDate.now();
        if (now.toString().equals(u.lastCheckin)) throw new Fail(400, "Already checked in today");
        if (!now.minusDays(1).toString().equals(u.lastCheckin)) u.checkinDays = 0;
        JsonArray rewards = st.seed.getAsJsonArray("checkins");
        int n = rewards.get(u.checkinDays % rewards.size()).getAsInt();
        u.checkinDays++;
        u.lastCheckin = now.toString();
        credit(u, n, 5);
        return o("token_amount", n, "balance", u.balance);
    }

    // ---- web payment pages and control paths

    /** Returns a redirect location, or null with the page in html[0]. */
    String payPage(String rest, String[] html) {
        String[] p = rest.split("/");
        Order ord = st.orders.get(p[0]);
        if (ord == null) {
            html[0] = "<html><body><h3>No such order</h3></body></html>";
            return null;
        }
        String base = server.baseUrl() + "pay/" + ord.id, step = p.length > 1 ? p[1] : "";
        JsonObject offer = st.offer(ord.code);
        if ((step.equals("pay") || step.equals("success")) && ord.state.equals("pending")) {
            ord.state = "paid";
            credit(st.users.get(ord.user), ord.amount, 1);
        }
        if (step.equals("fail") || step.equals("failed")) {
            if (ord.state.equals("pending")) ord.state = "failed";
        }
        if (step.equals("pay")) return base + "/success";
        if (step.equals("fail")) return base + "/failed";
        String body = step.equals("success") ? "<h3>Payment " + ord.state + "</h3>"
                : step.equals("failed") ? "<h3>Payment " + ord.state + "</h3>"
                : "<h3>" + ord.amount + " coins for $" + offer.get("price") + "</h3><p><a id=\"pay\" href=\"" + base + "/pay\">pay</a></p>"
                + "<p><a id=\"fail\" href=\"" + base + "/fail\">fail</a></p>";
        html[0] = "<html><head><title>Payment</title></head><body>" + body + "</body></html>";
        return null;
    }

    JsonElement control(String path, Req r) {
        switch (path) {
            case "version":
                if (r.s("version") == null) throw new Fail(400, "version is required");
                st.version = r.s("version");
                return o("version", st.version);
            case "guest":
                st.guestMode = !"false".equals(r.s("on")) && !"0".equals(r.s("on"));
                return o("guest", st.guestMode);
            case "expire": {
                int before = st.tokens.size();
                st.tokens.values().removeIf(id -> r.s("user_id") == null || id == r.i("user_id"));
                return o("expired", before - st.tokens.size());
            }
            case "anchor": {
                if (r.s("remove") != null) {
                    other(r.i("remove")).deleted = true;
                    return JsonNull.INSTANCE;
                }
                User a = new User();
                a.id = st.nextUser++;
                a.role = 2;
                a.nickname = r.s("nickname") == null ? "Anchor" + a.id : r.s("nickname");
                a.age = 21;
                a.gender = 2;
                a.price = r.s("price") == null ? 60 : r.i("price");
                a.rating = 4.5;
                a.ratings = 1;
                a.online = !"false".equals(r.s("online"));
                a.busy = "true".equals(r.s("busy"));
                a.head = st.file(a.id + ".png");
                a.photos.add(a.head);
                if ("true".equals(r.s("video"))) { // a video without a cover picture
                    st.files.put(a.id + "v.mp4", Store.placeholderVideo());
                    a.videos.add(a.id + "v");
                }
                st.users.put(a.id, a);
                return o("id", a.id);
            }
            case "spend":
                st.expense(other(r.need("user_id")).id, 2, -r.i("coins"), other(r.need("anchor_id")).id, r.i("gift"), 0).time =
                        Store.now() - r.i("days_ago") * 86400L;
                return JsonNull.INSTANCE;
            case "balance":
                other(r.need("user_id")).balance = r.i("coins");
                return JsonNull.INSTANCE;
            case "fail":
                st.failNext.put(r.s("method") == null ? "GET " + r.s("path") : r.s("method") + " " + r.s("path"), r.s("code") == null ? 500 : r.i("code"));
                return JsonNull.INSTANCE;
            case "follow":
                other(r.need("anchor_id")).following.putIfAbsent(other(r.need("user_id")).id, Store.now());
                return JsonNull.INSTANCE;
            case "state":
                return state();
            default:
                return calls.control(path, r);
        }
    }

    private JsonElement state() {
        JsonArray users = new JsonArray(), calls = new JsonArray(), orders = new JsonArray(), matches = new JsonArray(), ex = new JsonArray();
        for (User u : st.users.values())
            users.add(o("id", u.id, "role", u.role, "nickname", u.nickname, "email", u.email, "balance", u.balance, "online", u.online,
                    "busy", u.busy, "deleted", u.deleted, "bound", server.socket.online(u.id), "following", GSON.toJsonTree(u.following.keySet()),
                    "blocked", GSON.toJsonTree(u.blocked.keySet()), "head", url(u.head), "photos", GSON.toJsonTree(u.photos),
                    "attrs", u.attrs, "settings", u.settings, "mood", u.mood, "age", u.age, "birthday", u.birthday, "gender", u.gender));
        for (Call c : st.calls.values())
            calls.add(o("id", c.id, "user", c.user, "anchor", c.anchor, "type", c.type, "direction", c.direction, "state", c.state,
                    "minutes", c.minutes, "charged", c.charged, "blur", c.blur, "comment", c.comment, "report", c.report));
        for (Order d : st.orders.values()) orders.add(GSON.toJsonTree(d));
        for (Match m : st.matches.values()) matches.add(GSON.toJsonTree(m));
        for (Expense x : st.expenses) ex.add(GSON.toJsonTree(x));
        JsonArray sent;
        synchronized (server.socket.sent) {
            sent = GSON.toJsonTree(server.socket.sent).getAsJsonArray();
        }
        return o("version", st.version, "guest", st.guestMode, "users", users, "calls", calls, "orders", orders, "matches", matches,
                "expenses", ex, "purchase_tokens", GSON.toJsonTree(st.purchaseTokens), "messages", GSON.toJsonTree(st.messages),
                "reports", GSON.toJsonTree(st.reports), "feedback", GSON.toJsonTree(st.feedback), "pushes", GSON.toJsonTree(st.pushes),
                "socket", sent);
    }

    void chargeDueCalls() {
        calls.chargeDue();
    }
}
