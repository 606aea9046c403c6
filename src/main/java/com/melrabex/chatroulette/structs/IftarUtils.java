package com.melrabex.chatroulette.structs;

import android.icu.util.IslamicCalendar;

/**
 * Whether today falls in Ramadan, when the explore list shows the iftar entry first.
 */
public final class IftarUtils {

    private IftarUtils() {
    }

    public static boolean isIftarActive() {
        // months count from 0: Ramadan, the ninth month, is 8
        return new IslamicCalendar().get(IslamicCalendar.MONTH) == IslamicCalendar.RAMADAN;
    }
}
