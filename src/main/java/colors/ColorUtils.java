package colors;

/**
 * Picks one of a few strong header colours from a text (the same text always gives the same
 * colour), so each month's reward screens keep their colour.
 */
public final class ColorUtils {

    private static final int[] PALETTE = {
            0xff3da97d, 0xff5b8def, 0xffe0719b, 0xfff0a030, 0xff8e6bd8, 0xff2fb5c4
    };

    private ColorUtils() {
    }

    public static int getChatColor(String key) {
        if (key == null || key.length() == 0) {
            return PALETTE[0];
        }
        return PALETTE[(key.hashCode() & 0x7fffffff) % PALETTE.length];
    }
}
