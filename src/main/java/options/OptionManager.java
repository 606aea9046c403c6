package options;

import android.content.Context;

/**
 * The start-up options the user may select, kept in the "opts" preferences; the Application
 * makes sure at least one is selected (DEFAULT when none is).
 */
public final class OptionManager {
    public enum Option {
        DEFAULT
    }

    public static boolean isSelected(Context context, Option option) {
        return context.getSharedPreferences("opts", Context.MODE_PRIVATE).getBoolean(option.name(), false);
    }

    public static void select(Context context, Option option) {
        context.getSharedPreferences("opts", Context.MODE_PRIVATE).edit().putBoolean(option.name(), true).apply();
    }
}
