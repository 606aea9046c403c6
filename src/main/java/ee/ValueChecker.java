package ee;

/** Tells the board's picture and avatar keys from empty or unusable values. */
public final class ValueChecker {

    private ValueChecker() {
    }

    /** An avatar key has the form alias_name. */
    public static boolean isValidAvatar(String key) {
        return key != null && key.indexOf('_') > 0 && !key.endsWith("_");
    }

    /** A board picture id is made of digit groups joined by '_', as the server names uploads. */
    public static boolean isValidPicture(String id) {
        return id != null && id.matches("[0-9]+(_[0-9]+)+");
    }
}
