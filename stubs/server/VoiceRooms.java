/*
 * Part of the back-end stand-in (see StandInServer): the voice rooms' endpoint "vr", its actions told apart by
 * "gt" — mine (the caller's own room), create, list (paged by the offset "p"), info, follow, followed, act
 * (reports), rank (gift givers by points), join (with the lock password "pw"), leave, seat (take, leave, close, open, mute, unmute), msg,
 * state (info, seats, members and the messages after "q"), gift, edit, bkg, eff and avatar (the picture in "img"). Room keys are
 * "s_" and the owner's hi number. Codes: 44 no session, 120 not enough points, 122 too many followed rooms,
 * 416 wrong or missing password, 420 room exists already, 421 no such room, 424 blocked from the room,
 * 425 seat taken or closed, 403 not the owner.
 */
package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.State.Account;

/** The voice room actions. */
final class VoiceRooms {

    private static final State S = State.I;
    private static final int PAGE = 20, SEATS = 10, MAX_FOLLOWED = 100, MAX_MESSAGES = 200;

    /** One voice room. */
    static final class Room {
        final String key, owner;
        String title, description = "", announcement = "", password = "", avatar = "", background = "",
                effect = "", lang = "";
        int level;
        final long created = System.currentTimeMillis();
        final Set<String> members = new LinkedHashSet<>(), followers = new HashSet<>(),
                blocked = new HashSet<>(), reports = new HashSet<>();
        /** Points given in gifts in this room, by giver. */
        final java.util.Map<String, Long> given = new java.util.HashMap<>();
        /** Seat holders by index ("" empty); closed seats and muted holders. */
        final String[] seats = new String[SEATS];
        final boolean[] closed = new boolean[SEATS];
        final Set<String> muted = new HashSet<>();
        final List<Json> messages = new ArrayList<>();
        long seq;

        Room(String key, String owner) {
            this.key = key;
            this.owner = owner;
            java.util.Arrays.fill(seats, "");
        }

        Json basic(String me) {
            return Json.of("k", key, "n", title, "lv", level, "d", description, "lk", password.isEmpty() ? 0 : 1,
                    "t", created, "c", members.size(), "a", avatar, "an", announcement, "f", followers.contains(me),
                    "o", owner, "bg", background, "ef", effect);
        }

        void say(String from, String type, String text) {
            messages.add(Json.of("q", ++seq, "u", from, "y", type, "x", text, "ts", System.currentTimeMillis()));
            if (messages.size() > MAX_MESSAGES) messages.remove(0);
        }
    }

    private VoiceRooms() {
    }

    static Object handle(Req q) {
        Account me = S.sessions.get(q.s("s"));
        if (me == null || me.deleted) return Site.err(44);
        String mine = "s_" + me.hi, gt = q.s("gt");
        switch (gt) {
            case "mine": {
                Room r = S.voiceRooms.get(mine);
                Site.Reply rep = Site.ok().with("k", mine);
                return r == null ? rep : rep.with("o", r.basic(me.hi));
            }
            case "create": {
                if (S.voiceRooms.containsKey(mine)) return Site.err(420);
                Room r = new Room(mine, me.hi);
                r.title = q.text("n").isEmpty() ? me.name : q.text("n");
                r.level = q.i("lv", 0);
                r.lang = q.text("lg");
                S.voiceRooms.put(mine, r);
                return Site.ok().with("d", r.basic(me.hi));
            }
            case "list": {
                List<Room> all = new ArrayList<>(S.voiceRooms.values());
                // the fuller rooms first, then the newer ones
                all.sort((a, b) -> a.members.size() != b.members.size() ? b.members.size() - a.members.size()
                        : Long.compare(b.created, a.created));
                int from = Math.max(0, q.i("p", 0)), to = Math.min(all.size(), from + PAGE);
                List<Json> d = new ArrayList<>();
                for (int i = from; i < to; i++) d.add(all.get(i).basic(me.hi));
                return Site.ok().with("d", d).with("gt", to >= all.size() ? -1 : to);
            }
            case "followed": {
                List<Json> d = new ArrayList<>();
                for (Room r : S.voiceRooms.values()) {
                    if (r.followers.contains(me.hi)) d.add(r.basic(me.hi));
                }
                return Site.ok().with("d", d);
            }
            default:
        }
        Room r = S.voiceRooms.get(q.s("k"));
        if (r == null) return Site.err(421);
        boolean owner = r.owner.equals(me.hi);
        switch (gt) {
            case "info": return Site.ok().with("d", r.basic(me.hi));
            case "rank": {
                List<Json> d = new ArrayList<>();
                r.given.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> {
                    Account a = S.accounts.get(e.getKey());
                    d.add(Json.of("u", e.getKey(), "n", a == null ? e.getKey() : a.name, "p", e.getValue()));
                });
                return Site.ok().with("d", d);
            }
            case "follow": {
                if (q.i("f", 0) == 1) {
                    int n = 0;
                    for (Room x : S.voiceRooms.values()) if (x.followers.contains(me.hi)) n++;
                    if (n >= MAX_FOLLOWED) return Site.err(122);
                    r.followers.add(me.hi);
                } else {
                    r.followers.remove(me.hi);
                }
                return Site.ok();
            }
            case "act": {
                if (q.i("t", 0) == 7) r.reports.add(me.hi);
                return Site.ok();
            }
            case "join": {
                if (r.blocked.contains(me.hi)) return Site.err(424);
                if (!owner && !r.password.isEmpty() && !r.password.equals(q.text("pw"))) return Site.err(416);
                if (r.members.add(me.hi)) r.say(me.hi, "j", me.name);
                return state(r, me, -1);
            }
            case "leave": {
                r.members.remove(me.hi);
                for (int i = 0; i < SEATS; i++) if (r.seats[i].equals(me.hi)) r.seats[i] = "";
                r.say(me.hi, "l", me.name);
                return Site.ok();
            }
            case "state":
                if (!r.members.contains(me.hi)) return Site.err(421);
                return state(r, me, q.l("q", -1));
            case "msg": {
                if (!r.members.contains(me.hi)) return Site.err(421);
                r.say(me.hi, "m", q.text("t"));
                return state(r, me, q.l("q", -1));
            }
            case "seat": return seat(q, r, me, owner);
            case "gift": {
                Account to = S.accounts.get(q.s("to"));
                int price = Math.max(0, q.i("p", 0));
                if (to == null || !r.members.contains(me.hi)) return Site.err(102);
                if (me.points < price) return Site.err(120);
                me.points -= price;
                to.points += price;
                r.given.merge(me.hi, (long) price, Long::sum);
                r.say(me.hi, "g", q.text("g"));
                return state(r, me, q.l("q", -1)).with("pt", me.points);
            }
            default:
        }
        if (!owner) return Site.err(403);
        switch (gt) {
            case "edit":
                if (q.has("n")) r.title = q.text("n");
                if (q.p.containsKey("d")) r.description = q.text("d");
                if (q.p.containsKey("an")) r.announcement = q.text("an");
                if (q.p.containsKey("pw")) r.password = q.text("pw");
                return Site.ok().with("d", r.basic(me.hi));
            case "bkg": r.background = q.text("b"); return Site.ok().with("d", r.basic(me.hi));
            case "eff": r.effect = q.text("e"); return Site.ok().with("d", r.basic(me.hi));
            case "avatar": {
                // the picture comes base64-encoded in "img"; it is stored and served back under its name
                byte[] img;
                try {
                    img = java.util.Base64.getDecoder().decode(q.text("img"));
                } catch (IllegalArgumentException e) {
                    return Site.err(102);
                }
                if (img.length == 0) return Site.err(102);
                r.avatar = "vr" + me.hi + "_" + System.currentTimeMillis() + ".jpg";
                S.files.put(r.avatar, img);
                return Site.ok().with("d", r.basic(me.hi));
            }
            default: return Site.err(102);
        }
    }

    private static Object seat(Req q, Room r, Account me, boolean owner) {
        int i = q.i("i", -1);
        String a = q.s("a"), u = q.has("u") ? q.s("u") : me.hi;
        if (!r.members.contains(me.hi)) return Site.err(421);
        // the owner manages every seat; others only their own
        if (!owner && !u.equals(me.hi)) return Site.err(403);
        switch (a) {
            case "take":
                // taking the seat one already holds changes nothing
                if (i < 0 || i >= SEATS || r.closed[i] || !(r.seats[i].isEmpty() || r.seats[i].equals(u))) {
                    return Site.err(425);
                }
                for (int k = 0; k < SEATS; k++) if (r.seats[k].equals(u)) r.seats[k] = "";
                r.seats[i] = u;
                break;
            case "leave":
                for (int k = 0; k < SEATS; k++) if (r.seats[k].equals(u)) r.seats[k] = "";
                r.muted.remove(u);
                break;
            case "close":
            case "open":
                if (!owner || i < 0 || i >= SEATS) return Site.err(403);
                r.closed[i] = a.equals("close");
                if (r.closed[i]) r.seats[i] = "";
                break;
            case "mute": r.muted.add(u); break;
            case "unmute": r.muted.remove(u); break;
            default: return Site.err(102);
        }
        return state(r, me, q.l("q", -1));
    }

    /** The room as a member sees it: info, seats, members and the messages after "q". */
    private static Site.Reply state(Room r, Account me, long after) {
        List<Json> seats = new ArrayList<>(), members = new ArrayList<>(), msgs = new ArrayList<>();
        for (int i = 0; i < SEATS; i++) {
            seats.add(Json.of("u", r.seats[i], "c", r.closed[i], "m", r.muted.contains(r.seats[i])));
        }
        for (String hi : r.members) {
            Account a = S.accounts.get(hi);
            members.add(Json.of("u", hi, "n", a == null ? hi : a.name, "a", a == null || a.avatar == null ? "" : a.avatar));
        }
        for (Json m : r.messages) if (((Number) m.get("q")).longValue() > after) msgs.add(m);
        return Site.ok().with("d", r.basic(me.hi)).with("st", seats).with("mb", members).with("ms", msgs);
    }
}
