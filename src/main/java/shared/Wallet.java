package shared;

import gamedata.DominoPrefs;

/** The player's coins as the game's screens share them. */
public final class Wallet {
    /** The account as last loaded; null until then. */
    public static WalletInfo current;

    private Wallet() {
    }

    public static void update(long coins, long ts) {
        DominoPrefs.setCoins(coins, ts);
        if (current != null) {
            current.coins = DominoPrefs.coins;
        }
    }
}
