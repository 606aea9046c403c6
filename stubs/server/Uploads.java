/*
 * Part of the back-end stand-in (see StandInServer): the upload hosts. The upload classes POST raw bytes (a
 * header part first where the URL names its length) to paths that carry the sender, the session and the file
 * name; the bytes are stored by name and served back by GET on any path that ends in that name.
 */
package server;

import java.util.Arrays;

import server.State.Account;
import server.State.Group;

/** The upload endpoints and the file store's GET. */
final class Uploads {

    private static final State S = State.I;
    /** Largest upload accepted; more answers 122 (size exceeded), as the client expects. */
    private static final int MAX_BYTES = 10 << 20;
    private static long counter;

    private Uploads() {
    }

    static boolean isUpload(String seg) {
        switch (seg) {
            case "spn": case "sr": case "sv": case "ua": case "uph": case "uvp": case "ssv": case "ubgp":
            case "delete_photo": case "sgp": case "sgr": case "sgv": case "ugp": case "ush":
                return true;
            default:
                return false;
        }
    }

    /** GET of a stored file: the last path segment names it; else the resource host's art (see Art). */
    static Object serve(Req q) {
        if (q.segs.isEmpty()) return Site.err(404);
        byte[] b = S.files.get(String.join("/", q.segs));
        if (b == null) b = S.files.get(q.seg(q.segs.size() - 1));
        // the storage host's BUCKET/NAME of a file stored as BUCKET_NAME (a chat picture's name split at its first '_')
        if (b == null && q.segs.size() > 1) b = S.files.get(q.seg(q.segs.size() - 2) + "_" + q.seg(q.segs.size() - 1));
        return b != null ? b : Art.placeholder(q);
    }

    static Object handle(Req q) {
        String op = q.seg(0);
        if (q.body.length > MAX_BYTES) return Site.err(122);
        // the session sits in the path: third for most, fourth for the background upload
        Account me = S.sessions.get(q.seg(op.equals("ubgp") ? 3 : 2));
        if (me == null || me.deleted) return Site.err(44);
        me.lastSeen = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        switch (op) {
            case "spn": case "sr": case "sv": {
                Account to = S.accounts.get(q.seg(3));
                if (to == null || to.deleted) return Site.err(102);
                Object gate = Site.gate(me, to, 0);
                if (gate != null) return gate;
                Json ev;
                if (op.equals("spn")) {
                    String name = q.seg(4);
                    split(q.body, (int) num(q.seg(6)), name);
                    ev = Site.from(me, "np").with("d", name).with("m", num(q.seg(5)));
                } else if (op.equals("sr")) {
                    String name = q.seg(5);
                    S.files.put(name, q.body);
                    ev = Site.from(me, "nr").with("d", name).with("du", num(q.seg(4))).with("m", num(q.seg(6)));
                } else {
                    String name = q.seg(5);
                    split(q.body, (int) num(q.seg(7)), name);
                    ev = Site.from(me, "nv").with("d", name).with("du", num(q.seg(4))).with("m", num(q.seg(6)));
                }
                Site.deliver(me, to, ev);
                return Site.ok().with("ts", now).with("pts", me.points);
            }
            case "ua": {
                String name = q.seg(3);
                split(q.body, (int) num(q.seg(4)), name);
                me.avatar = name;
                return Site.ok().with("img", name);
            }
            case "uph": {
                String name = "p" + me.hi + "_" + (++counter);
                split(q.body, (int) num(q.seg(3)), name);
                me.photos.add(name);
                return Site.ok().with("plk", name);
            }
            case "uvp": {
                // the blink capture comes as two frames, types 1 then 2: the second, after the first, verifies
                // the account for a year ("ut" the time that lasts to); any other type is one verification photo
                String type = q.seg(3), name = "v" + me.hi + "_" + (++counter);
                if (type.equals("2") && !me.fields.containsKey("uv1")) return Site.err(159);
                S.files.put(name, q.body);
                if (type.equals("1")) {
                    me.fields.put("uv1", name);
                    return Site.ok().with("plk", name);
                }
                me.verifyPhoto = name;
                if (!type.equals("2")) return Site.ok().with("plk", name);
                me.fields.remove("uv1");
                me.verifiedUntil = now + 365 * 86400000L;
                return Site.ok().with("ut", me.verifiedUntil).with("plk", name);
            }
            case "ssv": {
                String name = "k" + me.hi + "_" + (++counter);
                S.files.put(name, q.body);
                me.voiceKey = name;
                me.voiceDur = (int) num(q.seg(3));
                return Site.ok().with("k", name);
            }
            case "ubgp": {
                String name = "b" + me.hi + "_" + (++counter);
                S.files.put(name, q.body);
                me.background = name;
                return Site.ok().with("plk", name);
            }
            case "ush": {
                // a show's thumbnail and video, kept until the show is registered with these names (Site's ush)
                String name = "s" + me.hi + "_" + (++counter);
                split(q.body, (int) num(q.seg(3)), name);
                return Site.ok().with("v", name).with("th", name + "_s");
            }
            case "delete_photo": {
                String name = q.seg(3);
                if (!me.photos.remove(name)) return Site.err(102);
                S.files.remove(name);
                S.files.remove(name + "_s");
                return Site.ok();
            }
            case "ugp": {
                String name = "g" + q.seg(1) + "_" + (++counter);
                S.files.put(name, q.body);
                Group g = S.groups.get(q.seg(1));
                if (g != null && g.admins.contains(me.hi)) g.images.add(name);
                return Site.ok().with("plk", name);
            }
            default: {
                // sgp, sgr, sgv: a picture, recording or video clip to a group; the callers put the sender
                // first and the group third, as in the 1:1 paths
                Group g = S.groups.get(q.seg(3));
                if (g == null) g = S.groups.get(q.seg(1));
                if (g == null || g.closed) return Site.err(102);
                if (!g.members.contains(me.hi)) return Site.err(101);
                Json m;
                if (op.equals("sgr")) {
                    String name = q.seg(5);
                    S.files.put(name, q.body);
                    m = Json.of("gt", 6, "d", name, "du", num(q.seg(4)));
                } else {
                    String name = "m" + g.id + "_" + (++counter);
                    split(q.body, (int) num(q.seg(op.equals("sgp") ? 4 : 5)), name);
                    m = op.equals("sgp") ? Json.of("gt", 5, "d", name) : Json.of("gt", 7, "d", name, "du", num(q.seg(4)));
                }
                return Site.ok().with("ts", Groups.post(g, me, m));
            }
        }
    }

    /** Stores the header part (its length named in the URL) as name + "_s" and the rest as name. */
    private static void split(byte[] body, int headerLen, String name) {
        int h = Math.max(0, Math.min(headerLen, body.length));
        if (h > 0) S.files.put(name + "_s", Arrays.copyOfRange(body, 0, h));
        S.files.put(name, Arrays.copyOfRange(body, h, body.length));
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
