package com.melrabex.chatroulette.structs;

import org.json.JSONObject;

/**
 * A show entered in a contest: its key "k", author "h" and title "t".
 */
public class ContestEntry {
    public final String id;
    public final String authorId;
    public final String title;

    public ContestEntry(JSONObject o) {
        id = o.optString("k");
        authorId = o.optString("h");
        title = o.optString("t");
    }
}
