package match;

/** The table of the signed-in user's matches ("match" + their id). */
public final class MatchStore {

    public static String matchTable = "match";

    private MatchStore() {
    }
}
