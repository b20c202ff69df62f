// Stand-in for the backend's call and match service (not served here): calls, per-minute charges, matches, and the anchor side played by control paths.
package backend;

import static backend.Api.o;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Call;
import backend.Store.Expense;
import backend.Store.Match;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Calls {
    private final Api api;
    private final Store st;
    private final Socket so;
    private int hunts;

    Calls(Api api, Store st, Socket so) {
        this.api = api;
        this.st = st;
        this.so = so;
    }

    private JsonObject view(Call c) {
        User a = st.users.get(c.anchor);
        return o("id", c.id, "call_id", c.id, "type", c.type, "direction", c.direction, "state", c.state, "price", c.price,
                "minutes", c.minutes, "charged", c.charged, "duration", c.answered == 0 ? 0 : (c.ended == 0 ? Store.now() : c.ended) - c.answered,
                "created_at", c.created, "user", api.person(a), "other_people", api.person(a));
    }

    /** Socket 101 to the user: direction 0 = the user's call was placed, 1 = the anchor calls; call_id 0 = not enough coins. */
    private JsonObject ring(User u, User a, int type, int direction, Call c) {
        JsonObject d = o("call_id", c == null ? 0 : c.id, "direction", direction, "type", type, "price", a.price, "other_people", api.person(a));
        so.push(u.id, 101, d);
        return d;
    }

    private Call newCall(User u, User a, int type, int direction) {
        Call c = new Call();
        c.id = st.nextCall++;
        c.user = u.id;
        c.anchor = a.id;
        c.type = type;
        c.direction = direction;
        c.price = a.price;
        c.channel = "channel-" + c.id;
        st.calls.put(c.id, c);
        return c;
    }

    private JsonObject answer(Call c) {
        // channel_token here is only "rtc-", the channel name and the user id joined as text, not
        // a token signed with an Agora app certificate as Agora's token builders produce.
        return o("call_id", c.id, "aaid", st.seed.get("agora_app_id"), "channel_id", c.channel, "channel_token", "rtc-" + c.channel + "-" + c.user);
    }

    /** The call is answered; its first minute is charged 2 s later (socket 200), once both sides are in the call. */
    private void start(Call c) {
        if (!c.state.equals("ringing")) throw new Fail(400, "The call is " + c.state);
        User a = st.users.get(c.anchor);
        c.state = "active";
        c.answered = Store.now();
        c.nextCharge = c.answered + 2;
        a.busy = true;
        a.following.putIfAbsent(c.user, Store.now());
        st.expense(c.user, 2, 0, c.anchor, 0, c.id);
    }

    private void end(Call c, String state, boolean notify) {
        if (c.ended != 0) return;
        if (c.state.equals("active")) st.users.get(c.anchor).busy = false;
        c.state = state;
        c.ended = Store.now();
        if (notify) so.push(c.user, 103, o("call_id", c.id, "state", state));
    }

    private Expense callExpense(Call c) {
        for (Expense x : st.expenses) if (x.callId == c.id && x.bizCode == 2) return x;
        return st.expense(c.user, 2, 0, c.anchor, 0, c.id);
    }

    /** One minute of an answered call: charged (a hunting call's first minute is free), socket 200; ends the call when the coins run out. */
    private void chargeMinute(Call c) {
        User u = st.users.get(c.user);
        boolean free = c.type == 2 && c.minutes == 0;
        int due = free ? 0 : c.price, paid = Math.min(due, u.balance);
        u.balance -= paid;
        c.charged += paid;
        c.minutes++;
        c.nextCharge = Store.now() + 60;
        callExpense(c).amount -= paid;
        boolean out = paid < due;
        JsonElement notify = JsonNull.INSTANCE;
        if (!out && u.balance < c.price) {
            JsonObject offer = null;
            for (JsonElement e : st.seed.getAsJsonArray("store")) {
                if (e.getAsJsonObject().get("gid").getAsInt() != 2) continue;
                for (JsonElement i : e.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject it = i.getAsJsonObject();
                    boolean special = it.get("type").getAsInt() == 2;
                    if (offer == null && (c.type == 2 && free ? special : !special && it.get("token_amount").getAsInt() >= c.price)) offer = it;
                }
            }
            notify = o("content", "Your coins are not enough for the next minute. Recharge to keep talking.",
                    "recharge", offer == null ? JsonNull.INSTANCE : o("gid", 2, "code", offer.get("code"), "token_amount", offer.get("token_amount"), "price", offer.get("price")));
        }
        api.balance(u, o("type", c.type, "call_id", c.id, "hunting_finished", c.type == 2 && !free, "notify_recharge", notify));
        if (out) end(c, "ended", true);
    }

    void chargeDue() {
        for (Call c : new ArrayList<>(st.calls.values()))
            if (c.state.equals("active") && c.nextCharge <= Store.now()) chargeMinute(c);
    }

    private List<User> free(User u, int gender) {
        List<User> l = new ArrayList<>();
        for (User a : st.users.values())
            if (a.role == 2 && a.online && !a.busy && !a.deleted && (gender == 0 || a.gender == gender) && !u.blocked.containsKey(a.id)) l.add(a);
        l.sort(Comparator.comparing((User a) -> st.matches.values().stream().filter(m -> m.user == u.id && m.anchor == a.id).count()));
        return l;
    }

    private void connect(Match m) {
        if (!m.userOk || !m.anchorOk || !m.state.equals("pending")) return;
        m.state = "connected";
        if (!m.autoCall) return;
        User u = st.users.get(m.user), a = st.users.get(m.anchor);
        Call c = newCall(u, a, 2, 1);
        m.callId = c.id;
        ring(u, a, 2, 1, c);
    }

    private Match match(User u, int id) {
        Match m = st.matches.get(id);
        if (m == null || (u != null && m.user != u.id)) throw new Fail(404, "No such match " + id);
        return m;
    }

    JsonElement handle(String key, User u, Req r) {
        switch (key) {
            case "POST call": {
                User a = api.other(r.need("callee_id"));
                int type = r.i("type") == 2 ? 2 : 1;
                if (a.role != 2) throw new Fail(400, "Only anchors can be called");
                if (!a.online) throw new Fail(400, a.nickname + " is offline");
                if (a.busy) throw new Fail(400, a.nickname + " is busy");
                if (type == 1 && u.balance == 0) throw new Fail(402, "Not enough coins");
                Call c = type == 1 && u.balance < a.price ? null : newCall(u, a, type, 0);
                return ring(u, a, type, 0, c);
            }
            case "GET call":
                return view(api.call(u, r.need("call_id")));
            case "POST call/answer": {
                Call c = api.call(u, r.need("call_id"));
                if (c.direction != 1) throw new Fail(400, "Only an incoming call can be answered");
                start(c);
                return answer(c);
            }
            case "POST call/hangup": {
                Call c = api.call(u, r.need("call_id"));
                end(c, c.state.equals("active") ? "ended" : c.direction == 1 ? "refused" : "cancelled", false);
                return view(c);
            }
            case "POST call/cmd":
                api.call(u, r.need("call_id")).blur = r.s("content");
                return JsonNull.INSTANCE;
            case "POST call/comment": {
                Call c = api.call(u, r.need("call_id"));
                JsonObject an = r.body.has("anchor") && r.body.get("anchor").isJsonObject() ? r.body.getAsJsonObject("anchor") : new JsonObject();
                if (!an.has("rating")) throw new Fail(400, "anchor.rating is required");
                double rating = an.get("rating").getAsDouble();
                User a = st.users.get(c.anchor);
                if (c.comment == null) {
                    a.rating = (a.rating * a.ratings + rating) / (a.ratings + 1);
                    a.ratings++;
                }
                c.comment = o("rating", (int) Math.round(rating), "content", an.get("content"), "tag_ids", an.get("tag_ids"));
                return JsonNull.INSTANCE;
            }
            case "POST call/report": {
                Call c = api.call(u, r.need("call_id"));
                c.report = o("content", r.s("content"));
                st.reports.add(o("user", u.id, "about", c.anchor, "call_id", c.id, "content", r.s("content")));
                return JsonNull.INSTANCE;
            }
            case "POST call/gift": {
                Call c = api.call(u, r.need("call_id"));
                JsonObject g = st.gift(r.need("gift_id"));
                if (g == null) throw new Fail(404, "No such gift");
                if (!c.state.equals("active")) throw new Fail(400, "The call is " + c.state);
                int price = g.get("price").getAsInt();
                if (u.balance < price) throw new Fail(402, "Not enough coins");
                u.balance -= price;
                callExpense(c).giftTokens += price;
                api.balance(u, null);
                return o("gift_id", g.get("id"), "price", price, "balance", u.balance);
            }
            case "GET call/list": {
                List<Call> l = new ArrayList<>();
                for (Call c : st.calls.values()) if (c.user == u.id) l.add(0, c);
                return o("calls", Api.page(l, r, this::view));
            }
            case "POST match": {
                for (Match m : st.matches.values())
                    if (m.user == u.id && m.state.equals("pending") && Store.now() - m.created < 30) return o("id", m.id);
                List<User> l = free(u, r.i("gender"));
                if (l.isEmpty()) return o("id", 0);
                Match m = new Match();
                m.id = st.nextMatch++;
                m.user = u.id;
                m.anchor = l.get(0).id;
                m.needConfirm = !"false".equals(r.s("need_confirm"));
                m.autoCall = !"false".equals(r.s("auto_call"));
                m.userOk = !m.needConfirm;
                st.matches.put(m.id, m);
                so.push(u.id, 311, o("id", m.id, "need_confirm", m.needConfirm, "auto_call", m.autoCall, "other_people", api.person(l.get(0))));
                return o("id", m.id);
            }
            case "POST match/confirm": {
                Match m = match(u, r.need("id"));
                if (!m.state.equals("pending")) throw new Fail(400, "The match is " + m.state);
                m.userOk = true;
                connect(m);
                return JsonNull.INSTANCE;
            }
            case "POST match/refuse": {
                Match m = match(u, r.need("id"));
                if (m.state.equals("pending")) m.state = "refused";
                return JsonNull.INSTANCE;
            }
            case "GET match/list": {
                List<Match> l = new ArrayList<>();
                for (Match m : st.matches.values()) if (m.user == u.id) l.add(0, m);
                return o("matches", Api.page(l, r, m -> o("id", m.id, "state", m.state, "created_at", m.created, "other_people", api.person(st.users.get(m.anchor)))));
            }
            case "GET match": {
                List<User> l = free(u, r.i("gender"));
                if (l.isEmpty()) throw new Fail(404, "No anchor is free now, try again later");
                User a = l.get(hunts++ % l.size());
                if (u.balance < a.price) throw new Fail(402, "Not enough coins", o("id", a.id));
                return o("id", a.id);
            }
            default:
                throw new Fail(404, "No such path: " + key);
        }
    }

    JsonElement control(String path, Req r) {
        switch (path) {
            case "answer": {
                Call c = anyCall(r);
                if (c.direction != 0) throw new Fail(400, "The user answers incoming calls with call/answer");
                start(c);
                so.push(c.user, 102, answer(c));
                return view(c);
            }
            case "refuse": {
                Call c = anyCall(r);
                if (!c.state.equals("ringing")) throw new Fail(400, "The call is " + c.state);
                end(c, "refused", true);
                return view(c);
            }
            case "hangup": {
                Call c = anyCall(r);
                end(c, c.state.equals("active") ? "ended" : "cancelled", true);
                return view(c);
            }
            case "call": {
                User a = api.other(r.need("anchor_id")), u = api.other(r.need("user_id"));
                int type = r.i("type") == 2 ? 2 : 1;
                if (a.role != 2) throw new Fail(400, "anchor_id is not an anchor");
                if (a.busy) throw new Fail(400, a.nickname + " is busy");
                Call c = type == 1 && u.balance < a.price ? null : newCall(u, a, type, 1);
                JsonObject d = ring(u, a, type, 1, c);
                return c == null ? d : view(c);
            }
            case "gift": {
                Call c = anyCall(r);
                JsonObject g = st.gift(r.need("gift_id"));
                if (g == null) throw new Fail(404, "No such gift");
                User a = st.users.get(c.anchor);
                JsonObject d = o("call_id", c.id, "gift_id", g.get("id"), "other_user_head", api.url(a.head), "other_user_nickname", a.nickname,
                        "message_id", st.nextMessage++);
                so.push(c.user, 105, d);
                return d;
            }
            case "tick": {
                Call c = anyCall(r);
                if (!c.state.equals("active")) throw new Fail(400, "The call is " + c.state);
                chargeMinute(c);
                return view(c);
            }
            case "match/accept":
            case "match/refuse": {
                Match m = null;
                if (r.s("id") != null) m = match(null, r.i("id"));
                else for (Match x : st.matches.values()) if (x.state.equals("pending")) m = x;
                if (m == null || !m.state.equals("pending")) throw new Fail(404, "No pending match");
                if (path.endsWith("accept")) {
                    m.anchorOk = true;
                    so.push(m.user, 312, o("id", m.id));
                    connect(m);
                } else {
                    m.state = "refused";
                    so.push(m.user, 313, o("id", m.id));
                }
                return o("id", m.id, "state", m.state, "call_id", m.callId);
            }
            default:
                throw new Fail(404, "No such control path: " + path);
        }
    }

    private Call anyCall(Req r) {
        Call c = st.calls.get(r.need("call_id"));
        if (c == null) throw new Fail(404, "No such call");
        return c;
    }
}
