/*
 * Part of the back-end stand-in (see StandInServer): the paths the small plug-ins call.
 * shake: the caller shook now (optional "lc" = "lng,lat" updates its location); the answer's "d" is the
 * other account that shook most recently within SHAKE_WINDOW (a buddy item), absent when nobody did.
 * sa_res.zip: the sound animation's pictures (plain colour PNGs: backgrounds, sun, clouds, back button and
 * eight "tsy" frames), a zip answered as bytes.
 * fcp: "d" comma-joined phone numbers (+ and digits); "d" the accounts with one of them (buddy items, "ph" the number).
 * bbs, bbsup: the message board (see Board).
 * games/TYPE/index.html: the web games' page (MiniGameActivity, and GameCantaloupeActivity for type "1"), a plain
 * counting game that reports to the page bridge its screen offers: window.sayhi (onGameOver, share, showRewardedAd),
 * or for "1" alert() and confirm("Score N"), whose answer goes on (true) or starts over.
 */
package server;

import server.State.Account;

/** The plug-ins' endpoints. */
final class PlugIns {

    private static final State S = State.I;
    /** How long a shake waits for another one. */
    static final long SHAKE_WINDOW = 30000L;

    private PlugIns() {
    }

    /** The answer to a plug-in path, or null when the path is not one of them. */
    static Object handle(Req q) {
        if ("mbti".equals(q.seg(0))) return Mbti.handle(q);
        if ("bottle".equals(q.seg(0))) return Bottles.handle(q);
        if (q.seg(0).equals("bbs") || q.seg(0).equals("bbsup")) return Board.handle(q);
        if (q.segs.size() == 3 && "games".equals(q.seg(0)) && "index.html".equals(q.seg(2))) return gamePage(q.seg(1));
        if (q.segs.size() != 1) return null;
        switch (q.seg(0)) {
            case "shake": return shake(q);
            case "fcp": return findContacts(q);
            case "sa_res.zip": return soundAnimationPack();
            default: return null;
        }
    }

    /** The page of web game "type": each tap scores 10; "End" is the game over, told to the app. */
    private static byte[] gamePage(String type) {
        boolean cantaloupe = "1".equals(type);
        String over = cantaloupe
                // the app's dialog: continue (VIP or a paid ad) answers true; replay answers false and reloads
                ? "if (!confirm('Score ' + score)) score = 0; show();"
                : "window.sayhi.onGameOver(String(score)); document.getElementById('after').style.display = 'block';";
        String after = cantaloupe ? "" : "<div id=\"after\" style=\"display:none\">"
                + "<button onclick=\"location.reload()\">Replay</button>"
                + "<button onclick=\"window.sayhi.showRewardedAd()\">Continue</button>"
                + "<button onclick=\"window.sayhi.share()\">Share</button></div>";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + type + "</title></head>"
                + "<body style=\"text-align:center;font-family:sans-serif\"><h1 id=\"score\">0</h1>"
                + "<button onclick=\"score += 10; show();\">+10</button><button onclick=\"end()\">End</button>" + after
                + "<script>var score = 0;"
                + "function show() { document.getElementById('score').textContent = score; }"
                + "function end() { " + over + " }</script></body></html>";
        return html.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static Account me(Req q) {
        Account me = S.sessions.get(q.s("s"));
        return me == null || me.deleted ? null : me;
    }

    private static Object shake(Req q) {
        Account me = me(q);
        if (me == null) return Site.err(44);
        long now = System.currentTimeMillis();
        me.lastSeen = now;
        double[] ll = q.lngLat("lc");
        if (ll != null) {
            me.lng = ll[0];
            me.lat = ll[1];
        }
        Account match = null;
        long best = 0;
        for (java.util.Map.Entry<String, Long> e : S.shakes.entrySet()) {
            Account a = S.accounts.get(e.getKey());
            if (a == null || a == me || a.deleted || now - e.getValue() > SHAKE_WINDOW) continue;
            if (me.blocked.contains(a.hi) || a.blocked.contains(me.hi)) continue;
            if (e.getValue() > best) {
                best = e.getValue();
                match = a;
            }
        }
        S.shakes.put(me.hi, now);
        Site.Reply r = Site.ok();
        if (match != null) r.with("d", match.buddy());
        return r;
    }

    private static Object findContacts(Req q) {
        Account me = me(q);
        if (me == null) return Site.err(44);
        java.util.List<Json> found = new java.util.ArrayList<>();
        for (String n : q.s("d").split(",")) {
            String digits = Site.phone(n);
            if (digits.isEmpty()) continue;
            for (Account a : S.accounts.values()) {
                if (a != me && !a.deleted && digits.equals(a.phone)) {
                    Json b = a.buddy();
                    b.put("ph", n.trim());
                    found.add(b);
                }
            }
        }
        return Site.ok().with("d", found);
    }

    private static byte[] pack;

    /** The sound animation's resource pack, made once. */
    private static synchronized byte[] soundAnimationPack() {
        if (pack != null) return pack;
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            Object[][] files = {{"bj960", 0x87CEEB, 64, 96}, {"ty", 0xFFD700, 32, 32}, {"yun1", 0xFFFFFF, 48, 24},
                    {"yun2", 0xF0F0F0, 40, 20}, {"fanhui", 0x444444, 24, 24}};
            for (Object[] f : files) put(zip, (String) f[0], png((int) f[2], (int) f[3], (int) f[1]));
            for (int i = 1; i <= 8; i++) {
                // the figure's frames: one shade each, so that the frames tell apart
                put(zip, String.format("tsy/tsy%04d.a", i), png(40, 60, 0xFF8000 + i * 0x000F00));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return pack = bytes.toByteArray();
    }

    private static void put(java.util.zip.ZipOutputStream zip, String name, byte[] b) throws java.io.IOException {
        zip.putNextEntry(new java.util.zip.ZipEntry(name));
        zip.write(b);
        zip.closeEntry();
    }

    /** A w x h PNG of one RGB colour. */
    static byte[] png(int w, int h, int rgb) throws java.io.IOException {
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h);
        ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
