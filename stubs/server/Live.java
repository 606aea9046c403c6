/*
 * Part of the back-end stand-in (see StandInServer): the match queue of the flip-to-match screens
 * (live.alohanow.MatchFlipActivity and live.aha.n.MatchFlipActivityApp, through GameState and ReportUtils).
 * Paths aloha/ACTION with "s" the session:
 * join: the caller wants a partner; when someone else waits (and neither blocked the other) both are paired on a
 * new channel: the answer's "c" is the channel, "ht" 1 for the one that waited (the host, it learns of the pair on
 * its next poll), "d" the partner (a buddy item) and "pt" the partner's points; else the caller waits (no "c").
 * poll: the pairing made for a waiting caller, as join answers it, or none yet. leave: the caller stops waiting.
 * report: "c" the channel, "t" seconds of video, "sk" 1 when skipped; kept, and "p" the caller's points.
 * brainbattle/rank (no session needed): "d" the RANKED best players, by level then score: "h", "n", "img",
 * "v" the level counted from 0 and "st" the stars (the score).
 * brainbattle/join, poll, leave: the brain battle's own queue (live.brainbattle.FlipSession), answered as the
 * aloha queue's. brainbattle/result: a round the caller finished on "c" ("r" its number, "l" the partner's and
 * "rt" the caller's time in ms): the time nearer to TARGET_MS wins a star, the farther loses half a heart (of
 * HEARTS); the answer's "hp" and "st" are the caller's hearts and battle stars now.
 */
package server;

import server.State.Account;

/** The match queue's endpoints. */
final class Live {

    private static final State S = State.I;
    private static int nextChannel = 1;
    static final int RANKED = 50;
    static final int TARGET_MS = 10000;
    static final double HEARTS = 5;
    private static final java.util.List<String> BATTLE_QUEUE = new java.util.ArrayList<>();
    private static final java.util.Map<String, Json> BATTLE_PAIRS = new java.util.HashMap<>();
    private static final java.util.Map<String, Double> HP = new java.util.HashMap<>();
    private static final java.util.Map<String, Integer> STARS = new java.util.HashMap<>();

    private Live() {
    }

    /** The answer to a match path, or null when the path is not one of them. */
    static Object handle(Req q) {
        if (q.segs.size() == 2 && "brainbattle".equals(q.seg(0)) && "rank".equals(q.seg(1))) return rank();
        final boolean battle = "brainbattle".equals(q.seg(0));
        if (q.segs.size() != 2 || !battle && !"aloha".equals(q.seg(0))) return null;
        Account me = S.sessions.get(q.s("s"));
        if (me == null || me.deleted) return Site.err(44);
        me.lastSeen = System.currentTimeMillis();
        final java.util.List<String> queue = battle ? BATTLE_QUEUE : S.alohaQueue;
        final java.util.Map<String, Json> pairs = battle ? BATTLE_PAIRS : S.alohaPairs;
        switch (q.seg(1)) {
            case "join": return join(me, queue, pairs, battle ? "battle" : "aloha");
            case "poll": {
                Json m = pairs.remove(me.hi);
                return m == null ? Site.ok() : Site.ok().withAll(m);
            }
            case "leave":
                queue.remove(me.hi);
                pairs.remove(me.hi);
                return Site.ok();
            case "result":
                if (!battle) return Site.err(102);
                return result(me, q.i("l", -1), q.i("rt", -1));
            case "report":
                if (battle) return Site.err(102);
                S.alohaReports.add(Json.of("h", me.hi, "c", q.s("c"), "t", q.i("t", 0), "sk", q.i("sk", 0)));
                return Site.ok().with("p", me.points);
            default: return Site.err(102);
        }
    }

    private static Object join(Account me, java.util.List<String> queue, java.util.Map<String, Json> pairs,
                               String prefix) {
        queue.remove(me.hi);
        pairs.remove(me.hi);
        for (String hi : queue) {
            Account other = S.accounts.get(hi);
            if (other == null || other.deleted || me.blocked.contains(hi) || other.blocked.contains(me.hi)) continue;
            queue.remove(hi);
            String channel = prefix + (nextChannel++);
            pairs.put(hi, pair(channel, 1, me));
            return Site.ok().withAll(pair(channel, 0, other));
        }
        queue.add(me.hi);
        return Site.ok();
    }

    private static Object rank() {
        java.util.List<Account> all = new java.util.ArrayList<>();
        for (Account a : S.accounts.values()) {
            if (!a.deleted) all.add(a);
        }
        all.sort((x, y) -> x.level != y.level ? y.level - x.level : Long.compare(y.score, x.score));
        java.util.List<Json> d = new java.util.ArrayList<>();
        for (Account a : all.subList(0, Math.min(RANKED, all.size()))) {
            Json j = Json.of("h", a.hi, "n", a.name, "v", Math.max(0, a.level - 1), "st", a.score);
            if (a.avatar != null) j.put("img", a.avatar);
            d.add(j);
        }
        return Site.ok().with("d", d);
    }

    private static Json pair(String channel, int host, Account partner) {
        return Json.of("c", channel, "ht", host, "d", partner.buddy(), "pt", partner.points);
    }

    /** A finished round of the caller's brain battle: its hearts and stars move, and are answered. */
    private static Object result(Account me, int partnerMs, int myMs) {
        if (partnerMs < 0 || myMs < 0) return Site.err(102);
        double hp = HP.getOrDefault(me.hi, HEARTS);
        int stars = STARS.getOrDefault(me.hi, 0);
        int nearer = Integer.compare(Math.abs(partnerMs - TARGET_MS), Math.abs(myMs - TARGET_MS));
        if (nearer > 0) {
            stars++;
        } else if (nearer < 0) {
            hp = Math.max(0, hp - 0.5);
        }
        HP.put(me.hi, hp);
        STARS.put(me.hi, stars);
        return Site.ok().with("hp", hp).with("st", stars);
    }
}
