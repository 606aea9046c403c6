package theme;

/**
 * An installed theme's colours as the list screens read them; a colour of 0 keeps the layout's.
 */
public class ThemeConfig {

    /** The colours of a theme. */
    public static class ThemeColors {
        public int textColor;
    }

    private final ThemeColors colors;

    public ThemeConfig(ThemeColors colors) {
        this.colors = colors;
    }

    public ThemeColors getColors() {
        return colors;
    }
}
