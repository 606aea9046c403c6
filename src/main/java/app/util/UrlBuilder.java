package app.util;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Small text helpers: joins request parameters and URLs, reads input fields, shows or hides menu items.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static StringBuilder create(String first) {
        return new StringBuilder(first);
    }

    public static StringBuilder create(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder builderOf(String first) {
        return new StringBuilder(first);
    }

    public static StringBuilder join(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String build(StringBuilder sb, String base, String path) {
        return sb.append(base).append(path).toString();
    }

    /** Appends the three parts in order, e.g. "&", "c", "=". */
    public static StringBuilder appendLiteral(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c);
    }

    /** Appends the four parts in order, e.g. "&", "h", "=", value. */
    public static StringBuilder appendPair(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    /** The full number: the selected country's code before the typed number. */
    public static String buildPhone(String country, String phone) {
        return country + phone;
    }

    public static float getFloat(JSONObject o, String key) {
        return (float) o.optDouble(key, 0);
    }

    /** The field's text without leading and trailing blanks. */
    public static String getText(TextView tv) {
        return tv.getText().toString().trim();
    }

    public static String textOf(TextView tv) {
        return getText(tv);
    }

    public static String getInputText(TextView tv) {
        return getText(tv);
    }

    public static void setItemsVisible(Menu menu, int id1, boolean v1, int id2, boolean v2) {
        setVisible(menu, id1, v1);
        setVisible(menu, id2, v2);
    }

    public static void setMenuItems(Menu menu, int id1, boolean v1, int id2, boolean v2) {
        setItemsVisible(menu, id1, v1, id2, v2);
    }

    public static void setMenuItemsVisible(Menu menu, int id1, boolean v1, int id2, boolean v2) {
        setItemsVisible(menu, id1, v1, id2, v2);
    }

    private static void setVisible(Menu menu, int id, boolean visible) {
        final MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
