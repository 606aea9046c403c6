package com.dravorio.dominoes;

import org.json.JSONException;
import org.json.JSONObject;

/** A player at the table as the server lists it: "h" id, "n" name, "img" picture, "g" gender. */
public class Player {
    private String id;
    public String name, avatar;
    public int gender;
    private int seat, score;
    private int[] tiles = new int[0];
    /** 0 playing, 1 left the table. */
    public int state;

    public static Player fromJson(JSONObject jo) throws JSONException {
        Player p = new Player();
        p.id = jo.has("h") ? jo.getString("h") : jo.getString("id");
        p.name = jo.optString("n");
        p.avatar = jo.optString("img");
        p.gender = jo.optInt("g");
        return p;
    }

    public String getId() {
        return id;
    }

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int[] getTiles() {
        return tiles;
    }

    public void setTiles(int[] tiles) {
        this.tiles = tiles;
    }
}
