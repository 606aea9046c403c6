/*
 * Part of the back-end stand-in (see StandInServer): the dominoes game. The app's side (domino/user, domino/match,
 * domino/signin, domino/settings, domino/rank, domino/buy) and a plain stand-in of the game server (connect/REGION, not
 * rebuilt): one table per match with the asking player at seat 0 and computer players at the other seats, the
 * deal, turns, plays and draws of the draw game on the two ends of the line, and the end of a game with its coins.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The dominoes endpoints and tables. */
final class Dominoes {

    private static final long[] BETS = {500, 2000, 10000, 50000, 250000, 1000000, 5000000, 10000000};
    private static final int[] SIGN_IN = {500, 800, 1200, 1800, 2500, 3200, 5000};
    private static final Map<String, Gamer> GAMERS = new LinkedHashMap<>();
    private static final Map<Long, Table> TABLES = new LinkedHashMap<>();
    private static long nextTable = 1000;

    /** One player's coins and counters. */
    static final class Gamer {
        final String id;
        long coins = 10000;
        int points, fp, fw, sp, sw, signDay, mute;
        long signedOn = -1;
        Table table;

        Gamer(String id) {
            this.id = id;
        }
    }

    /** One table: hands, pile, the two open ends, whose turn. */
    static final class Table {
        final long id;
        final int seats;
        final long bet;
        final boolean five;
        final Gamer owner;
        final List<List<Integer>> hands = new ArrayList<>();
        final List<Integer> pile = new ArrayList<>();
        final List<int[]> board = new ArrayList<>();
        int left = -1, right = -1, turn, passes;
        boolean started, done;

        Table(long id, Gamer owner, int seats, long bet, boolean five) {
            this.id = id;
            this.owner = owner;
            this.seats = seats;
            this.bet = bet;
            this.five = five;
        }
    }

    private Dominoes() {
    }

    static Object handle(Req q) {
        if ("connect".equals(q.seg(0))) return game(q);
        if (!"domino".equals(q.seg(0)) || q.segs.size() != 2) return null;
        String u = q.s("u");
        if (u == null || u.isEmpty()) return Site.err(44);
        Gamer g = GAMERS.computeIfAbsent(u, Gamer::new);
        switch (q.seg(1)) {
            case "user": return user(g);
            case "match": return match(q, g);
            case "signin": return signIn(q, g);
            case "settings":
                g.mute = q.i("mute", 0);
                return Site.ok();
            case "rank": return rank(g);
            // billing answers unpaid: no store receipt can be checked here, so no coins are credited
            case "buy": return Site.err(1);
            default: return Site.err(404);
        }
    }

    private static Json user(Gamer g) {
        Json r = Site.ok().with("ts", System.currentTimeMillis()).with("d", Json.of("id", g.id, "coins", g.coins,
                "level", level(g.points), "points", g.points, "fp", g.fp, "fw", g.fw, "sp", g.sp, "sw", g.sw));
        if (g.table != null && !g.table.done && g.table.started) r.with("room", room(g.table));
        return r;
    }

    static int level(int points) {
        return 1 + points / 100;
    }

    private static Json room(Table t) {
        List<Object> others = new ArrayList<>();
        for (int s = 1; s < t.seats; s++) others.add(Json.of("h", "cpu" + s, "n", "Player " + s, "img", "", "g", 0));
        return Json.of("roomid", t.id, "u", others, "five", t.five);
    }

    private static Json match(Req q, Gamer g) {
        if (q.i("cancel", 0) == 1) {
            if (g.table != null && !g.table.started) {
                TABLES.remove(g.table.id);
                g.table = null;
            }
            return Site.ok();
        }
        int idx = Math.max(1, Math.min(BETS.length, q.i("bet", 1)));
        long bet = BETS[idx - 1];
        if (g.coins < bet) return Json.of("r", 220, "gold", g.coins, "ts", System.currentTimeMillis());
        if (g.table != null && g.table.started && !g.table.done) {
            return Json.of("r", 307, "room", room(g.table));
        }
        int mode = q.i("mode", 0);
        Table t = new Table(nextTable++, g, (mode & 1) == 1 ? 4 : 2, bet, (mode & 2) == 2);
        TABLES.put(t.id, t);
        g.table = t;
        return Site.ok().with("d", t.id);
    }

    private static Json signIn(Req q, Gamer g) {
        long today = System.currentTimeMillis() / 86400000L;
        boolean can = g.signedOn != today;
        if (q.i("t", 0) == 0) return Site.ok().with("k", g.signDay % 7).with("can", can ? 1 : 0);
        if (!can) return Site.err(1);
        int day = g.signDay % 7;
        g.coins += SIGN_IN[day];
        g.signDay++;
        g.signedOn = today;
        return Site.ok().with("k", day).with("ag", SIGN_IN[day]).with("gold", g.coins)
                .with("ts", System.currentTimeMillis());
    }

    private static Json rank(Gamer g) {
        int byCoins = 1, byPoints = 1;
        for (Gamer o : GAMERS.values()) {
            if (o != g && o.coins > g.coins) byCoins++;
            if (o != g && o.points > g.points) byPoints++;
        }
        return Site.ok().with("e", byCoins).with("c", byPoints);
    }

    /** The game server: op match (the table a match id got), join, play, draw, say, quit. */
    private static Json game(Req q) {
        Gamer g = GAMERS.computeIfAbsent(String.valueOf(q.s("u")), Gamer::new);
        Table t = g.table;
        String op = String.valueOf(q.s("op"));
        if (op.equals("match")) {
            if (t == null || t.done || !String.valueOf(t.id).equals(q.s("m"))) return Site.ok();
            t.started = true;
            return Site.ok().with("room", room(t));
        }
        if (t == null || !String.valueOf(t.id).equals(q.s("r"))) return Site.err(404);
        List<Object> msgs = new ArrayList<>();
        switch (op) {
            case "join":
                t.started = true;
                if (t.hands.isEmpty()) deal(t);
                msgs.add(state(t, "INIT", 0, null, 0));
                bots(t, msgs);
                break;
            case "play": {
                // a move out of turn or that does not fit: the table as it stands, for the client to restore
                if (t.done || t.turn != 0) return Site.err(2).with("msgs", java.util.Arrays.asList(state(t, "RECONNECT", 0, null, 0)));
                int code = q.i("t", -1);
                int zone = q.i("z", 0);
                if (!t.hands.get(0).contains(code) || !play(t, 0, code, zone)) {
                    return Site.err(3).with("msgs", java.util.Arrays.asList(state(t, "RECONNECT", 0, null, 0)));
                }
                msgs.add(state(t, "UPDATE", 0, t.board.get(t.board.size() - 1), 0));
                bots(t, msgs);
                break;
            }
            case "draw": {
                if (t.done || t.turn != 0) return Site.err(2);
                if (t.pile.isEmpty()) {
                    pass(t);
                    msgs.add(state(t, "UPDATE", 0, null, 0));
                } else {
                    t.hands.get(0).add(t.pile.remove(0));
                    msgs.add(state(t, "DRAW", 0, null, 1));
                }
                bots(t, msgs);
                break;
            }
            case "quit":
                if (!t.done) end(t, -1);
                g.table = null;
                return Site.ok();
            default:
                // chat and voice (say): the computer players do not answer
                return Site.ok().with("msgs", msgs);
        }
        if (t.done) {
            Json last = (Json) msgs.get(msgs.size() - 1);
            last.with("end", Json.of("win", t.turn == 0, "scores", scores(t), "coins", g.coins,
                    "won", t.turn == 0 ? Math.round(t.bet * t.seats * 0.95f) : 0, "points", g.points,
                    "first", t.seats == 2, "played", t.seats == 2 ? g.fp : g.sp, "wins", t.seats == 2 ? g.fw : g.sw));
            g.table = null;
        }
        return Site.ok().with("msgs", msgs);
    }

    private static void deal(Table t) {
        for (int c = 0; c < 28; c++) t.pile.add(c);
        Collections.shuffle(t.pile, new Random(t.id));
        for (int s = 0; s < t.seats; s++) {
            List<Integer> h = new ArrayList<>();
            for (int i = 0; i < 7; i++) h.add(t.pile.remove(0));
            t.hands.add(h);
        }
        if (t.seats == 4) t.pile.clear();
        t.turn = 0;
    }

    static int[] halves(int code) {
        int low = 0, rest = code;
        while (rest >= 7 - low) {
            rest -= 7 - low;
            low++;
        }
        return new int[]{low, low + rest};
    }

    /** Sets code at end zone (0 right, 1 left) if it matches that end; the first tile goes anywhere. */
    private static boolean play(Table t, int seat, int code, int zone) {
        int[] h = halves(code);
        if (t.board.isEmpty()) {
            t.left = h[0];
            t.right = h[1];
        } else {
            int end = zone == 0 ? t.right : t.left;
            if (h[0] != end && h[1] != end) return false;
            int open = h[0] == end ? h[1] : h[0];
            if (zone == 0) t.right = open; else t.left = open;
        }
        t.hands.get(seat).remove((Integer) code);
        t.board.add(new int[]{code, -1, zone});
        t.passes = 0;
        if (t.hands.get(seat).isEmpty()) {
            end(t, seat);
        } else {
            t.turn = (seat + 1) % t.seats;
        }
        return true;
    }

    private static void pass(Table t) {
        t.passes++;
        if (t.passes >= t.seats) {
            // blocked: the fewest pips wins
            int best = 0;
            for (int s = 1; s < t.seats; s++) if (pips(t, s) < pips(t, best)) best = s;
            end(t, best);
        } else {
            t.turn = (t.turn + 1) % t.seats;
        }
    }

    private static boolean fits(Table t, int seat) {
        for (int code : t.hands.get(seat)) {
            int[] h = halves(code);
            if (h[0] == t.left || h[1] == t.left || h[0] == t.right || h[1] == t.right) return true;
        }
        return false;
    }

    private static int pips(Table t, int seat) {
        int sum = 0;
        for (int c : t.hands.get(seat)) sum += halves(c)[0] + halves(c)[1];
        return sum;
    }

    private static List<Object> scores(Table t) {
        List<Object> r = new ArrayList<>();
        for (int s = 0; s < t.seats; s++) r.add(s == t.turn ? 0 : pips(t, s));
        return r;
    }

    /** The game is over; winner -1 is the owner's quit. Coins and counters of the owner move. */
    private static void end(Table t, int winner) {
        t.done = true;
        t.turn = winner;
        Gamer g = t.owner;
        boolean two = t.seats == 2;
        if (two) g.fp++; else g.sp++;
        if (winner == 0) {
            g.coins += Math.round(t.bet * (t.seats - 1) * 0.95f);
            g.points += 20;
            if (two) g.fw++; else g.sw++;
        } else {
            g.coins = Math.max(0, g.coins - t.bet);
            g.points += 5;
        }
    }

    /**
     * The computer players move in turn (first tile that fits, else draw, else pass) until seat 0 can play;
     * seat 0 draws (or passes) for itself while it holds no tile that fits, since the table view asks no draw.
     */
    private static void bots(Table t, List<Object> msgs) {
        while (!t.done) {
            int seat = t.turn;
            if (seat == 0) {
                if (t.board.isEmpty() || fits(t, 0)) return;
                if (t.pile.isEmpty()) {
                    pass(t);
                    msgs.add(state(t, "UPDATE", 0, null, 0));
                } else {
                    t.hands.get(0).add(t.pile.remove(0));
                    msgs.add(state(t, "DRAW", 0, null, 1));
                }
                continue;
            }
            boolean moved = false;
            while (!moved) {
                for (int code : new ArrayList<>(t.hands.get(seat))) {
                    if (play(t, seat, code, 0) || play(t, seat, code, 1)) {
                        msgs.add(state(t, "UPDATE", seat, t.board.get(t.board.size() - 1), 0));
                        moved = true;
                        break;
                    }
                }
                if (moved) break;
                if (t.pile.isEmpty()) {
                    pass(t);
                    msgs.add(state(t, "UPDATE", seat, null, 0));
                    break;
                }
                t.hands.get(seat).add(t.pile.remove(0));
                msgs.add(state(t, "DRAW", seat, null, 1));
            }
        }
    }

    /** A table message as seat 0 sees it (the GameState fields of the client). */
    private static Json state(Table t, String type, int player, int[] played, int drawCount) {
        List<Object> counts = new ArrayList<>(), board = new ArrayList<>(), hand = new ArrayList<>(t.hands.get(0));
        for (List<Integer> h : t.hands) counts.add(h.size());
        for (int[] b : t.board) board.add(java.util.Arrays.asList(b[0], b[1], b[2]));
        return Json.of("type", type, "mode", t.seats, "turn", t.turn, "turnState", t.turn == 0 && !t.done ? 1 : 0,
                "reset", false, "player", player, "played", played == null ? java.util.Arrays.asList(-1, -1, 0) : java.util.Arrays.asList(played[0], played[1], played[2]),
                "hand", hand, "counts", counts, "pool", t.pile.size(), "board", board, "drawCount", drawCount,
                "done", t.done, "deck", 0);
    }
}
