package lib.lang.text.builder;

/**
 * Joins texts: begin starts a builder from a text, append adds the parts and gives the whole.
 */
public final class StringConcat {

    private StringConcat() {
    }

    public static StringBuilder begin(String start) {
        return new StringBuilder(start);
    }

    public static String append(StringBuilder b, String... parts) {
        for (String p : parts) {
            b.append(p);
        }
        return b.toString();
    }
}
