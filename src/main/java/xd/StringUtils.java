package xd;

/** Room id texts. */
public final class StringUtils {
    private StringUtils() {
    }

    /** A room number as typed or linked: without spaces. */
    public static String normalizeId(String id) {
        return id.trim().replace(" ", "");
    }
}
