package app.text;

/** Small string builders for file names and log lines. */
public final class StringHelper {

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    /** A file name with a size suffix: ("abc", "l") gives "abc_l", as the picture files are named. */
    public static String combine(String name, String suffix) {
        return name + "_" + suffix;
    }
}
