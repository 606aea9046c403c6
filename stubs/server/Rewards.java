/*
 * Part of the back-end stand-in (see StandInServer): the monthly-rank rewards that RedeemActivity and
 * RedeemHistoryActivity ask for (paths sayhi/redeem and sayhi/myredeem). The rank is the account's place
 * by points among all accounts; ranks 1 to 10 may redeem one reward a month.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.State.Account;

/** The rewards endpoints. */
final class Rewards {

    private static final State S = State.I;

    /** The rewards on offer: id, text. Ids 1-10 are points, 11-20 profile boosts, 101-500 gift cards. */
    private static final Object[][] CATALOG = {
            {1, "1000 points"}, {11, "Featured profile for a week"}, {101, "Gift card (US) 10 USD"},
    };

    /** Redemptions by account: month, reward id and time. */
    private static final Map<String, List<long[]>> REDEEMED = new LinkedHashMap<>();

    private Rewards() {
    }

    static Object handle(Req q) {
        Account me = S.sessions.get(q.s("s"));
        if (me == null) return Site.err(44);
        synchronized (REDEEMED) {
            switch (q.seg(1)) {
                case "redeem": return redeem(q, me);
                case "myredeem": return history(me);
                default: return Site.err(404);
            }
        }
    }

    private static int rank(Account me) {
        int rank = 1;
        for (Account a : S.accounts.values()) {
            if (a != me && !a.deleted && a.points > me.points) rank++;
        }
        return rank;
    }

    private static Json item(Object[] c) {
        int id = (Integer) c[0];
        return Json.of("id", id, "info", c[1], "url", id >= 101 ? StandInServer.start() + "giftcard/" + id : "");
    }

    private static long monthOf(long t) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(t);
        return cal.get(java.util.Calendar.YEAR) * 100L + cal.get(java.util.Calendar.MONTH);
    }

    private static Object redeem(Req q, Account me) {
        long now = System.currentTimeMillis();
        List<long[]> mine = REDEEMED.computeIfAbsent(me.hi, k -> new ArrayList<>());
        for (long[] r : mine) {
            if (r[0] == monthOf(now)) {
                // already redeemed this month: the reward taken
                for (Object[] c : CATALOG) if ((Integer) c[0] == r[1]) return Site.ok().withAll(item(c));
            }
        }
        int rank = rank(me);
        String id = q.s("id");
        if (id != null && id.length() > 0) {
            if (rank > 10) return Site.err(161);
            for (Object[] c : CATALOG) {
                if (String.valueOf(c[0]).equals(id)) {
                    mine.add(new long[]{monthOf(now), (Integer) c[0], now});
                    return Site.ok().withAll(item(c));
                }
            }
            return Site.err(1400);
        }
        List<Object> all = new ArrayList<>();
        for (Object[] c : CATALOG) all.add(item(c));
        if (rank <= 10) {
            return Site.err(162).with("j", now).with("l", rank).with("d", all);
        }
        // not qualified: what ranks 1, 2-10 and 2-100 could have redeemed
        List<Object> groups = new ArrayList<>();
        groups.add(Json.of("n", 1, "d", all));
        groups.add(Json.of("n", 10, "d", all.subList(1, all.size())));
        return Site.err(161).with("d", groups);
    }

    private static Object history(Account me) {
        List<Object> d = new ArrayList<>();
        for (long[] r : REDEEMED.getOrDefault(me.hi, new ArrayList<>())) {
            for (Object[] c : CATALOG) {
                if ((Integer) c[0] == r[1]) d.add(item(c).with("d", r[0]).with("ts", r[2]));
            }
        }
        return Site.ok().with("d", d);
    }
}
