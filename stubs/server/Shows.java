/*
 * Part of the back-end stand-in (see StandInServer): the shows' crystals exchange, all "sop" with gt =
 * gexi (what crystals redeem), rexi (redeem item "i" to e-mail "e": crystals are the account's points, as
 * gmbp reports them; 120 when too few; the order waits to be handled, "st" 2) and gexh (my orders, newest
 * first, paged by "of"); and the tips: tpp (tip show "k" with "p" points: 120 when too few, 232 when the show
 * is gone; the points go to the author's points and earned crystals, "pts" is the tipper's balance) and gtl
 * (the tippers of show "k", each with their total, most first, paged by "of"); the contests: gctl (the running
 * ones) and gcte (the entries of contest "c": every show uploaded while it runs, newest first, paged by "of");
 * the show's page: gcl (the comments of show "k", newest first, older than "ts" when given, paged), pcm (comment
 * "d" on show "k", replying to comment "t"; the show's author comments with "h" empty; 203 while comments are
 * off), gcbi (comment "d"), lkcm (like comment "d", once per account), rpa (report show "k" for reason "rs"),
 * scm (the owner turns comments "on" 1/0), esh (like "lk" 1 / unlike 0 show "k"), and sac (action "a" on show
 * "k": 1 may I watch it all — the owner, a free show or one I unlocked: "d" the video path, else 203; 2 the
 * owner deletes it; 3 the owner sets its price "v"; 4 the day "k"'s free unlocks left (one a day); 5 liked
 * "lk", for the owner the tips' crystals "cr" and notifications "nt"; 6 unlock it with the day "v"'s free
 * unlock or by paying its price to the author, 120 when too few points).
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.State.Account;

/** The show endpoints that Site does not answer itself. */
final class Shows {

    /** What crystals redeem: id, title, cost, countries the item is valid in. */
    private static final Object[][] ITEMS = {
            {"1", "Gift card 10 USD", 100, "US"}, {"2", "Gift card 10 EUR", 100, "DE,FR,IT,ES"},
            {"3", "Mobile top-up", 30, ""},
    };

    /** The contests: id, title, description; each runs from the stand-in's start. */
    private static final Object[][] CONTESTS = {
            {"1", "Dance of the month", "Show your best dance; the most liked shows win crystals."},
    };
    private static final long CONTESTS_START = System.currentTimeMillis();

    /** Orders by account, newest first. */
    private static final Map<String, List<Json>> ORDERS = new java.util.concurrent.ConcurrentHashMap<>();
    private static long nextOrder = 1;
    /** Tippers by show key: "h", "n", total "p", most first. */
    private static final Map<String, List<Json>> TIPS = new java.util.concurrent.ConcurrentHashMap<>();

    private Shows() {
    }

    /** The reply, or null when the path is not one of these. */
    static Object handle(Req q, Account me) {
        switch (q.s("gt")) {
            case "gexi": {
                List<Json> l = new ArrayList<>();
                for (Object[] i : ITEMS) l.add(item(i));
                return Site.ok().with("d", l);
            }
            case "rexi": return redeem(q, me);
            case "gexh": {
                List<Json> mine = ORDERS.getOrDefault(me.hi, new ArrayList<>());
                return Site.ok().with("d", new ArrayList<>(Site.page(mine, q.i("of", 0))));
            }
            case "tpp": return tip(q, me);
            case "gtl": {
                List<Json> tips = TIPS.getOrDefault(q.s("k"), new ArrayList<>());
                return Site.ok().with("d", new ArrayList<>(Site.page(tips, q.i("of", 0))));
            }
            case "gctl": {
                List<Json> l = new ArrayList<>();
                for (Object[] c : CONTESTS) l.add(Json.of("_id", c[0], "t", c[1], "des", c[2], "bn", ""));
                return Site.ok().with("d", l);
            }
            case "gcte": return entries(q);
            case "gcl": case "pcm": case "gcbi": case "lkcm": case "rpa": case "scm": case "esh": case "sac":
                return page(q, me);
            default: return null;
        }
    }

    /** The path after a show's key naming its whole video (the key alone is the preview). */
    static final String FULL = "_full";
    private static final int DAILY_UNLOCKS = 1;
    /** Comments by show key, newest first. */
    private static final Map<String, List<Json>> COMMENTS = new java.util.concurrent.ConcurrentHashMap<>();
    /** Who liked each show / comment; who unlocked each show; free unlocks used by account + day. */
    private static final Map<String, java.util.Set<String>> LIKES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<String, java.util.Set<String>> UNLOCKED = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<String, Integer> DAILY_USED = new java.util.concurrent.ConcurrentHashMap<>();
    /** Reports: show key and reason. */
    static final List<Json> REPORTS = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static long nextComment = 1;

    private static java.util.Set<String> set(Map<String, java.util.Set<String>> m, String k) {
        return m.computeIfAbsent(k, x -> java.util.concurrent.ConcurrentHashMap.newKeySet());
    }

    private static Json comment(String id) {
        for (List<Json> l : COMMENTS.values()) for (Json c : l) if (c.get("_id").equals(id)) return c;
        return null;
    }

    /** The show page's actions (see the top). */
    private static synchronized Object page(Req q, Account me) {
        final String gt = q.s("gt");
        if (gt.equals("gcbi") || gt.equals("lkcm")) {
            Json c = comment(q.s("d"));
            if (c == null) return Site.err(102);
            if (gt.equals("gcbi")) return Site.ok().with("d", java.util.Collections.singletonList(c));
            if (set(LIKES, "c" + c.get("_id")).add(me.hi)) c.put("lc", ((Number) c.get("lc")).intValue() + 1);
            return Site.ok();
        }
        if (gt.equals("sac") && q.i("a", 0) == 4) {
            return Site.ok().with("d", DAILY_UNLOCKS - DAILY_USED.getOrDefault(me.hi + "/" + q.s("k"), 0));
        }
        Json show = show(q.s("k"));
        if (show == null) return Site.err(232);
        final String key = q.s("k");
        final boolean mine = me.hi.equals(show.get("h"));
        final int price = show.containsKey("p") ? ((Number) show.get("p")).intValue() : 0;
        switch (gt) {
            case "gcl": {
                List<Json> l = new ArrayList<>();
                long before = q.l("ts", 0);
                for (Json c : COMMENTS.getOrDefault(key, new ArrayList<>())) {
                    if (before == 0 || ((Number) c.get("ts")).longValue() < before) l.add(c);
                }
                return Site.ok().with("d", new ArrayList<>(l.subList(0, Math.min(20, l.size()))));
            }
            case "pcm": {
                if (Integer.valueOf(0).equals(show.get("ce"))) return Site.err(203);
                long ts = System.currentTimeMillis();
                Json c = Json.of("_id", String.valueOf(nextComment++), "d", q.text("d"), "h", mine ? "" : me.hi, "lc", 0,
                        "ts", ts, "av", me.avatar == null ? "" : me.avatar);
                if (q.has("t")) c.put("y", q.s("t"));
                COMMENTS.computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(0, c);
                return Site.ok().with("d", c.get("_id")).with("ts", ts);
            }
            case "rpa":
                REPORTS.add(Json.of("k", key, "rs", q.i("rs", 0), "h", me.hi));
                return Site.ok();
            case "scm":
                if (!mine) return Site.err(102);
                show.put("ce", q.i("on", 1));
                return Site.ok();
            case "esh": {
                java.util.Set<String> likes = set(LIKES, key);
                if (q.i("lk", 0) == 1) likes.add(me.hi); else likes.remove(me.hi);
                show.put("lc", likes.size());
                return Site.ok();
            }
            default:
                break;
        }
        switch (q.i("a", 0)) {
            case 1:
                if (mine || price == 0 || set(UNLOCKED, key).contains(me.hi)) return Site.ok().with("d", FULL);
                return Site.err(203);
            case 2:
                if (!mine) return Site.err(102);
                for (List<Json> shows : Site.SHOWS.values()) shows.remove(show);
                COMMENTS.remove(key);
                return Site.ok();
            case 3:
                if (!mine) return Site.err(102);
                show.put("p", q.i("v", 0));
                return Site.ok();
            case 5: {
                Json info = Json.of("lk", set(LIKES, key).contains(me.hi) ? 1 : 0);
                if (mine) {
                    int crystals = 0;
                    for (Json t : TIPS.getOrDefault(key, new ArrayList<>())) crystals += ((Number) t.get("p")).intValue();
                    info.put("cr", crystals);
                    info.put("nt", 1);
                }
                return Site.ok().withAll(info);
            }
            case 6: {
                if (q.has("v")) {
                    String day = me.hi + "/" + q.s("v");
                    if (DAILY_USED.getOrDefault(day, 0) >= DAILY_UNLOCKS) return Site.err(120);
                    DAILY_USED.merge(day, 1, Integer::sum);
                } else if (!mine && !set(UNLOCKED, key).contains(me.hi)) {
                    if (me.points < price) return Site.err(120);
                    me.points -= price;
                    Account author = State.I.accounts.get(show.get("h"));
                    if (author != null) author.points += price;
                }
                set(UNLOCKED, key).add(me.hi);
                return Site.ok().with("d", FULL);
            }
            default:
                return Site.err(102);
        }
    }

    private static Json item(Object[] i) {
        return Json.of("id", i[0], "t", i[1], "c", i[2], "fl", i[3], "img", StandInServer.start() + "exchange/" + i[0] + ".png");
    }

    private static synchronized Object redeem(Req q, Account me) {
        for (Object[] i : ITEMS) {
            if (!i[0].equals(q.s("i"))) continue;
            int cost = (Integer) i[2];
            if (me.points < cost) return Site.err(120);
            if (q.text("e").isEmpty()) return Site.err(195);
            me.points -= cost;
            Json order = Json.of("_id", String.valueOf(nextOrder++), "t", i[1], "img", item(i).get("img"),
                    "e", q.text("e"), "ts", System.currentTimeMillis(), "st", 2, "c", cost);
            ORDERS.computeIfAbsent(me.hi, h -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(0, order);
            return Site.ok().with("st", 2).with("d", me.points).with("k", me.score);
        }
        return Site.err(102);
    }

    private static Json show(String key) {
        for (List<Json> shows : Site.SHOWS.values()) {
            for (Json show : shows) if (show.get("k").equals(key)) return show;
        }
        return null;
    }

    private static synchronized Object tip(Req q, Account me) {
        int p = q.i("p", 0);
        Json show = show(q.s("k"));
        if (show == null) return Site.err(232);
        if (p <= 0 || me.points < p) return Site.err(120);
        Account author = State.I.accounts.get(show.get("h"));
        me.points -= p;
        if (author != null) {
            author.points += p;
            author.score += p;
        }
        show.put("tc", ((Number) show.get("tc")).intValue() + 1);
        List<Json> tips = TIPS.computeIfAbsent(q.s("k"), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        Json mine = null;
        for (Json t : tips) if (t.get("h").equals(me.hi)) mine = t;
        if (mine == null) tips.add(mine = Json.of("h", me.hi, "n", me.name, "p", 0));
        mine.put("p", ((Number) mine.get("p")).intValue() + p);
        tips.sort((a, b) -> ((Number) b.get("p")).intValue() - ((Number) a.get("p")).intValue());
        return Site.ok().with("pts", me.points);
    }

    private static Object entries(Req q) {
        boolean known = false;
        for (Object[] c : CONTESTS) known |= c[0].equals(q.s("c"));
        if (!known) return Site.err(102);
        List<Json> l = new ArrayList<>();
        for (List<Json> shows : Site.SHOWS.values()) {
            for (Json show : shows) {
                if (((Number) show.get("ts")).longValue() >= CONTESTS_START) l.add(show);
            }
        }
        l.sort((a, b) -> Long.compare(((Number) b.get("ts")).longValue(), ((Number) a.get("ts")).longValue()));
        return Site.ok().with("d", new ArrayList<>(Site.page(l, q.i("of", 0))));
    }
}
