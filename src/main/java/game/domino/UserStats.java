package game.domino;

import org.json.JSONException;
import org.json.JSONObject;

/** The player's coins, level, points and games played/won with two ("first") and four players. */
public class UserStats {
    public String id;
    public long coins;
    public int level, points, firstPlayed, firstWins, secondPlayed, secondWins;

    public static UserStats fromJson(JSONObject jo) throws JSONException {
        UserStats u = new UserStats();
        u.id = jo.getString("id");
        u.coins = jo.getLong("coins");
        u.level = jo.optInt("level", 1);
        u.points = jo.optInt("points");
        u.firstPlayed = jo.optInt("fp");
        u.firstWins = jo.optInt("fw");
        u.secondPlayed = jo.optInt("sp");
        u.secondWins = jo.optInt("sw");
        return u;
    }
}
