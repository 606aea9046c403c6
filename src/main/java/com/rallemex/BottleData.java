package com.rallemex;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;

import common.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The drift bottles' data: a bottle, the profile of the one on its other side, the gender filter
 * for picking up, and the server's bottle requests (AppConfig.siteUrl + "bottle/...").
 */
public final class BottleData {

    /** The sea drawn behind the screen. */
    public static final String backgroundImage = AppConfig.siteUrl + "bottle/sea";

    /** Gender filter values: the bottles of men (0), of women (1) or of either (2). */
    public static final int GENDER_MALE = 0, GENDER_FEMALE = 1, GENDER_EITHER = 2;

    private static int gender = GENDER_EITHER;

    private BottleData() {
    }

    /** Reads the account's gender filter. */
    public static void init(Context context) {
        gender = prefs(context).getInt("gender", GENDER_EITHER);
    }

    public static int getGender() {
        return gender;
    }

    public static void setGender(Context context, int g) {
        gender = g;
        prefs(context).edit().putInt("gender", g).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bottle" + AppPrefs.getHiNo(context), Context.MODE_PRIVATE);
    }

    /** The one on a bottle's other side. */
    public static final class Profile {
        public String id;
        public String name;
        public int gender;
        public String avatar;
    }

    /** A profile as the server sends it: "h" hi number, "n" name, "g" gender, "img" avatar. */
    public static Profile parseProfile(JSONObject o) {
        Profile p = new Profile();
        p.id = o.optString("h");
        p.name = o.optString("n");
        p.gender = o.optInt("g");
        p.avatar = o.optString("img", null);
        return p;
    }

    /**
     * One bottle; content is its JSON as the server sent it: "k" key, "h" thrower, "p" picker,
     * "t" text, "st" state, "ts" last change, "m" the answers ({"f" from, "t" text, "ts"}).
     */
    public static final class Bottle {
        public String id;
        public Profile profile;
        public String content;
        public long time;
        public int type;
        /** 1 in the sea, 2 picked up, 3 answered. */
        public int state;

        public final JSONObject json() {
            try {
                return new JSONObject(content);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        public final String text() {
            return json().optString("t");
        }

        /** The answers, oldest first. */
        public final JSONArray messages() {
            JSONArray m = json().optJSONArray("m");
            return m == null ? new JSONArray() : m;
        }
    }

    /** A bottle from its JSON; its profile is the one of the given profiles on its other side. */
    public static Bottle parseBottle(JSONObject o, HashMap<String, Profile> profiles, String me) {
        Bottle b = new Bottle();
        b.id = o.optString("k");
        b.content = o.toString();
        b.time = o.optLong("ts");
        b.state = o.optInt("st");
        String other = me != null && me.equals(o.optString("h")) ? o.optString("p") : o.optString("h");
        b.profile = profiles.get(other);
        return b;
    }

    /** The bottles of a list (type 1: the chats, 2: the bottles thrown) older than cursor (-1: newest). */
    public static final class FetchBottlesRequest extends ApiRequest {
        public FetchBottlesRequest(int type, long cursor) {
            super(true, false);
            request.put("type", type);
            request.put("c", cursor);
        }

        @Override
        protected String getRequestURL() {
            return AppConfig.siteUrl + "bottle/list";
        }

        /** Each profile ("u") with the time it last changed ("ut"). */
        public final ArrayList<Pair<JSONObject, Long>> getProfiles() {
            ArrayList<Pair<JSONObject, Long>> list = new ArrayList<>();
            JSONArray u = response == null ? null : response.optJSONArray("u");
            for (int i = 0; u != null && i < u.length(); i++) {
                JSONObject o = u.optJSONObject(i);
                list.add(new Pair<>(o, o.optLong("ut")));
            }
            return list;
        }

        public final ArrayList<Bottle> getBottles() {
            HashMap<String, Profile> profiles = new HashMap<>();
            for (Pair<JSONObject, Long> p : getProfiles()) {
                Profile profile = parseProfile(p.first);
                profiles.put(profile.id, profile);
            }
            ArrayList<Bottle> list = new ArrayList<>();
            JSONArray d = response == null ? null : response.optJSONArray("d");
            for (int i = 0; d != null && i < d.length(); i++) {
                list.add(parseBottle(d.optJSONObject(i), profiles, AppUtils.getMyUserId()));
            }
            return list;
        }
    }

    /**
     * A bottle action: "throw" (text "t"), "pick" (gender filter "g"), "reply" (key "k", text
     * "t"), "back" (throw a picked bottle back, "k") or "report" ("k", reason "why"). The answer's
     * "d" is the bottle and "u" the profile on its other side.
     */
    public static final class BottleRequest extends ApiRequest {
        private final String action;

        public BottleRequest(String action, String... keyValues) {
            super(true, false);
            this.action = action;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                request.put(keyValues[i], keyValues[i + 1]);
            }
        }

        @Override
        protected String getRequestURL() {
            return AppConfig.siteUrl + "bottle/" + action;
        }

        /** The bottle of the answer, with its profile; null when there is none. */
        public final Bottle getBottle() {
            JSONObject d = response == null ? null : response.optJSONObject("d");
            if (d == null) return null;
            HashMap<String, Profile> profiles = new HashMap<>();
            JSONObject u = response.optJSONObject("u");
            if (u != null) {
                Profile p = parseProfile(u);
                profiles.put(p.id, p);
                BottleActivity.cacheBean(p);
            }
            return parseBottle(d, profiles, AppUtils.getMyUserId());
        }
    }
}
