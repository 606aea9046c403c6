package gamedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbetro.sayhi.Session;

import java.util.HashMap;

import game.domino.UserStats;

/** The dominoes lobby's choices (bet, mode, players) and the player's coins, ranks and stats. */
public final class DominoPrefs {
    public static long coins;
    /** When the server stated the coins. */
    public static long coinsTs;
    public static boolean askPlugin = true;
    public static int earningsRank, chargeRank;
    public static UserStats user;
    public static final HashMap<String, UserStats> users = new HashMap<>();
    /** The application, once a game screen has read a choice. */
    public static Context app;

    private DominoPrefs() {
    }

    private static SharedPreferences prefs(Context c) {
        if (app != c.getApplicationContext()) {
            app = c.getApplicationContext();
            Session.load(app);
        }
        return c.getSharedPreferences("domino", Context.MODE_PRIVATE);
    }

    public static int getBetIndex(Context c) {
        return prefs(c).getInt("bet", 0);
    }

    public static void setBetIndex(Context c, int idx) {
        prefs(c).edit().putInt("bet", idx).apply();
    }

    public static boolean isDrawMode(Context c) {
        return prefs(c).getBoolean("draw", true);
    }

    public static void setDrawMode(Context c, boolean draw) {
        prefs(c).edit().putBoolean("draw", draw).apply();
    }

    public static boolean isTwoPlayers(Context c) {
        return prefs(c).getBoolean("two", true);
    }

    public static void setTwoPlayers(Context c, boolean two) {
        prefs(c).edit().putBoolean("two", two).apply();
    }

    /** Keeps the server's balance unless an older statement arrives after a newer one. */
    public static synchronized void setCoins(long value, long ts) {
        if (ts >= coinsTs) {
            coins = value;
            coinsTs = ts;
        }
    }

    /** The history table of a user (ids are digits and letters only). */
    public static String historyTable(String userId) {
        return "h_" + userId.replaceAll("[^A-Za-z0-9]", "_");
    }
}
