/*
 * Part of the back-end stand-in (see StandInServer): the personality quiz's files.
 * mbti/language/strings_LANG.gz: the quiz's strings, a gzip XML (the same for every language): <item name="EI1">
 * questions (a name starts with its pair of letters) and <string name="INTJ"> one description per type.
 * mbti/TYPE-man.png, mbti/TYPE-woman.png: the intro grid's pictures, one plain colour per type.
 */
package server;

/** The quiz's endpoints. */
final class Mbti {

    static final String[][] QUESTIONS = {
            {"EI1", "You feel energised after a party."},
            {"SN1", "You trust facts more than hunches."},
            {"TF1", "You decide with your head rather than your heart."},
            {"JP1", "You like to plan ahead."},
            {"EI2", "You start conversations with strangers."},
            {"SN2", "You prefer the concrete to the abstract."},
            {"TF2", "You value truth over tact."},
            {"JP2", "You finish tasks well before the deadline."},
    };
    private static byte[] strings;

    private Mbti() {
    }

    static Object handle(Req q) {
        if (q.segs.size() == 3 && "language".equals(q.seg(1)) && q.seg(2).matches("strings_\\w+\\.gz")) {
            return strings();
        }
        if (q.segs.size() == 2 && q.seg(1).matches("[a-z]+-(man|woman)\\.png")) {
            try {
                return PlugIns.png(32, 32, q.seg(1).hashCode() & 0xFFFFFF);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static synchronized byte[] strings() {
        if (strings != null) return strings;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<strings>\n");
        for (String[] item : QUESTIONS) {
            x.append("<item name=\"").append(item[0]).append("\">").append(item[1]).append("</item>\n");
        }
        String[] e = {"E", "I"}, s = {"S", "N"}, t = {"T", "F"}, j = {"J", "P"};
        for (String a : e) for (String b : s) for (String c : t) for (String d : j) {
            String type = a + b + c + d;
            x.append("<string name=\"").append(type).append("\">The ").append(type).append(" type.</string>\n");
        }
        x.append("</strings>\n");
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(bytes)) {
            gz.write(x.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException ex) {
            throw new IllegalStateException(ex);
        }
        return strings = bytes.toByteArray();
    }
}
