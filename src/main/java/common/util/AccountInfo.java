package common.util;

import android.content.Context;

import com.velbetro.sayhi.AppPrefs;

/**
 * The signed-in account as the older home names it to its tracker: the member id, while the home
 * runs.
 */
public final class AccountInfo {

    private static String accountName;

    private AccountInfo() {
    }

    public static void init(Context context) {
        accountName = AppPrefs.getHiNo(context);
    }

    /** The member id; null before init, after release, or while none is stored. */
    public static String getAccountName() {
        return accountName;
    }

    public static void release() {
        accountName = null;
    }
}
