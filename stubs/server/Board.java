/*
 * Part of the back-end stand-in (see StandInServer): the message board plug-in's server (ee.ServerConfig.baseUrl,
 * path "bbs", told apart by "gt"; the session in "s").
 * ml: a board's messages ("t" the board, -1 every board) near the member: of its city ("sc" 1) or else of its
 * country (the widest place name the account has), of gender "ig" (-1 any); newest first, PAGE a page, "of" 0
 * the newest, a time those older, minus a time those newer. md: one message ("poid"), "d". cl: its comments,
 * paged the same way by "ts". np: a new message (board "t", "ttl", "ctt", picture "ph", "lc" lng,lat); a member
 * who is not VIP pays POST_POINTS (120 when short); answers "poid" and the points left "pts". ep: the author
 * edits "ttl", "ctt", "ph". cm: a comment ("ctt") on "poid" answering member "th". rp: a report of a message or
 * of its comment "coid" (kept, with "rh" the member reported and "rsn" the reason). mp: the posts of member
 * "rh" (none: the caller's own), mc: the caller's comments, both newest first and paged by "ts" (older than).
 * dp: deletes the caller's uploaded picture "ph".
 * bbsup/SESSION: a message picture (the raw JPEG), stored as HI_N and served back by name; answers "ph".
 * Codes: 44 no session, 1006 no such message, 101 not the author's, 120 not enough points, 1 a title or text
 * left empty.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import server.State.Account;

/** The board's endpoints. */
final class Board {

    private static final State S = State.I;
    /** Points a new message costs a member who is not VIP. */
    static final int POST_POINTS = 10;
    private static final int PAGE = 15;

    /** One message: its author, board, text, picture and the author's place when posting. */
    private static final class Msg {
        long id;
        Account author;
        int type;
        String title, content, pic, city, country;
        double lng, lat;
        long ts, lastReply;
        final List<Cmt> comments = new ArrayList<>();
    }

    /** One comment and whom it answers. */
    private static final class Cmt {
        long id, ts;
        Account author, to;
        String content;
    }

    private static final List<Msg> messages = new ArrayList<>();
    private static final List<Json> reports = new ArrayList<>();
    /** The uploaded pictures and who uploaded each. */
    private static final java.util.Map<String, Account> pictures = new java.util.HashMap<>();
    private static long nextId = System.currentTimeMillis() / 1000, picCounter;

    private Board() {
    }

    static Object handle(Req q) {
        boolean upload = q.seg(0).equals("bbsup");
        Account me = S.sessions.get(upload ? q.seg(1) : q.s("s"));
        if (me == null || me.deleted) return Site.err(44);
        me.lastSeen = System.currentTimeMillis();
        if (upload) {
            String name = me.hi + "_" + (++picCounter);
            S.files.put(name, q.body);
            pictures.put(name, me);
            return Site.ok().with("ph", name);
        }
        switch (q.s("gt")) {
            case "ml": return list(q, me);
            case "md": {
                Msg m = find(q);
                return m == null ? Site.err(1006) : Site.ok().with("d", json(m));
            }
            case "cl": return comments(q);
            case "np": return post(q, me);
            case "ep": return edit(q, me);
            case "cm": return comment(q, me);
            case "rp": {
                Msg m = find(q);
                if (m == null) return Site.err(1006);
                reports.add(Json.of("by", me.hi, "poid", m.id, "coid", q.s("coid"), "ctt", q.text("ctt"),
                        "rh", q.s("rh"), "rsn", q.text("rsn"), "ts", System.currentTimeMillis()));
                return Site.ok();
            }
            case "mp": return posts(q, me);
            case "mc": return myComments(q, me);
            case "dp": {
                String ph = q.s("ph");
                if (pictures.get(ph) != me) return Site.err(101);
                pictures.remove(ph);
                S.files.remove(ph);
                return Site.ok();
            }
            default: return Site.err(1);
        }
    }

    private static Msg find(Req q) {
        long id = q.l("poid", -1);
        for (Msg m : messages) {
            if (m.id == id) return m;
        }
        return null;
    }

    /** The widest place name the account has: its country, else its region, else its city. */
    private static String country(Account a) {
        return !a.info.isEmpty() ? a.info : !a.address.isEmpty() ? a.address : a.city;
    }

    /** Whether time ts falls in the page that "of" (or "ts") asks for: 0 any, a time older, minus a time newer. */
    private static boolean inPage(long ts, long of) {
        return of == 0 || (of > 0 ? ts < of : ts > -of);
    }

    private static Object list(Req q, Account me) {
        int type = q.i("t", -1);
        boolean sameCity = q.i("sc", 0) == 1;
        long of = q.l("of", 0);
        List<Object> d = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && d.size() < PAGE; i--) {
            Msg m = messages.get(i);
            if (type >= 0 && m.type != type || !Site.genderOk(q.i("ig", -1), m.author) || !inPage(m.ts, of)) continue;
            if (sameCity ? !m.city.equals(me.city) : !m.country.equals(country(me))) continue;
            d.add(json(m));
        }
        return Site.ok().with("d", d);
    }

    private static Object comments(Req q) {
        Msg m = find(q);
        if (m == null) return Site.err(1006);
        long of = q.l("ts", 0);
        List<Object> d = new ArrayList<>();
        for (int i = m.comments.size() - 1; i >= 0 && d.size() < PAGE; i--) {
            Cmt c = m.comments.get(i);
            if (!inPage(c.ts, of)) continue;
            Json j = Json.of("coid", String.valueOf(c.id), "h", c.author.hi, "n", c.author.name, "ctt", c.content,
                    "ts", c.ts, "th", c.to.hi, "tn", c.to.name);
            if (c.author.avatar != null) j.put("img", "a_" + c.author.avatar);
            d.add(j);
        }
        return Site.ok().with("d", d);
    }

    private static Object post(Req q, Account me) {
        if (q.text("ttl").trim().isEmpty() || q.text("ctt").trim().isEmpty()) return Site.err(1);
        if (!me.isVip() && !Site.spend(me, POST_POINTS)) return Site.err(120);
        double[] ll = q.lngLat("lc");
        if (ll != null) {
            me.lng = ll[0];
            me.lat = ll[1];
        }
        Msg m = new Msg();
        m.id = ++nextId;
        m.author = me;
        m.type = q.i("t", 6);
        m.title = q.text("ttl");
        m.content = q.text("ctt");
        m.pic = q.has("ph") ? q.s("ph") : null;
        m.city = me.city;
        m.country = country(me);
        m.lng = me.lng;
        m.lat = me.lat;
        m.ts = Math.max(System.currentTimeMillis(), messages.isEmpty() ? 0 : messages.get(messages.size() - 1).ts + 1);
        messages.add(m);
        return Site.ok().with("poid", String.valueOf(m.id)).with("pts", me.points);
    }

    private static Object edit(Req q, Account me) {
        Msg m = find(q);
        if (m == null) return Site.err(1006);
        if (m.author != me) return Site.err(101);
        if (q.text("ttl").trim().isEmpty() || q.text("ctt").trim().isEmpty()) return Site.err(1);
        m.title = q.text("ttl");
        m.content = q.text("ctt");
        if (q.has("ph")) m.pic = q.s("ph");
        return Site.ok();
    }

    private static Object comment(Req q, Account me) {
        Msg m = find(q);
        if (m == null) return Site.err(1006);
        if (q.text("ctt").trim().isEmpty()) return Site.err(1);
        Account to = S.accounts.get(q.s("th"));
        Cmt c = new Cmt();
        c.id = ++nextId;
        c.author = me;
        c.to = to != null ? to : m.author;
        c.content = q.text("ctt");
        c.ts = Math.max(System.currentTimeMillis(), m.comments.isEmpty() ? 0 : m.comments.get(m.comments.size() - 1).ts + 1);
        m.comments.add(c);
        m.lastReply = c.ts;
        return Site.ok().with("coid", String.valueOf(c.id));
    }

    private static Object posts(Req q, Account me) {
        Account who = q.has("rh") ? S.accounts.get(q.s("rh")) : me;
        long of = q.l("ts", 0);
        List<Object> d = new ArrayList<>();
        for (int i = messages.size() - 1; who != null && i >= 0 && d.size() < PAGE; i--) {
            Msg m = messages.get(i);
            if (m.author == who && inPage(m.ts, of)) d.add(Json.of("poid", String.valueOf(m.id), "ttl", m.title, "ts", m.ts));
        }
        return Site.ok().with("d", d);
    }

    private static Object myComments(Req q, Account me) {
        long of = q.l("ts", 0);
        List<Json> d = new ArrayList<>();
        for (Msg m : messages) {
            for (Cmt c : m.comments) {
                if (c.author == me && inPage(c.ts, of)) {
                    d.add(Json.of("poid", String.valueOf(m.id), "ttl", m.title, "ts", c.ts, "ctt", c.content));
                }
            }
        }
        d.sort((a, b) -> Long.compare((Long) b.get("ts"), (Long) a.get("ts")));
        return Site.ok().with("d", new ArrayList<Object>(d.subList(0, Math.min(PAGE, d.size()))));
    }

    /** A message as Message2.fromJson reads it. */
    private static Json json(Msg m) {
        Json j = Json.of("poid", String.valueOf(m.id), "h", m.author.hi, "n", m.author.name, "g", m.author.gender,
                "b", m.author.birthday, "ttl", m.title, "ctt", m.content, "rly", m.comments.size(), "ts", m.ts,
                "lry", m.lastReply, "lc", State.list2(m.lng, m.lat), "t", m.type);
        if (m.pic != null) j.put("ph", m.pic);
        if (m.author.avatar != null) j.put("img", "a_" + m.author.avatar);
        return j;
    }
}
