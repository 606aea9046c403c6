/*
 * Part of the back-end stand-in (see StandInServer): the drift bottles (com.rallemex.BottleActivity).
 * bottle: the bottle's picture; bottle/sea: the sea behind the screen (plain colour PNGs).
 * With a session ("s"): bottle/throw ("t" the text; "d" the new bottle, 1 when the text is empty),
 * bottle/pick ("g": 0 men's, 1 women's, 2 either's bottles; "d" the oldest bottle in the sea that is not the
 * caller's, not thrown back by it nor blocked either way, "u" its thrower; 102 when there is none),
 * bottle/reply ("k", "t": an answer by the thrower or the picker; "d" the bottle, "u" the other side),
 * bottle/back ("k": the picker throws it back into the sea), bottle/report ("k", "why": it leaves the sea and
 * the chats), bottle/list ("type" 1: the bottles the caller picked up and its own that were answered, 2: its
 * own; "c" only those changed before that time, -1 the newest; PAGE of them newest first in "d", the
 * profiles on their other sides in "u" with "ut" the time each was last current).
 * A bottle: "k", "h" thrower, "p" picker, "t" text, "st" 1 in the sea, 2 picked up, 3 answered, "ts" last
 * change, "m" the answers ("f" from, "t", "ts").
 */
package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.State.Account;

/** The drift bottles' endpoints and the bottles at sea. */
final class Bottles {

    private static final State S = State.I;
    static final int PAGE = 20;
    private static final Map<String, Bottle> BOTTLES = new LinkedHashMap<>();
    private static long nextKey = 1;
    private static long lastTime;

    private Bottles() {
    }

    private static final class Bottle {
        final String key, thrower, text;
        final int gender;
        String picker;
        int state = 1;
        long time;
        boolean reported;
        final Set<String> passed = new HashSet<>();
        final List<Json> answers = new ArrayList<>();

        Bottle(String key, String thrower, int gender, String text, long time) {
            this.key = key;
            this.thrower = thrower;
            this.gender = gender;
            this.text = text;
            this.time = time;
        }

        Json json() {
            Json j = Json.of("k", key, "h", thrower, "t", text, "st", state, "ts", time, "m", new ArrayList<>(answers));
            if (picker != null) j.put("p", picker);
            return j;
        }

        String other(String me) {
            return me.equals(thrower) ? picker : thrower;
        }
    }

    /** The answer to a bottle path, or null when the path is not one of them. */
    static Object handle(Req q) {
        try {
            if (q.segs.size() == 1) return PlugIns.png(64, 64, 0x2E8B57);
            if (q.segs.size() == 2 && "sea".equals(q.seg(1))) return PlugIns.png(64, 64, 0x1E90FF);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (q.segs.size() != 2) return null;
        Account me = S.sessions.get(q.s("s"));
        if (me == null || me.deleted) return Site.err(44);
        synchronized (S) {
            switch (q.seg(1)) {
                case "throw": return throwBottle(q, me);
                case "pick": return pick(q, me);
                case "reply": return reply(q, me);
                case "back": return back(q, me);
                case "report": return report(q, me);
                case "list": return list(q, me);
                default: return Site.err(1);
            }
        }
    }

    /** A time after every earlier one, so that bottles changed together still page apart. */
    private static long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private static Object throwBottle(Req q, Account me) {
        String text = q.text("t").trim();
        if (text.isEmpty()) return Site.err(1);
        Bottle b = new Bottle("b" + nextKey++, me.hi, me.gender, text, now());
        BOTTLES.put(b.key, b);
        return Site.ok().with("d", b.json());
    }

    private static Object pick(Req q, Account me) {
        int g = q.i("g", 2);
        for (Bottle b : BOTTLES.values()) {
            if (b.state != 1 || b.reported || b.thrower.equals(me.hi) || b.passed.contains(me.hi)) continue;
            if (g != 2 && b.gender != g) continue;
            Account t = S.accounts.get(b.thrower);
            if (t == null || t.deleted || me.blocked.contains(t.hi) || t.blocked.contains(me.hi)) continue;
            b.state = 2;
            b.picker = me.hi;
            b.time = now();
            return Site.ok().with("d", b.json()).with("u", profile(t));
        }
        return Site.err(102);
    }

    /** The caller's bottle of a request: one it threw or picked up. */
    private static Bottle mine(Req q, Account me) {
        Bottle b = BOTTLES.get(q.s("k"));
        if (b == null || b.reported || !(me.hi.equals(b.thrower) || me.hi.equals(b.picker))) return null;
        return b;
    }

    private static Object reply(Req q, Account me) {
        Bottle b = mine(q, me);
        String text = q.text("t").trim();
        if (b == null || b.picker == null) return Site.err(102);
        if (text.isEmpty()) return Site.err(1);
        b.time = now();
        b.answers.add(Json.of("f", me.hi, "t", text, "ts", b.time));
        b.state = 3;
        Account other = S.accounts.get(b.other(me.hi));
        Site.Reply r = Site.ok().with("d", b.json());
        if (other != null) r.with("u", profile(other));
        return r;
    }

    private static Object back(Req q, Account me) {
        Bottle b = mine(q, me);
        if (b == null || b.state != 2 || !me.hi.equals(b.picker)) return Site.err(102);
        b.passed.add(me.hi);
        b.picker = null;
        b.state = 1;
        b.time = now();
        return Site.ok();
    }

    private static Object report(Req q, Account me) {
        Bottle b = mine(q, me);
        if (b == null) return Site.err(102);
        b.reported = true;
        b.time = now();
        return Site.ok();
    }

    private static Object list(Req q, Account me) {
        int type = q.i("type", 1);
        long cursor = q.l("c", -1);
        List<Bottle> found = new ArrayList<>();
        for (Bottle b : BOTTLES.values()) {
            if (b.reported || (cursor >= 0 && b.time >= cursor)) continue;
            boolean chat = me.hi.equals(b.picker) || (me.hi.equals(b.thrower) && b.state == 3);
            if (type == 1 ? chat : me.hi.equals(b.thrower)) found.add(b);
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        List<Json> d = new ArrayList<>();
        Map<String, Json> users = new LinkedHashMap<>();
        for (Bottle b : found.subList(0, Math.min(PAGE, found.size()))) {
            d.add(b.json());
            String other = b.other(me.hi);
            Account a = other == null ? null : S.accounts.get(other);
            if (a != null) users.put(a.hi, profile(a));
        }
        return Site.ok().with("d", d).with("u", new ArrayList<>(users.values()));
    }

    private static Json profile(Account a) {
        Json j = Json.of("h", a.hi, "n", a.name, "g", a.gender, "ut", a.lastSeen);
        if (a.avatar != null) j.put("img", a.avatar);
        return j;
    }
}
