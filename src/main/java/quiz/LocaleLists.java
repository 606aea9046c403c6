package quiz;

import android.os.LocaleList;

import java.util.Locale;

/** LocaleList helpers for the quiz. */
public final class LocaleLists {

    private LocaleLists() {
    }

    /** The user's first locale, or the default one when the list is empty. */
    public static Locale first(LocaleList list) {
        return list.isEmpty() ? Locale.getDefault() : list.get(0);
    }
}
