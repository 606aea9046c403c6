package storage;

import android.content.Context;

import effect.EffectItem;

import org.json.JSONObject;

/** The effects the user picked for the calls, kept per plug-in as one list keyed by type. */
public final class EffectStorage {

    private EffectStorage() {
    }

    public static JSONObject load(Context context, String key) {
        try {
            return new JSONObject(context.getSharedPreferences("effects", Context.MODE_PRIVATE).getString(key, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Puts the item in place of the one of its type; null clears the list. */
    public static void save(Context context, EffectItem item, String key) {
        JSONObject list = new JSONObject();
        if (item != null) {
            list = load(context, key);
            try {
                list.put(String.valueOf(item.getType()), item.toJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context.getSharedPreferences("effects", Context.MODE_PRIVATE).edit().putString(key, list.toString()).apply();
    }
}
