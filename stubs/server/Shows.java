/*
 * Part of the back-end stand-in (see StandInServer): the shows' crystals exchange, all "sop" with gt =
 * gexi (what crystals redeem), rexi (redeem item "i" to e-mail "e": crystals are the account's points, as
 * gmbp reports them; 120 when too few; the order waits to be handled, "st" 2) and gexh (my orders, newest
 * first, paged by "of"); and the tips: tpp (tip show "k" with "p" points: 120 when too few, 232 when the show
 * is gone; the points go to the author's points and earned crystals, "pts" is the tipper's balance) and gtl
 * (the tippers of show "k", each with their total, most first, paged by "of"); the contests: gctl (the running
 * ones) and gcte (the entries of contest "c": every show uploaded while it runs, newest first, paged by "of").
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
            default: return null;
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
