// Stand-in for the backend's data store (not served here): the state in memory, seeded from stubs/server/seed.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Store {
    static final int SUPPORT = 10000;

    static final class User {
        int id, role = 1, gender, age, balance, price, top, checkinDays;
        String udid, email, password, nickname = "", head = "", birthday, mood, country, countryCode, lastCheckin;
        JsonObject attrs = new JsonObject(), settings = new JsonObject();
        List<String> photos = new ArrayList<>(), videos = new ArrayList<>();
        List<Integer> tags = new ArrayList<>();
        double rating;
        int ratings;
        boolean online, busy, drewNew, bought, deleted;
        long created = now();
        Map<Integer, Long> following = new LinkedHashMap<>(), blocked = new LinkedHashMap<>();
        Set<String> activities = new LinkedHashSet<>();
    }

    static final class Call {
        int id, user, anchor, type, direction, price, charged, minutes;
        String state = "ringing", channel, blur = "";
        long created = now(), answered, ended, nextCharge;
        JsonObject comment, report;
    }

    static final class Order {
        String id, code;
        int user, gid, amount;
        String state = "pending";
    }

    static final class Match {
        int id, user, anchor, callId;
        boolean needConfirm, autoCall, userOk, anchorOk;
        String state = "pending";
        long created = now();
    }

    /** One coin movement: user paid (amount < 0) or got coins; anchor is the other side, if any. */
    static final class Expense {
        int id, user, bizCode, amount, anchor, giftTokens, callId;
        long time = now();
    }

    final JsonObject seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Call> calls = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Match> matches = new LinkedHashMap<>();
    final Set<String> purchaseTokens = new LinkedHashSet<>();
    final List<Expense> expenses = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>(), feedback = new ArrayList<>(), messages = new ArrayList<>(), pushes = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Integer> failNext = new HashMap<>();
    String version;
    boolean guestMode;
    int nextUser = 100001, nextCall = 1, nextMatch = 1, nextExpense = 1, nextMessage = 1, nextFile = 1;

    static long now() { return System.currentTimeMillis() / 1000; }

    Store(JsonObject seed) {
        this.seed = seed;
        version = seed.get("version").getAsString();
        guestMode = seed.get("guest_mode").getAsBoolean();
        JsonObject s = seed.getAsJsonObject("support");
        User sup = add(s.get("id").getAsInt(), 3, s.get("nickname").getAsString(), file(s.get("head").getAsString()));
        sup.online = true;
        for (JsonElement e : seed.getAsJsonArray("anchors")) {
            JsonObject a = e.getAsJsonObject();
            User u = add(a.get("id").getAsInt(), 2, a.get("nickname").getAsString(), null);
            u.age = a.get("age").getAsInt();
            u.gender = a.get("gender").getAsInt();
            u.country = a.get("country").getAsString();
            u.countryCode = a.get("country_code").getAsString();
            u.mood = a.get("mood").getAsString();
            for (String k : new String[]{"height", "weight", "body_type", "belong", "constellation"}) u.attrs.add(k, a.get(k));
            u.price = a.get("price").getAsInt();
            u.rating = a.get("rating").getAsDouble();
            u.ratings = 10;
            u.online = a.get("online").getAsBoolean();
            u.busy = a.get("busy").getAsBoolean();
            u.top = a.get("top").getAsInt();
            u.created = now() - a.get("days_ago").getAsLong() * 86400;
            for (JsonElement t : a.getAsJsonArray("tags")) u.tags.add(t.getAsInt());
            for (JsonElement p : a.getAsJsonArray("photos")) u.photos.add(file(p.getAsString()));
            for (JsonElement v : a.getAsJsonArray("videos")) {
                files.put(v.getAsString() + ".mp4", placeholderVideo());
                file(v.getAsString() + ".png");
                u.videos.add(v.getAsString());
            }
            u.head = u.photos.isEmpty() ? "" : u.photos.get(0);
        }
        for (JsonElement e : seed.getAsJsonArray("fans")) {
            JsonObject f = e.getAsJsonObject();
            User u = add(f.get("id").getAsInt(), 1, f.get("nickname").getAsString(), file(f.get("head").getAsString()));
            u.age = f.get("age").getAsInt();
            u.gender = f.get("gender").getAsInt();
        }
        for (JsonElement e : seed.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            long t = now() - h.get("days_ago").getAsLong() * 86400;
            if (h.get("coins").getAsInt() > 0) expense(h.get("user").getAsInt(), 2, -h.get("coins").getAsInt(), h.get("anchor").getAsInt(), 0, 0).time = t;
            if (h.get("gift").getAsInt() > 0) expense(h.get("user").getAsInt(), 2, 0, h.get("anchor").getAsInt(), h.get("gift").getAsInt(), 0).time = t;
        }
    }

    private User add(int id, int role, String nickname, String head) {
        User u = new User();
        u.id = id;
        u.role = role;
        u.nickname = nickname;
        if (head != null) u.head = head;
        users.put(id, u);
        return u;
    }

    /** Makes the placeholder picture {@code name} (a PNG) and returns its path below the server root. */
    String file(String name) {
        if (!files.containsKey(name)) files.put(name, png(name.hashCode()));
        return "files/" + name;
    }

    User newUser(String udid) {
        User u = add(nextUser++, 1, "", "");
        u.udid = udid;
        u.balance = seed.get("start_balance").getAsInt();
        u.online = true;
        u.gender = 1;
        u.age = 18;
        u.settings.addProperty("incognito_mode", false);
        u.settings.addProperty("show_location", true);
        return u;
    }

    String newToken(User u) {
        String t = "tk" + u.id + "x" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        tokens.put(t, u.id);
        return t;
    }

    User byToken(String t) {
        Integer id = t == null ? null : tokens.get(t);
        User u = id == null ? null : users.get(id);
        return u == null || u.deleted ? null : u;
    }

    User byEmail(String email) {
        for (User u : users.values()) if (!u.deleted && u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    Expense expense(int user, int bizCode, int amount, int anchor, int giftTokens, int callId) {
        Expense x = new Expense();
        x.id = nextExpense++;
        x.user = user;
        x.bizCode = bizCode;
        x.amount = amount;
        x.anchor = anchor;
        x.giftTokens = giftTokens;
        x.callId = callId;
        expenses.add(x);
        return x;
    }

    JsonObject offer(String code) {
        for (JsonElement g : seed.getAsJsonArray("store"))
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items"))
                if (i.getAsJsonObject().get("code").getAsString().equals(code)) {
                    JsonObject o = i.getAsJsonObject().deepCopy();
                    o.add("gid", g.getAsJsonObject().get("gid"));
                    return o;
                }
        return null;
    }

    JsonObject gift(int id) {
        for (JsonElement g : seed.getAsJsonArray("gifts")) if (g.getAsJsonObject().get("id").getAsInt() == id) return g.getAsJsonObject();
        return null;
    }

    JsonObject tag(int id) {
        for (JsonElement t : seed.getAsJsonArray("tags")) if (t.getAsJsonObject().get("id").getAsInt() == id) return t.getAsJsonObject();
        return null;
    }

    static JsonObject load() throws IOException {
        String p = System.getProperty("backend.seed");
        if (p != null) return parse(Files.readAllBytes(Paths.get(p)));
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in != null) return parse(in.readAllBytes());
        }
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path f = d.resolve("stubs/server/seed.json");
            if (Files.exists(f)) return parse(Files.readAllBytes(f));
        }
        throw new IOException("stubs/server/seed.json not found (set -Dbackend.seed=<file>)");
    }

    private static JsonObject parse(byte[] b) {
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A 64x64 PNG in one colour picked from {@code seed}, with a lighter square in the middle. */
    static byte[] png(int seed) {
        int w = 64, r = 80 + (seed & 0x7f), g = 80 + ((seed >> 8) & 0x7f), b = 80 + ((seed >> 16) & 0x7f);
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                boolean mid = x > 20 && x < 44 && y > 20 && y < 44;
                raw[i++] = (byte) (mid ? 255 : r);
                raw[i++] = (byte) (mid ? 255 : g);
                raw[i++] = (byte) (mid ? 255 : b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] z = java.util.Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z);
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(data);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(data);
        o.writeInt((int) c.getValue());
    }

    /** Not a playable video: only an MP4 "ftyp" header, enough to stand for a file at its URL. */
    static byte[] placeholderVideo() {
        return new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
    }
}
