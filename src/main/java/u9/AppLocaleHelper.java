package u9;

import android.content.Context;

import locale.LanguageHelper;

/** The brain-battle screens apply the user's chosen language as the plug-in's other screens do. */
public final class AppLocaleHelper {

    private AppLocaleHelper() {
    }

    public static void applyLocale(Context context) {
        LanguageHelper.applyLocale(context);
    }
}
