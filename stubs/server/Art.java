/*
 * Part of the back-end stand-in (see StandInServer): the art of the resource host (AppConfig.resourceUrl) that the
 * app fetches and no upload stored: plug-in icons (pluginroid_NAME, hi-plugin_THEME: the explore grids and banners),
 * the anti-fraud, rules and tips pages (anti_fraud/LANGnn, rules/LANGnn.png, tips/LANGnn.png) and the pictures of
 * the catalogue's gifts (NAME, gift/NAME). Each is a plain placeholder: a PNG of one colour taken from its path.
 */
package server;

/** The resource host's placeholder art. */
final class Art {

    private Art() {
    }

    /** The placeholder of an art path, or null when the path is none of them. */
    static byte[] placeholder(Req q) {
        String path = String.join("/", q.segs), last = q.seg(q.segs.size() - 1);
        boolean gift = (q.segs.size() == 1 || path.equals("gift/" + last)) && State.I.gift(last) != null;
        if (!gift && !path.matches("(pluginroid_|hi-plugin_)[^/]+|(anti_fraud|rules|tips)/[a-z]{2}\\d{2}(\\.png)?")) {
            return null;
        }
        // mid tones apart for apart paths, never white or black
        int h = path.hashCode() * 0x9E3779B1;
        try {
            return PlugIns.png(32, 32, 0x303030 + (h >>> 8 & 0x9F9F9F));
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
