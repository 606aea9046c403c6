package com.renlevik.plugin.voicemate;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import common.utils.AppUtils;

import data.ListEntry;

/**
 * The voice mate's chat history, kept on the device ("voice_mate" preferences: the owning account,
 * the mate's name and the lines), and the lines as live data for the screen's list.
 */
public final class VoiceMateState {

    public static final int initialState = 0;
    /** The history's lines; null until loaded. */
    public static final MutableLiveData<ArrayList<String>> stateData = new MutableLiveData<>();

    private VoiceMateState() {
    }

    /** The stored history and whose it is. */
    public static final class HistoryEntry {
        public final String ownerId;
        public final ArrayList<String> lines;

        HistoryEntry(String ownerId, ArrayList<String> lines) {
            this.ownerId = ownerId;
            this.lines = lines;
        }
    }

    /** Gives the screen its title: the mate's name, or the plug-in's name while the mate has none. */
    public static final class ClearAction {
        final String mateName;

        ClearAction(String mateName) {
            this.mateName = mateName;
        }

        public CharSequence apply(Context c) {
            return mateName == null || mateName.isEmpty()
                    ? c.getString(com.velbetro.sayhi.R.string.voice_mate_name) : mateName;
        }
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("voice_mate", Context.MODE_PRIVATE);
    }

    /** Reads the stored history. */
    public static ListEntry<HistoryEntry, ClearAction> load(Context c) {
        final SharedPreferences p = prefs(c);
        final ArrayList<String> lines = new ArrayList<>();
        try {
            final JSONArray a = new JSONArray(p.getString("lines", "[]"));
            for (int i = 0; i < a.length(); i++) {
                lines.add(a.getString(i));
            }
        } catch (JSONException e) {
            // a damaged history reads as empty
        }
        return new ListEntry<>(new HistoryEntry(p.getString("owner", null), lines),
                new ClearAction(p.getString("mate", null)));
    }

    /** Empties the history and gives it to the signed-in account. */
    public static void clear(Context c) {
        prefs(c).edit().putString("owner", AppUtils.getMyUserId()).putString("lines", "[]").apply();
        stateData.setValue(new ArrayList<>());
    }
}
