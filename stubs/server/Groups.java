/*
 * Part of the back-end stand-in (see StandInServer): the "group" endpoint, its actions told apart by "gt" —
 * create, edit, info, my groups, nearby groups, join requests and their handling, members added and kicked,
 * leaving, closing with the password, reports, news, group messages and unread counts. Members learn of
 * changes through "egm" events on their next events fetch.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import server.State.Account;
import server.State.Group;

/** The group actions. */
final class Groups {

    private static final State S = State.I;
    /** Groups one account may own; one more answers 1404. */
    private static final int MAX_OWNED = 5;
    /** Longest text a group takes; longer answers 1013. */
    private static final int MAX_TEXT = 2000;
    /** News posts per account and day; one more answers 1414. */
    private static final int MAX_NEWS = 10;

    private Groups() {
    }

    static Object handle(Req q) {
        Account me = S.sessions.get(q.s("s"));
        if (me == null || me.deleted) return Site.err(44);
        me.lastSeen = System.currentTimeMillis();
        String gt = q.s("gt");
        switch (gt) {
            case "c_g": return create(q, me);
            case "gmgl": {
                List<Json> l = new ArrayList<>();
                for (Group g : S.groups.values()) {
                    if (!g.closed && g.members.contains(me.hi)) l.add(g.basic());
                }
                return Site.ok().with("d", l);
            }
            case "fgn": return nearby(q, me);
            case "gnp": return Outside.places(q);
            case "gcm": return unread(q, me);
            default:
        }
        if (gt.equals("ggn") && q.has("nid")) {
            Group g = S.groups.get(q.s("nid"));
            return g == null ? Site.err(102) : Site.ok().with("d", g.name).with("n", g.name);
        }
        Group g = S.groups.get(q.s("gid"));
        if (g == null || g.closed) return Site.err(102);
        boolean admin = g.admins.contains(me.hi), member = g.members.contains(me.hi);
        switch (gt) {
            case "ggbi": return profile(g);
            case "ggn": return news(q, g);
            case "gtm": return messages(q, g, member);
            case "e_g": return admin ? edit(q, me, g) : Site.err(1400);
            case "gsm": {
                if (!member) return Site.err(101);
                String text = q.text("d");
                if (text.length() > MAX_TEXT) return Site.err(1013);
                return Site.ok().with("ts", post(g, me, Json.of("gt", 4, "d", text, "gmt", q.i("gmt", 0))));
            }
            case "jgr": {
                if (member) return Site.ok();
                if (!g.pending.contains(me.hi)) g.pending.add(me.hi);
                for (String a : g.admins) {
                    event(a, Json.of("gt", 0, "h", me.hi, "gid", g.id, "rea", q.text("rea")));
                }
                return Site.ok();
            }
            case "hgr": {
                // an admin answers a join request: "h" names the applicant, "r" 1 accepts
                if (!admin) return Site.err(1400);
                String who = q.s("h");
                if (!g.pending.remove(who)) return Site.err(102);
                if (q.i("r", 0) == 1) join(g, who);
                return Site.ok();
            }
            case "gma": {
                // an admin adds a member (or accepts one); a group with a password asks for it
                if (!admin) return Site.err(1400);
                if (g.password != null && !g.password.equals(q.text("pwd"))) return Site.err(119);
                String who = q.s("h");
                if (!S.accounts.containsKey(who)) return Site.err(102);
                g.pending.remove(who);
                if (!g.members.contains(who)) join(g, who);
                return Site.ok();
            }
            case "ga": {
                // a member's action on the news "nid" (its newest post of that id): 0 joins its event,
                // 1 quits it, 2 tells the other members
                List<Json> posts = S.newsOf(g);
                for (int i = posts.size() - 1; i >= 0; i--) {
                    if (!q.s("nid").equals(posts.get(i).get("_id"))) continue;
                    if (!member) return Site.err(101);
                    @SuppressWarnings("unchecked")
                    List<String> going = (List<String>) posts.get(i).get("mem");
                    if (q.i("k", 0) == 0 && !going.contains(me.hi)) going.add(me.hi);
                    if (q.i("k", 0) == 1) going.remove(me.hi);
                    if (q.i("k", 0) == 2) {
                        for (String m : g.members) if (!m.equals(me.hi)) event(m, Json.of("d", g.id));
                    }
                    return Site.ok();
                }
                // an admin action on member "nid": 1 makes an admin, 0 takes it back
                if (!admin) return Site.err(1400);
                String who = q.s("nid");
                if (!g.members.contains(who)) return Site.err(102);
                if (q.i("k", 0) == 1) {
                    if (!g.admins.contains(who)) g.admins.add(who);
                    event(who, Json.of("gt", 17, "gid", g.id, "h", who));
                    record(g, Json.of("gt", 17, "h", who, "d", who));
                } else if (!who.equals(g.owner)) {
                    g.admins.remove(who);
                }
                return Site.ok();
            }
            case "kfg": {
                String who = q.s("h");
                if (!admin || who.equals(g.owner)) return Site.err(1400);
                if (!g.members.remove(who)) return Site.err(102);
                g.admins.remove(who);
                event(who, Json.of("gt", 12, "gid", g.id, "d", who));
                record(g, Json.of("gt", 12, "h", who, "d", who));
                return Site.ok();
            }
            case "lg": {
                if (!g.members.remove(me.hi)) return Site.err(102);
                g.admins.remove(me.hi);
                record(g, Json.of("gt", 13, "h", me.hi));
                if (g.members.isEmpty()) {
                    g.closed = true;
                } else if (g.admins.isEmpty()) {
                    g.admins.add(g.members.get(0));
                }
                for (String m : g.members) event(m, Json.of("gt", 13, "gid", g.id, "h", me.hi));
                return Site.ok();
            }
            case "cg": {
                // closing needs the owner's own password (MD5, as the client sends it)
                if (!me.hi.equals(g.owner)) return Site.err(1400);
                String pwd = q.text("pwd");
                if (!pwd.equals(me.pwdMd5) && !Site.md5(pwd).equals(me.pwdMd5)) return Site.err(1009);
                g.closed = true;
                for (String m : g.members) {
                    if (!m.equals(me.hi)) event(m, Json.of("gt", 3, "gid", g.id, "d", g.id));
                }
                return Site.ok();
            }
            case "rg":
                g.reports.add(Json.of("h", me.hi, "rea", q.text("rea"), "ts", System.currentTimeMillis()));
                return Site.ok();
            case "gn": return postNews(q, me, g, member);
            default:
                return Site.err(1);
        }
    }

    private static Object create(Req q, Account me) {
        int owned = 0;
        for (Group x : S.groups.values()) {
            if (!x.closed && x.owner.equals(me.hi)) owned++;
        }
        if (owned >= MAX_OWNED) return Site.err(1404);
        String name = q.text("n"), des = q.text("des");
        if (name.length() == 0) return Site.err(1);
        if (name.length() > MAX_TEXT || des.length() > MAX_TEXT) return Site.err(1013);
        Group g = S.newGroup(me);
        g.name = name;
        g.description = des;
        g.image = g.photoKey = q.text("img");
        double[] ll = q.lngLat("lc");
        if (ll != null) {
            g.lng = ll[0];
            g.lat = ll[1];
        }
        g.locInfo = q.text("li");
        g.locName = q.text("ln");
        g.city = me.city;
        event(me.hi, Json.of("gt", 8, "gid", g.id, "d", g.name));
        return Site.ok().with("d", g.id).with("gid", g.id);
    }

    private static Object edit(Req q, Account me, Group g) {
        if (q.text("n").length() > MAX_TEXT || q.text("des").length() > MAX_TEXT) return Site.err(1013);
        if (q.has("n")) g.name = q.text("n");
        if (q.has("des")) g.description = q.text("des");
        if (q.has("img")) g.image = g.photoKey = q.text("img");
        double[] ll = q.lngLat("lc");
        if (ll != null) {
            g.lng = ll[0];
            g.lat = ll[1];
            g.locInfo = q.text("li");
            g.locName = q.text("ln");
        }
        if (q.p.containsKey("plk")) {
            g.packages.clear();
            for (String p : q.s("plk").split(",")) {
                if (p.length() > 0) g.packages.add(p);
            }
        }
        if (q.has("k")) g.password = q.text("k");
        g.active = System.currentTimeMillis();
        for (String m : g.members) event(m, Json.of("gt", 9, "gid", g.id, "d", g.id));
        return Site.ok();
    }

    /** GroupProfileRequest (ggbi): the basic fields under "d", members, admins, pending, photos and the owner. */
    private static Object profile(Group g) {
        Account owner = S.accounts.get(g.owner);
        return Site.ok().with("d", g.basic()).with("mem", new ArrayList<>(g.members))
                .with("adm", new ArrayList<>(g.admins)).with("plk", new ArrayList<>(g.pending))
                .with("img", new ArrayList<>(g.images))
                .with("go", owner != null ? owner.buddy() : Json.of("h", g.owner, "n", "", "g", 0));
    }

    private static Object nearby(Req q, Account me) {
        double[] ll = q.lngLat("lc");
        double dmax = q.d("dmax", 0.45);
        String c = q.text("c");
        List<Group> l = new ArrayList<>();
        for (Group g : S.groups.values()) {
            if (g.closed) continue;
            if (ll != null ? Math.hypot(g.lng - ll[0], g.lat - ll[1]) > dmax : !g.city.equals(c)) continue;
            l.add(g);
        }
        if (ll != null) l.sort(Comparator.comparingDouble(g -> Math.hypot(g.lng - ll[0], g.lat - ll[1])));
        List<Json> out = new ArrayList<>();
        for (Group g : Site.page(l, q.i("of", 0))) out.add(g.basic());
        return Site.ok().with("d", out).with("k", q.i("of", 0) + out.size());
    }

    /** GroupCheckRequest (gcm): per group, the messages after the time stamp given for it. */
    private static Object unread(Req q, Account me) {
        String[] ids = q.s("gid").split(","), ts = q.s("ts").split(",");
        List<Integer> d = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Group g = S.groups.get(ids[i]);
            long since = 0;
            try {
                since = Long.parseLong(ts[i].trim());
            } catch (Exception ignore) {
            }
            int n = 0;
            if (g != null) {
                for (Json m : g.messages) {
                    if ((Long) m.get("ts") > since && !me.hi.equals(m.get("h"))) n++;
                }
            }
            d.add(n);
        }
        return Site.ok().with("d", d);
    }

    /** GroupEventsRequest (gtm): up to 30 messages after "f" (and before "t" when given), newest first. */
    private static Object messages(Req q, Group g, boolean member) {
        if (!member) return Site.err(101);
        long from = q.l("f", 0), to = q.l("t", -1);
        List<Json> out = new ArrayList<>();
        for (int i = g.messages.size() - 1; i >= 0 && out.size() < 30; i--) {
            Json m = g.messages.get(i);
            long ts = (Long) m.get("ts");
            if (ts <= from || to > 0 && ts >= to) continue;
            out.add(m);
        }
        return Site.ok().with("d", out);
    }

    private static Object postNews(Req q, Account me, Group g, boolean member) {
        if (!member) return Site.err(101);
        String des = q.has("des") ? q.text("des") : q.text("nid");
        if (des.length() > MAX_TEXT) return Site.err(1013);
        int today = 0;
        long day = Site.today();
        for (Json n : S.newsOf(g)) {
            if (me.hi.equals(n.get("h")) && (Long) n.get("ts") / 86400000L == day) {
                today++;
            }
        }
        if (today >= MAX_NEWS) return Site.err(1414);
        long now = System.currentTimeMillis();
        // "mem": who goes to the event, the poster first
        Json news = Json.of("_id", g.id, "des", des, "sts", q.l("ts", now), "ts", now, "h", me.hi,
                "mem", new ArrayList<>(Collections.singletonList(me.hi)));
        double[] ll = q.lngLat("lc");
        if (ll != null) {
            news.put("lc", State.list2(ll[0], ll[1]));
            news.put("ln", q.text("ln"));
        }
        g.news = des;
        g.newsTime = now;
        S.newsOf(g).add(news);
        return Site.ok().with("ts", now);
    }

    /** GroupTimestampRequest (ggn): the group's news, newest first, older than "ts" when it is given. */
    private static Object news(Req q, Group g) {
        long before = q.l("ts", 0);
        List<Json> all = S.newsOf(g), out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < 20; i--) {
            Json n = all.get(i);
            if (before > 0 && (Long) n.get("ts") >= before) continue;
            out.add(n);
        }
        return Site.ok().with("d", out);
    }

    /** A member's message: kept in the group's history; the other members are told to pull. */
    static long post(Group g, Account me, Json m) {
        long now = System.currentTimeMillis();
        m.put("gid", g.id);
        m.put("h", me.hi);
        m.put("ts", now);
        g.messages.add(m);
        g.active = now;
        for (String h : g.members) {
            if (!h.equals(me.hi)) event(h, Json.of("d", g.id));
        }
        return now;
    }

    /** A membership change kept in the history (replayed by the group message pull). */
    private static void record(Group g, Json m) {
        m.put("gid", g.id);
        m.put("ts", System.currentTimeMillis());
        g.messages.add(m);
    }

    private static void join(Group g, String who) {
        g.members.add(who);
        event(who, Json.of("gt", 1, "gid", g.id, "h", who));
        // history type 1 from the new member is what the app reads as "joined the group" (15 and 16 are news)
        record(g, Json.of("gt", 1, "h", who));
        for (String m : g.members) {
            if (!m.equals(who)) event(m, Json.of("d", g.id));
        }
    }

    /** An "egm" event for one member. */
    private static void event(String hi, Json ev) {
        Account a = S.accounts.get(hi);
        if (a == null) return;
        Json e = Json.of("e", "egm");
        e.putAll(ev);
        a.event(e);
    }
}
