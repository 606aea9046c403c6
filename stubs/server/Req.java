/*
 * Part of the back-end stand-in (see StandInServer): one request as the app's request classes send it —
 * query and form parameters, the RC4-encrypted "ed" parameters opened the way LoginReq writes them, the raw
 * body of uploads and the path segments.
 */
package server;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A parsed request. */
final class Req {

    /**
     * The RSA-wrapped RC4 key the client carries (LoginReq). The stand-in has no private key, so it hands this
     * same wrapped value back in the login reply ("ed"): the client unwraps it with its public key, as this
     * class does, and both sides then share the RC4 key.
     */
    static final String WRAPPED_KEY =
            "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==";
    private static final String MODULUS = "4806989335106421368291704758764862065553594443916015927383349214540550992293"
            + "235126345771747466782734032349170305902614244604083194025523861400606479779547";
    private static volatile byte[] rc4Key;

    final String path;
    final List<String> segs = new ArrayList<>();
    final Map<String, String> p = new HashMap<>();
    final byte[] body;

    Req(String rawPath, String query, byte[] body, boolean raw) {
        this.path = rawPath;
        for (String s : rawPath.split("/")) {
            if (s.length() > 0) segs.add(dec(s));
        }
        this.body = body;
        pairs(query, true);
        if (!raw && body.length > 0) {
            String b = new String(body, StandardCharsets.UTF_8).trim();
            if (b.startsWith("{")) {
                flatJson(b);
            } else {
                pairs(b, true);
            }
        }
        String ed = p.get("ed");
        if (ed != null && ed.length() > 0) {
            try {
                String plain = open(ed);
                // the opened pairs carry their values as the client wrote them (the text ones URL-encoded)
                pairs(plain, true);
            } catch (Exception e) {
                // not readable: answered as a request without those parameters
            }
        }
    }

    String seg(int i) {
        return i < segs.size() ? segs.get(i) : "";
    }

    String s(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    boolean has(String k) {
        return p.containsKey(k) && p.get(k).length() > 0;
    }

    /** A text value; the client URL-encodes those and the form decoding above undid it. */
    String text(String k) {
        return s(k);
    }

    long l(String k, long def) {
        try {
            String v = s(k).trim();
            if (v.equals("true")) return 1;
            if (v.equals("false")) return 0;
            return v.indexOf('.') >= 0 ? (long) Double.parseDouble(v) : Long.parseLong(v);
        } catch (Exception e) {
            return def;
        }
    }

    int i(String k, int def) {
        return (int) l(k, def);
    }

    double d(String k, double def) {
        try {
            return Double.parseDouble(s(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** "lng,lat" as the client writes locations; null when absent or unreadable. */
    double[] lngLat(String k) {
        String[] v = s(k).split(",");
        if (v.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    private void pairs(String q, boolean decode) {
        if (q == null || q.length() == 0) return;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            if (k.length() == 0) continue;
            p.put(dec(k), decode ? dec(v) : v);
        }
    }

    /** A JSON body of flat fields (a client may post its parameters that way). */
    private void flatJson(String b) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}]+)").matcher(b);
        while (m.find()) {
            String v = m.group(3) != null ? m.group(3).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\")
                    : m.group(2).trim();
            p.put(m.group(1), v);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Opens an "ed" value: URL-decoded Base64 of the RC4-encrypted pairs. */
    static String open(String ed) throws Exception {
        String v = ed;
        // the value may arrive URL-encoded once more than the form decoding undid
        for (int n = 0; n < 3 && v.indexOf('%') >= 0; n++) v = dec(v);
        byte[] enc = Base64.getMimeDecoder().decode(v.replace(' ', '+'));
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "RC4"));
        return new String(c.doFinal(enc), StandardCharsets.ISO_8859_1);
    }

    /** The shared RC4 key, unwrapped from WRAPPED_KEY the way the client's decryptKey does. */
    static byte[] key() throws Exception {
        byte[] k = rc4Key;
        if (k == null) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PublicKey pk = KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(new BigInteger(MODULUS), BigInteger.valueOf(65537)));
            cipher.init(Cipher.DECRYPT_MODE, pk);
            byte[] raw = cipher.doFinal(Base64.getMimeDecoder().decode(WRAPPED_KEY));
            // the client turns the bytes into a String and takes its ISO-8859-1 bytes: do the same
            rc4Key = k = new String(raw).getBytes(StandardCharsets.ISO_8859_1);
        }
        return k;
    }
}
