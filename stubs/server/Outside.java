/*
 * Part of the back-end stand-in (see StandInServer): the outside services the app's code calls, answered from
 * the stand-in's own state, with no outside data — IP location ("json") and reverse geocoding ("geocoder") from
 * the stored account locations, the site's country geocoding (geoc) as the bounds of the accounts in that
 * country, the group-place search (group gt=gnp), the school search (g/university) from the accounts' schools,
 * the mask catalogue (0mask/masks.json) from the stored mask files, the GIF search (v1/search, v1/trending,
 * v1/registershare) over the stored GIF files under gif/, and the TikTok and Twitter OAuth steps. Those
 * sign-ins answer "cancelled" (an error) unless a test's own call (StandInServer.giveIdentity) gave the code
 * an identity.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import server.State.Account;
import server.State.Group;

/** The outside services' paths. */
final class Outside {

    private static final State S = State.I;
    /** Metres in a degree of latitude, for distances named in metres. */
    private static final double METRES_PER_DEGREE = 111_000;

    private Outside() {
    }

    /** The reply of an outside service's path, or null when the path is none of theirs. */
    static Object handle(Req q) {
        switch (String.join("/", q.segs)) {
            case "json": return ipLocation();
            case "geocoder": return reverseGeocode(q);
            case "oauth/userinfo": return tiktokUser(q);
            case "2/oauth2/token": {
                String[] id = S.identities.get(q.text("code"));
                if (id == null) return Json.of("error", "invalid_request");
                String token = "T" + Long.toHexString(System.nanoTime());
                S.tokens.put(token, q.text("code"));
                return Json.of("token_type", "bearer", "access_token", token);
            }
            case "2/users/me": {
                String[] id = identity(q.text("bearer"));
                return id == null ? Json.of("errors", new ArrayList<>())
                        : Json.of("data", Json.of("id", id[0], "name", id[1], "username", id[1]));
            }
            case "0mask/masks.json": return masks();
            case "g/university": {
                // SetSchoolActivity: the schools the accounts name ("sc", set by ud) that contain the query
                String what = Req.dec(q.text("d")).toLowerCase(Locale.ROOT);
                java.util.TreeSet<String> d = new java.util.TreeSet<>();
                for (Account a : S.accounts.values()) {
                    String sc = a.fields.get("sc");
                    if (!a.deleted && sc != null && sc.toLowerCase(Locale.ROOT).contains(what)) d.add(sc);
                }
                return Site.ok().with("d", new ArrayList<>(d));
            }
            case "v1/trending": case "v1/search": return gifs(q);
            case "v1/registershare":
                if (S.files.containsKey("gif/" + q.text("id"))) SHARES.merge(q.text("id"), 1, Integer::sum);
                return Json.of("status", "ok");
            default: return null;
        }
    }

    private static String[] identity(String token) {
        String code = S.tokens.get(token);
        return code == null ? null : S.identities.get(code);
    }

    /** TikTokAuthRequest (sop gt=tiktok): the open id ("d") and an access token ("k") for the auth code "d". */
    static Object tiktokToken(Req q) {
        String[] id = S.identities.get(q.text("d"));
        if (id == null) return Site.err(1);
        String token = "K" + Long.toHexString(System.nanoTime());
        S.tokens.put(token, q.text("d"));
        return Site.ok().with("d", id[0]).with("k", token);
    }

    /** TikTokUserInfoRequest: the user an open id and its token name. */
    private static Object tiktokUser(Req q) {
        String[] id = identity(q.text("access_token"));
        if (id == null || !id[0].equals(q.text("open_id"))) return Json.of("data", Json.of("error_code", 10002));
        return Json.of("data", Json.of("open_id", id[0], "display_name", id[1], "avatar", ""));
    }

    /** The account last seen with a shown location: where the stand-in's one IP address is. */
    private static Account lastLocated() {
        Account best = null;
        for (Account a : S.accounts.values()) {
            if (a.deleted || !a.hasLocation() || a.locationHidden()) continue;
            if (best == null || a.lastSeen > best.lastSeen) best = a;
        }
        return best;
    }

    /** IP location: the last seen account's place; with none stored, the default locale's country at 0,0. */
    private static Object ipLocation() {
        Account a = lastLocated();
        if (a == null) {
            return Json.of("country", Locale.getDefault().getCountry(), "region", "", "city", "", "loc", "0.0,0.0");
        }
        return Json.of("country", a.city, "region", a.address, "city", a.info, "loc", a.lat + "," + a.lng);
    }

    /** The nearest account with place names to lng, lat, or null. */
    private static Account nearest(double lng, double lat) {
        Account best = null;
        for (Account a : S.accounts.values()) {
            if (a.deleted || !a.hasLocation() || a.address.isEmpty() && a.info.isEmpty()) continue;
            if (best == null || Site.dist(lng, lat, a) < Site.dist(lng, lat, best)) best = a;
        }
        return best;
    }

    /**
     * Baidu-style reverse geocoding of "location" (lat,lng): the names of the nearest stored place within a
     * degree; farther from every stored place, the point itself without names (the stand-in knows no map).
     */
    private static Object reverseGeocode(Req q) {
        double[] ll = q.lngLat("location");
        if (ll == null) return Json.of("status", "ZERO_RESULTS");
        Account a = nearest(ll[1], ll[0]);
        if (a != null && Site.dist(ll[1], ll[0], a) > 1) a = null;
        return Json.of("status", "OK", "result", Json.of("location", Json.of("lat", ll[0], "lng", ll[1]),
                "addressComponent", Json.of("province", a == null ? "" : a.address, "city", a == null ? "" : a.info)));
    }

    /** LocateActivity (geoc): the bounds of the accounts in country "c". */
    static Object geocode(Req q) {
        double n = -91, s = 91, e = -181, w = 181;
        for (Account a : S.accounts.values()) {
            if (a.deleted || !a.hasLocation() || !a.city.equalsIgnoreCase(q.text("c"))) continue;
            n = Math.max(n, a.lat);
            s = Math.min(s, a.lat);
            e = Math.max(e, a.lng);
            w = Math.min(w, a.lng);
        }
        if (n < s) return Json.of("status", "ZERO_RESULTS", "results", new ArrayList<>());
        Json bounds = Json.of("northeast", Json.of("lat", n, "lng", e), "southwest", Json.of("lat", s, "lng", w));
        List<Object> results = new ArrayList<>();
        results.add(Json.of("geometry", Json.of("bounds", bounds)));
        return Json.of("status", "OK", "results", results);
    }

    /**
     * FetchGroupLocationTask (group gt=gnp): the named places within "dmax" metres of "lc" (lat,lng) — the
     * groups' places and the accounts' — nearest first, a page from "of"; "next_page_token" the next offset.
     */
    static Object places(Req q) {
        double[] ll = q.lngLat("lc");
        if (ll == null) return Site.err(1);
        double lat = ll[0], lng = ll[1], max = q.d("dmax", 1000) / METRES_PER_DEGREE;
        Map<String, double[]> where = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Group g : S.groups.values()) {
            if (!g.closed && g.locName.length() > 0) {
                where.put(g.id, new double[]{g.lat, g.lng});
                names.put(g.id, g.locName);
            }
        }
        for (Account a : S.accounts.values()) {
            String name = a.info.length() > 0 ? a.info : a.address;
            if (!a.deleted && a.hasLocation() && !a.locationHidden() && name.length() > 0) {
                where.put("a" + a.hi, new double[]{a.lat, a.lng});
                names.put("a" + a.hi, name);
            }
        }
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, double[]> x : where.entrySet()) {
            if (Math.hypot(x.getValue()[0] - lat, x.getValue()[1] - lng) <= max) ids.add(x.getKey());
        }
        ids.sort((x, y) -> Double.compare(Math.hypot(where.get(x)[0] - lat, where.get(x)[1] - lng),
                Math.hypot(where.get(y)[0] - lat, where.get(y)[1] - lng)));
        int of = q.i("of", 0);
        List<Json> pois = new ArrayList<>();
        for (String id : Site.page(ids, of)) {
            pois.add(Json.of("id", id, "name", names.get(id), "location", where.get(id)[0] + "," + where.get(id)[1]));
        }
        Json r = Json.of("r", 0, "pois", pois);
        if (of + pois.size() < ids.size()) r.put("next_page_token", String.valueOf(of + pois.size()));
        return r;
    }

    /** GIF shares by name (registershare); the trending list puts the most shared first. */
    private static final Map<String, Integer> SHARES = new java.util.HashMap<>();

    /**
     * The GIF search (v1/search, "q" in the name) and trending list (v1/trending) over the GIF files stored under
     * gif/, "limit" a page from "pos"; "next" the next position, "" at the end.
     */
    private static Object gifs(Req q) {
        String what = q.text("q").toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (String k : S.files.keySet()) {
            if (k.startsWith("gif/") && k.substring(4).toLowerCase(Locale.ROOT).contains(what)) names.add(k.substring(4));
        }
        names.sort((x, y) -> SHARES.getOrDefault(y, 0) - SHARES.getOrDefault(x, 0) != 0
                ? SHARES.getOrDefault(y, 0) - SHARES.getOrDefault(x, 0) : x.compareTo(y));
        int pos = Math.max(0, q.i("pos", 0)), end = Math.min(names.size(), pos + Math.max(1, q.i("limit", 20)));
        List<Json> results = new ArrayList<>();
        for (String n : names.subList(Math.min(pos, end), end)) {
            byte[] b = S.files.get("gif/" + n);
            // the size from the GIF's logical screen descriptor (little-endian width and height)
            List<Object> dims = State.list2(b.length >= 10 ? (b[6] & 0xff) | (b[7] & 0xff) << 8 : 0,
                    b.length >= 10 ? (b[8] & 0xff) | (b[9] & 0xff) << 8 : 0);
            String url = StandInServer.start() + "gif/" + n;
            List<Json> media = new ArrayList<>();
            media.add(Json.of("tinygif", Json.of("url", url, "dims", dims), "gif", Json.of("url", url, "dims", dims)));
            results.add(Json.of("id", n, "media", media));
        }
        return Json.of("results", results, "next", end < names.size() ? String.valueOf(end) : "");
    }

    /** The mask catalogue: one entry (name, no price) per mask file stored under 0mask/. */
    private static Object masks() {
        StringBuilder sb = new StringBuilder("[");
        for (String k : S.files.keySet()) {
            if (!k.startsWith("0mask/") || k.equals("0mask/masks.json")) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append(Json.of("n", k.substring(6), "p", 0));
        }
        return sb.append(']').toString();
    }

    /** Three-by-five dot digits, a row of three bits each, top row first. */
    private static final int[] DIGITS = {
            0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
    private static final int SCALE = 6;

    /** A black-on-white greyscale PNG of a number, drawn with DIGITS (the captcha's picture). */
    static byte[] digitsPng(String code) {
        int w = (code.length() * 4 + 1) * SCALE, h = 7 * SCALE;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // no filter
            for (int x = 0; x < w; x++) {
                int cx = x / SCALE - 1, cy = y / SCALE - 1, d = cx / 4, col = cx % 4;
                boolean on = cx >= 0 && cy >= 0 && cy < 5 && col < 3 && d < code.length()
                        && (DIGITS[code.charAt(d) - '0'] >> (14 - cy * 3 - col) & 1) == 1;
                raw.write(on ? 0 : 255);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, w);
            int32(ihdr, h);
            ihdr.write(new byte[]{8, 0, 0, 0, 0}); // 8-bit greyscale
            chunk(png, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
                dz.write(raw.toByteArray());
            }
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void int32(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24);
        o.write(v >>> 16);
        o.write(v >>> 8);
        o.write(v);
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws java.io.IOException {
        int32(o, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(o, (int) crc.getValue());
    }
}
