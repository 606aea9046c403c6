/*
 * Part of the back-end stand-in (see StandInServer): the info posts' object store under parse/ (the REST
 * calls of the Parse client the info-post screens use) and the place search near a point
 * (maps/api/place/nearbysearch/json) that the post screens offer as locations.
 * Store: files/NAME (a post picture, stored and served back under parse/files/sayhi/), users (an anonymous
 * user: id and session token), classes/CLASS (create; with "_method":"GET" a query: "where" equality on
 * plain fields and pointers, "order" on one field, "limit", "skip"), classes/CLASS/ID (GET, PUT, DELETE by
 * "_method"). Objects are kept as the client wrote them, with objectId, createdAt and updatedAt added; a Reply
 * saved or deleted counts on the "rc" (its replies) of the Post it points to ("p").
 * Places: the named locations of the stored accounts within the radius (default 1000 m), nearest first.
 * The old chat rooms (path chr, "gt" the call, "r" the room, "h" the caller, "q" the last event seen):
 * in (enter: placed at random, "ne" to the room; the answer lists who is in, "u"; past ROOM_SEATS members a
 * place costs ENTRY_POINTS, paid when "p" offers them: 122 with the price "d" while "p" is less, 120 when the
 * caller has fewer points), out ("nl"), t (a text
 * or stamp "c": "n"), a (an action "c" at "o": "na"), p (our place "x", "y" in percent: "np"), v (a clip
 * "vf" of "d" seconds: "nr") and ev (nothing new: just the events); every answer carries the room's
 * events after "q" ("ev") and the last number ("q"). A caller not in the room gets 102. Clips are
 * stored and served back under chrv/NAME.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.State.Account;

/** The info posts' store and the place search. */
final class InfoPosts {

    private static final State S = State.I;
    private static int nextId = 1;
    /** The free places of an old chat room, and the points a place past them costs. */
    static final int ROOM_SEATS = 8, ENTRY_POINTS = 50;

    private InfoPosts() {
    }

    /** Answers parse/... and the place search; null for any other path. */
    static Object handle(Req q) {
        try {
            if (q.seg(0).equals("maps") && q.seg(3).equals("nearbysearch")) return places(q);
            if (q.segs.size() == 1 && q.seg(0).equals("chr")) return room(q);
            if (q.segs.size() == 2 && q.seg(0).equals("chrv")) return clip(q);
            if (!q.seg(0).equals("parse")) return null;
            switch (q.seg(1)) {
                case "files":
                    return file(q);
                case "users":
                    return user(q);
                case "classes":
                    return classes(q);
                default:
                    return null;
            }
        } catch (JSONException e) {
            return error(107, "invalid JSON");
        }
    }

    private static String newId() {
        return "o" + (nextId++) + Long.toString(System.nanoTime() % 100000, 36);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static JSONObject error(int code, String text) {
        try {
            return new JSONObject().put("code", code).put("error", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject body(Req q) throws JSONException {
        String b = new String(q.body, StandardCharsets.UTF_8).trim();
        return b.startsWith("{") ? new JSONObject(b) : new JSONObject();
    }

    /** Stores a posted file (or serves a stored one back). */
    private static Object file(Req q) throws JSONException {
        if (q.segs.size() == 4) return S.files.get("parse/" + q.seg(3));
        String name = newId() + "-" + q.seg(2);
        S.files.put("parse/" + name, q.body);
        String base = "http://" + q.p.getOrDefault("host", "127.0.0.1") + "/";
        String url = System.getProperty("sayhi.server", base) + "parse/files/sayhi/" + name;
        return new JSONObject().put("name", name).put("url", url);
    }

    /** An anonymous user of the store: an id and a session token. */
    private static Object user(Req q) throws JSONException {
        String id = newId();
        JSONObject u = body(q);
        u.remove("_method");
        u.put("objectId", id).put("createdAt", now()).put("sessionToken", "r:" + newId());
        table("_User").put(id, u.toString());
        return new JSONObject().put("objectId", id).put("createdAt", u.getString("createdAt"))
                .put("sessionToken", u.getString("sessionToken"));
    }

    private static Map<String, String> table(String cls) {
        return S.parseObjects.computeIfAbsent(cls, k -> new LinkedHashMap<>());
    }

    private static Object classes(Req q) throws JSONException {
        String cls = q.seg(2);
        JSONObject b = body(q);
        String method = b.optString("_method", q.body.length == 0 ? "GET" : "POST");
        b.remove("_method");
        Map<String, String> t = table(cls);
        if (q.segs.size() == 3) {
            if (method.equals("GET")) return query(t, b);
            String id = newId(), at = now();
            b.put("objectId", id).put("createdAt", at).put("updatedAt", at);
            t.put(id, b.toString());
            if (cls.equals("Reply")) countReply(b, 1);
            return new JSONObject().put("objectId", id).put("createdAt", at);
        }
        String id = q.seg(3);
        String stored = t.get(id);
        if (stored == null) return error(101, "Object not found.");
        switch (method) {
            case "GET":
                return new JSONObject(stored);
            case "DELETE":
                t.remove(id);
                if (cls.equals("Reply")) countReply(new JSONObject(stored), -1);
                return new JSONObject();
            default: {
                // an update: the written fields replace the stored ones
                JSONObject o = new JSONObject(stored);
                for (java.util.Iterator<String> it = b.keys(); it.hasNext(); ) {
                    String k = it.next();
                    o.put(k, b.get(k));
                }
                o.put("updatedAt", now());
                t.put(id, o.toString());
                return new JSONObject().put("updatedAt", o.getString("updatedAt"));
            }
        }
    }

    /** A reply saved (by 1) or deleted (by -1) counts on the "rc" of the post it points to. */
    private static void countReply(JSONObject reply, int by) throws JSONException {
        JSONObject pointer = reply.optJSONObject("p");
        Map<String, String> posts = table("Post");
        String stored = pointer == null ? null : posts.get(pointer.optString("objectId"));
        if (stored == null) return;
        JSONObject post = new JSONObject(stored);
        post.put("rc", Math.max(0, post.optInt("rc") + by));
        posts.put(post.getString("objectId"), post.toString());
    }

    /** Objects whose fields equal the "where" values, ordered, then the page asked for. */
    private static Object query(Map<String, String> t, JSONObject b) throws JSONException {
        Object w = b.opt("where");
        JSONObject where = w instanceof JSONObject ? (JSONObject) w
                : w instanceof String ? new JSONObject((String) w) : new JSONObject();
        List<JSONObject> hits = new ArrayList<>();
        for (String s : t.values()) {
            JSONObject o = new JSONObject(s);
            boolean ok = true;
            for (java.util.Iterator<String> it = where.keys(); it.hasNext() && ok; ) {
                String k = it.next();
                ok = same(where.get(k), o.opt(k));
            }
            if (ok) hits.add(o);
        }
        String order = b.optString("order", "");
        if (order.length() > 0) {
            final boolean desc = order.startsWith("-");
            final String key = desc ? order.substring(1) : order;
            hits.sort((x, y) -> {
                int c = String.valueOf(x.opt(key)).compareTo(String.valueOf(y.opt(key)));
                return desc ? -c : c;
            });
        }
        int skip = b.optInt("skip", 0), limit = b.optInt("limit", 100);
        JSONArray out = new JSONArray();
        for (int i = skip; i < hits.size() && i < skip + limit; i++) out.put(hits.get(i));
        return new JSONObject().put("results", out);
    }

    private static boolean same(Object want, Object have) {
        if (have == null) return false;
        if (want instanceof JSONObject && have instanceof JSONObject) {
            // pointers match by id
            return ((JSONObject) want).optString("objectId").equals(((JSONObject) have).optString("objectId"));
        }
        return String.valueOf(want).equals(String.valueOf(have));
    }

    /** The named locations of the stored accounts near (lat, lng), as a place search answers. */
    private static Object places(Req q) throws JSONException {
        String[] at = q.s("location").split(",");
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        double radius = q.s("radius").isEmpty() ? 1000 : Double.parseDouble(q.s("radius"));
        List<Account> near = new ArrayList<>();
        for (Account a : S.accounts.values()) {
            if (a.hasLocation() && a.city.length() > 0 && metres(lat, lng, a.lat, a.lng) <= radius) near.add(a);
        }
        near.sort((x, y) -> Double.compare(metres(lat, lng, x.lat, x.lng), metres(lat, lng, y.lat, y.lng)));
        JSONArray results = new JSONArray();
        for (Account a : near) {
            results.put(new JSONObject().put("id", "p" + a.hi).put("name", a.address.length() > 0 ? a.address : a.city)
                    .put("geometry", new JSONObject().put("location",
                            new JSONObject().put("lat", a.lat).put("lng", a.lng))));
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** One old chat room: members with their places (percent of the stage) and the recent events. */
    static final class Room {
        final Map<String, int[]> members = new LinkedHashMap<>();
        final List<Json> events = new ArrayList<>();
        long seq;

        void event(Json e) {
            e.put("q", ++seq);
            events.add(e);
            if (events.size() > 200) events.remove(0);
        }
    }

    private static Object clip(Req q) {
        String key = "chrv/" + q.seg(1);
        if (q.body.length == 0) return S.files.get(key);
        S.files.put(key, q.body);
        return Json.of("r", 0);
    }

    private static Object room(Req q) {
        Account me = S.accounts.get(q.s("h"));
        String id = q.s("r");
        if (me == null || id.isEmpty()) return Json.of("r", 102);
        Room room = S.chatRooms.computeIfAbsent(id, k -> new Room());
        String gt = q.s("gt");
        if (!gt.equals("in") && !room.members.containsKey(me.hi)) return Json.of("r", 102);
        Json reply = Json.of("r", 0);
        switch (gt) {
            case "in": {
                int[] xy = room.members.get(me.hi);
                if (xy == null) {
                    if (room.members.size() >= ROOM_SEATS) {
                        if (q.i("p", 0) < ENTRY_POINTS) return Json.of("r", 122, "d", ENTRY_POINTS);
                        if (me.points < ENTRY_POINTS) return Json.of("r", 120);
                        me.points -= ENTRY_POINTS;
                    }
                    xy = new int[]{10 + (int) (Math.random() * 80), 10 + (int) (Math.random() * 80)};
                    room.members.put(me.hi, xy);
                    room.event(ev(id, "ne", me).with("b", me.buddy()).with("xy", list(xy)));
                }
                List<Json> users = new ArrayList<>();
                for (Map.Entry<String, int[]> m : room.members.entrySet()) {
                    Account a = S.accounts.get(m.getKey());
                    if (a != null) users.add(Json.of("b", a.buddy(), "xy", list(m.getValue())));
                }
                reply.put("u", users);
                break;
            }
            case "out":
                room.members.remove(me.hi);
                room.event(ev(id, "nl", me));
                break;
            case "t":
                room.event(ev(id, "n", me).with("c", q.s("c")));
                break;
            case "a":
                room.event(ev(id, "na", me).with("o", q.s("o")).with("a", q.s("c")).with("c", q.s("c")));
                break;
            case "p": {
                int[] xy = {Integer.parseInt(q.s("x")), Integer.parseInt(q.s("y"))};
                room.members.put(me.hi, xy);
                room.event(ev(id, "np", me).with("xy", list(xy)));
                break;
            }
            case "v":
                room.event(ev(id, "nr", me).with("vf", q.s("vf")).with("c", q.s("d")));
                break;
            case "ev":
                break;
            default:
                return Json.of("r", 101);
        }
        long since = q.s("q").isEmpty() ? 0 : Long.parseLong(q.s("q"));
        List<Json> news = new ArrayList<>();
        for (Json e : room.events) {
            if (((Number) e.get("q")).longValue() > since) news.add(e);
        }
        return reply.with("ev", news).with("q", room.seq);
    }

    private static Json ev(String room, String type, Account from) {
        return Json.of("r", room, "t", type, "f", from.hi, "b", from.buddy());
    }

    private static List<Integer> list(int[] xy) {
        List<Integer> l = new ArrayList<>();
        l.add(xy[0]);
        l.add(xy[1]);
        return l;
    }
}
