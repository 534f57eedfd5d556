// The project's stand-in for the loyalty server (not the real one): its in-memory state, seeded
// from stubs/server/seed.json. Objects are kept as JSON trees in the app's wire shape; keys
// starting with "_" are server-side only and are stripped from every answer.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.LoyaltyServer.ApiError;

final class State {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonArray cardTypes;
    final JsonArray members;
    final JsonArray adverts;
    final JsonArray deals;
    final JsonArray vouchers;
    final JsonArray news;
    final JsonArray transactions;
    final JsonArray authRequests;
    final JsonObject conversion;

    private State(JsonObject seed) {
        cardTypes = seed.getAsJsonArray("cardTypes");
        members = seed.getAsJsonArray("members");
        adverts = seed.getAsJsonArray("adverts");
        deals = seed.getAsJsonArray("deals");
        vouchers = seed.getAsJsonArray("vouchers");
        news = seed.getAsJsonArray("news");
        transactions = seed.getAsJsonArray("transactions");
        authRequests = seed.getAsJsonArray("authRequests");
        conversion = seed.has("conversion") && seed.get("conversion").isJsonObject()
                ? seed.getAsJsonObject("conversion") : null;
    }

    static State load(Path seed) {
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new State(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + seed.toAbsolutePath(), e);
        }
    }

    // ---- members and cards

    JsonObject member(String email) {
        for (JsonElement e : members) {
            if (email != null && str(e, "email").equalsIgnoreCase(email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject requireMember(String email) {
        JsonObject m = member(email);
        if (m == null) {
            throw new ApiError(404, "Member not found");
        }
        return m;
    }

    JsonElement createMember(JsonObject body) {
        String email = body.has("email") && !body.get("email").isJsonNull() ? body.get("email").getAsString().trim() : "";
        String password = body.has("password") && !body.get("password").isJsonNull() ? body.get("password").getAsString() : "";
        if (email.isEmpty() || password.isEmpty()) {
            throw new ApiError(400, "Email and password are required");
        }
        if (member(email) != null) {
            throw new ApiError(409, "Email already registered");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId(members));
        m.addProperty("email", email);
        for (String k : new String[] {"fullName", "birthDate", "gender"}) {
            if (body.has(k)) {
                m.add(k, body.get(k));
            }
        }
        m.add("listCard", new JsonArray());
        m.addProperty("_password", password);
        m.addProperty("_state", "PENDING");
        members.add(m);
        return out(m);
    }

    JsonElement activate(String email) {
        JsonObject m = requireMember(email);
        m.addProperty("_state", "ACTIVE");
        return out(m);
    }

    JsonElement forgot(String email) {
        JsonObject m = requireMember(email);
        if (!"ACTIVE".equals(str(m, "_state"))) {
            throw new ApiError(400, "Member is not active");
        }
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        }
        m.addProperty("_password", pw.toString());
        return out(m);
    }

    JsonElement updatePushToken(Map<String, String> p) {
        JsonObject m = requireMember(p.get("email"));
        m.addProperty("_pushToken", p.get("token"));
        m.addProperty("_os", p.get("os"));
        m.addProperty("_version", p.get("version"));
        m.addProperty("_model", p.get("model"));
        return out(m);
    }

    JsonElement addCard(String email, String cardType) {
        JsonObject m = requireMember(email);
        JsonObject type = null;
        for (JsonElement t : cardTypes) {
            if (String.valueOf(t.getAsJsonObject().get("id").getAsLong()).equals(cardType)) {
                type = t.getAsJsonObject();
            }
        }
        if (type == null) {
            throw new ApiError(404, "Card type not found");
        }
        for (JsonElement c : m.getAsJsonArray("listCard")) {
            if ("ACTIVE".equals(str(c, "status"))
                    && c.getAsJsonObject().getAsJsonObject("cardType").get("id").getAsLong() == type.get("id").getAsLong()) {
                throw new ApiError(409, "Member already holds an active " + str(type, "cardName") + " card");
            }
        }
        String cardNo;
        do {
            cardNo = String.format("88%02d%012d", type.get("id").getAsLong() % 100,
                    Math.floorMod(RANDOM.nextLong(), 1_000_000_000_000L));
        } while (card(cardNo) != null);
        JsonObject card = new JsonObject();
        long id = 0;
        for (JsonElement o : members) {
            id = Math.max(id, nextId(o.getAsJsonObject().getAsJsonArray("listCard")));
        }
        card.addProperty("id", id);
        card.addProperty("cardNo", cardNo);
        card.addProperty("status", "ACTIVE");
        card.add("cardType", type.deepCopy());
        card.addProperty("point", 0);
        card.addProperty("expiredPoint", 0);
        m.getAsJsonArray("listCard").add(card);
        return out(m);
    }

    JsonObject card(String cardNo) {
        for (JsonElement m : members) {
            for (JsonElement c : m.getAsJsonObject().getAsJsonArray("listCard")) {
                if (str(c, "cardNo").equals(cardNo)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private Set<String> cardNos(String email) {
        Set<String> s = new HashSet<>();
        for (JsonElement c : requireMember(email).getAsJsonArray("listCard")) {
            s.add(str(c, "cardNo"));
        }
        return s;
    }

    JsonElement conversion() {
        if (conversion == null) {
            throw new ApiError(404, "Conversion not found");
        }
        return out(conversion);
    }

    // ---- news and vouchers

    JsonElement news(String email, Map<String, String> p) {
        List<JsonObject> l = owned(news, email);
        l.sort(Comparator.comparing((JsonObject n) -> str(n, "startDate")).reversed());
        return page(out(toArray(l)), p);
    }

    JsonElement vouchers(String email, Map<String, String> p) {
        int status = parseInt(p.get("status"), 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : owned(vouchers, email)) {
            if (v.get("_status").getAsInt() == status) {
                l.add(v);
            }
        }
        return page(out(toArray(l)), p);
    }

    JsonElement voucherSummary(String email) {
        long quantity = 0;
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonObject v : owned(vouchers, email)) {
            if (v.get("_status").getAsInt() == 0) {
                quantity++;
                amount = amount.add(v.get("amount").getAsBigDecimal());
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("quantity", quantity);
        o.addProperty("amount", amount);
        return o;
    }

    JsonElement transferVoucher(String from, String to, String code) {
        JsonObject recipient = requireMember(to);
        for (JsonObject v : owned(vouchers, from)) {
            if (str(v, "code").equals(code) && v.get("_status").getAsInt() == 0) {
                if (str(recipient, "email").equalsIgnoreCase(from)) {
                    throw new ApiError(409, "Cannot transfer a voucher to yourself");
                }
                v.addProperty("_owner", str(recipient, "email"));
                return out(v);
            }
        }
        throw new ApiError(404, "Voucher not found");
    }

    private static List<JsonObject> owned(JsonArray a, String email) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) {
            if (email != null && str(e, "_owner").equalsIgnoreCase(email.trim())) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    // ---- transactions and authorization requests

    JsonElement transactions(String email, Map<String, String> p) {
        Set<String> cards = cardNos(email);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement t : transactions) {
            if (cards.contains(str(t, "_cardNo"))) {
                l.add(t.getAsJsonObject());
            }
        }
        l.sort(Comparator.comparing((JsonObject t) -> str(t, "docDate"))
                .thenComparingLong(t -> t.get("id").getAsLong()).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject t : l) {
            JsonObject o = out(t).getAsJsonObject();
            JsonElement card = out(card(str(t, "_cardNo")));
            o.add("memberCard", card);
            for (String ref : new String[] {"ref", "bonusRef", "expPointRef"}) {
                if (o.has(ref) && o.get(ref).isJsonObject()) {
                    o.getAsJsonObject(ref).add("memberCard", card.deepCopy());
                }
            }
            a.add(o);
        }
        return page(a, p);
    }

    private JsonObject ownAuthRequest(String email, JsonObject r) {
        return r != null && cardNos(email).contains(str(r, "_cardNo")) ? r : null;
    }

    JsonElement lastAuthRequest(String email, String cardNo) {
        JsonObject last = null;
        for (JsonElement r : authRequests) {
            if (str(r, "_cardNo").equals(cardNo) && r.getAsJsonObject().get("_status").getAsInt() == 0
                    && ownAuthRequest(email, r.getAsJsonObject()) != null) {
                last = r.getAsJsonObject();
            }
        }
        if (last == null) {
            throw new ApiError(404, "No pending authorization request");
        }
        return out(last);
    }

    JsonElement decide(String email, String id, String status) {
        JsonObject r = null;
        for (JsonElement e : authRequests) {
            if (String.valueOf(e.getAsJsonObject().get("id").getAsLong()).equals(id)) {
                r = ownAuthRequest(email, e.getAsJsonObject());
            }
        }
        if (r == null) {
            throw new ApiError(404, "Authorization request not found");
        }
        int st = parseInt(status, -1);
        if (st != 1 && st != 2) {
            throw new ApiError(400, "status must be 1 (approve) or 2 (reject)");
        }
        if (r.get("_status").getAsInt() != 0) {
            throw new ApiError(409, "Authorization request already decided");
        }
        if (st == 1) {
            JsonObject card = card(str(r, "_cardNo"));
            long point = r.get("point").getAsLong();
            if (card.get("point").getAsLong() < point) {
                throw new ApiError(409, "Insufficient points");
            }
            card.addProperty("point", card.get("point").getAsLong() - point);
            recordRedeem(r);
        }
        r.addProperty("_status", st);
        JsonObject o = new JsonObject();
        o.add("id", r.get("id"));
        o.addProperty("status", st);
        return o;
    }

    private void recordRedeem(JsonObject r) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject client = r.getAsJsonObject("client");
        JsonElement merchant = client.get("merchant");
        BigDecimal amount = r.get("amount").getAsBigDecimal();
        JsonObject line = new JsonObject();
        line.addProperty("itemCode", "REDEEM");
        line.addProperty("itemDescription", "Point redemption " + str(r, "docNum"));
        line.addProperty("quantity", 1);
        line.addProperty("price", amount);
        line.addProperty("amount", amount);
        line.addProperty("tax", 0);
        line.addProperty("discount", 0);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject ref = new JsonObject();
        ref.add("docNum", r.get("docNum"));
        ref.addProperty("type", "REDEEM");
        ref.addProperty("docDate", now);
        ref.add("client", client.deepCopy());
        ref.add("merchant", merchant.deepCopy());
        ref.add("lines", lines);
        ref.addProperty("totalQuantity", 1);
        ref.addProperty("totalAmount", amount);
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId(transactions));
        t.add("_cardNo", r.get("_cardNo"));
        t.addProperty("type", "REDEEM");
        t.addProperty("docDate", now);
        t.addProperty("point", -r.get("point").getAsLong());
        t.add("merchant", merchant.deepCopy());
        t.addProperty("amount", amount);
        t.add("ref", ref);
        transactions.add(t);
    }

    // ---- helpers

    /** One page (0-based) of a, size items; an empty array past the end. */
    static JsonArray page(JsonElement a, Map<String, String> p) {
        JsonArray all = a.getAsJsonArray();
        long page = parseInt(p.get("page"), 0);
        long size = parseInt(p.get("size"), 10);
        JsonArray out = new JsonArray();
        for (long i = Math.max(0, page) * size; page >= 0 && size > 0 && i < all.size() && i < (page + 1) * size; i++) {
            out.add(all.get((int) i));
        }
        return out;
    }

    /** A deep copy without the server-side "_" keys. */
    JsonElement out(JsonElement e) {
        if (e == null) {
            return null;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) {
                    o.add(en.getKey(), out(en.getValue()));
                }
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(out(x));
            }
            return a;
        }
        return e.deepCopy();
    }

    private static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private static long nextId(JsonArray a) {
        long max = 0;
        for (JsonElement e : a) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int parseInt(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + s);
        }
    }
}
