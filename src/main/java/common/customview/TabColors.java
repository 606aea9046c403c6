package common.customview;

/**
 * The colours of the main tab bar that a theme sets (ThemeData.loadTheme): the selected tab, the
 * bottom bar, the background and the divider.
 */
public final class TabColors {

    public static int selectedColor = 0x5fffffff;
    public static int bottomBarColor;
    public static int backgroundColor;
    public static int dividerColor = 0x7fffffff;

    private TabColors() {
    }
}
