package ai.enigma;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One riddle of the game's asset (enigma/riddles.json): its title, the story told, the truth, the
 * picture, the hints given one by one after wrong guesses, and the key words a right guess holds
 * (one of each group).
 */
public final class Riddle {
    public final String id;
    public final String title;
    public final String story;
    public final String truth;
    public final String image;
    private final JSONArray keys;
    private final JSONArray hints;

    public Riddle(JSONObject o) {
        id = o.optString("id");
        title = o.optString("title");
        story = o.optString("story");
        truth = o.optString("truth");
        image = o.optString("img", null);
        keys = o.optJSONArray("keys") == null ? new JSONArray() : o.optJSONArray("keys");
        hints = o.optJSONArray("hints") == null ? new JSONArray() : o.optJSONArray("hints");
    }

    /** Whether a guess is right: it holds a word of every key group (any case). */
    public boolean isSolvedBy(String guess) {
        final String g = guess == null ? "" : guess.toLowerCase(Locale.ROOT);
        if (g.trim().isEmpty()) return false;
        for (int i = 0; i < keys.length(); i++) {
            final JSONArray group = keys.optJSONArray(i);
            boolean found = false;
            for (int j = 0; group != null && j < group.length() && !found; j++) {
                found = g.contains(group.optString(j).toLowerCase(Locale.ROOT));
            }
            if (!found) return false;
        }
        return true;
    }

    /** The hint after the given number of wrong guesses (the first after one); null when none is left. */
    public String hint(int wrongGuesses) {
        return wrongGuesses >= 1 && wrongGuesses <= hints.length() ? hints.optString(wrongGuesses - 1) : null;
    }
}
