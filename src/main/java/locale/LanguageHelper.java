package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language the user chose (default preference "pre_language", a language tag such as
 * "de"; none set keeps the device's) to a context's resources. The screens call it from
 * attachBaseContext under several names.
 */
public final class LanguageHelper {

    public static void applyLocale(Context context) {
        try {
            final String tag = PreferenceManager.getDefaultSharedPreferences(context).getString("pre_language", "");
            if (tag == null || tag.length() == 0) {
                return;
            }
            final Locale locale = Locale.forLanguageTag(tag);
            Locale.setDefault(locale);
            final Configuration conf = context.getResources().getConfiguration();
            conf.setLocale(locale);
            context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void attach(Context context) {
        applyLocale(context);
    }

    public static void apply(Context context) {
        applyLocale(context);
    }

    public static void applyLanguage(Context context) {
        applyLocale(context);
    }

    public static void wrap(Context context) {
        applyLocale(context);
    }
}
