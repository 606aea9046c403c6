package xd;

import android.content.Context;
import android.text.TextUtils;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.request.BaseRequest;
import callback.ResultCallback;
import room.RoomActivityDelegate;
import roomapi.RoomApi;

/**
 * The voice room module's state for the signed-in user: who the user is (set by the room list from its
 * intent), the user's own room key, the room now joined (set by RoomController) and the screen delegate that
 * opens rooms. The module's other packages name it as room.RoomState, roomcore.RoomState and
 * voiceroom.RoomState, which add nothing to it.
 */
public class RoomState {
    /** "1" and the user's hi number, so leading zeros survive as digits. */
    public static long roomNumber;
    /** The user's own room key ("s_" and the hi number); myId is the same key, set once the data manager starts. */
    public static String roomKey, myId;
    public static String roomName, roomIcon, myRoomTitle, ownerId;
    public static int roomLevel;
    public static long ownerTime, startTime;
    /** The room now joined: its key (roomId, currentId), title, avatar address (seatInfo) and the user's hi. */
    public static String roomId, currentId, title, seatInfo, userId;
    /** Where user avatars are served from. */
    public static String keyPrefix;
    /** Background codes of the rooms whose info was read, by key; the own room's flag is ownBackground. */
    private static final HashMap<String, String> backgrounds = new HashMap<>();
    private static boolean ownBackground, loaded;
    private static RoomActivityDelegate delegate;

    protected RoomState() {
    }

    /** Forgets the previous user's values before the room list assigns the new ones. */
    public static void resetState() {
        roomNumber = 0;
        roomKey = myId = roomName = roomIcon = myRoomTitle = ownerId = null;
        roomId = currentId = title = seatInfo = userId = null;
        roomLevel = 0;
        ownerTime = startTime = 0;
        ownBackground = false;
        loaded = false;
        backgrounds.clear();
        keyPrefix = AppConfig.siteUrl + "a/";
    }

    public static void loadState() {
        loaded = true;
    }

    /** The user's hi number, from roomNumber without its leading "1". */
    public static String getUserId() {
        final String n = String.valueOf(roomNumber);
        return n.length() > 1 ? n.substring(1) : "";
    }

    public static boolean isLoggedIn() {
        return BaseRequest.sessionId != null;
    }

    public static boolean isConnected() {
        return isLoggedIn();
    }

    /** Rooms open only once the room list has set the user up and a delegate can open them. */
    public static boolean isReady() {
        return loaded && delegate != null && isLoggedIn();
    }

    public static boolean isSelf(String key) {
        return TextUtils.equals(key, roomKey);
    }

    public static Set<String> loadBlockedIds(Context context) {
        return new HashSet<>(context.getSharedPreferences("crblock" + roomKey, Context.MODE_PRIVATE)
                .getStringSet("blockRM", new HashSet<>()));
    }

    public static boolean isVip() {
        return delegate != null && AppPrefs.isVip(delegate.getContext());
    }

    public static Object getHandle() {
        return delegate;
    }

    public static Object getSession() {
        return delegate;
    }

    public static RoomActivityDelegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(RoomActivityDelegate d) {
        delegate = d;
    }

    /** The address shown in the first seat of the previews: the room's avatar, else the user's. */
    public static String buildSeatList(String seatInfo, String roomId, String userId) {
        return !TextUtils.isEmpty(seatInfo) ? seatInfo : buildKey(keyPrefix, roomId, userId);
    }

    /** The user's avatar address under the prefix, "" without an avatar. */
    public static String buildKey(String prefix, String roomId, String userId) {
        return TextUtils.isEmpty(roomIcon) ? "" : prefix + roomIcon;
    }

    /** The password that last opened the room, kept per user. */
    public static String getSavedPassword(Context context, String rid) {
        return context.getSharedPreferences("crpw" + roomKey, Context.MODE_PRIVATE).getString(rid, null);
    }

    /** Keeps (or, with null, forgets) the password that opened the room. */
    public static void savePassword(Context context, String rid, String password) {
        context.getSharedPreferences("crpw" + roomKey, Context.MODE_PRIVATE).edit().putString(rid, password).apply();
    }

    /** Records a room's background code from its info; the own room's sets the own flag. */
    public static void setBackground(String rid, String code) {
        backgrounds.put(rid, code == null ? "" : code);
        if (isSelf(rid)) {
            ownBackground = !TextUtils.isEmpty(code);
        }
    }

    public static boolean hasOwnBackground() {
        return ownBackground;
    }

    public static boolean hasBackground(String rid) {
        return !TextUtils.isEmpty(backgrounds.get(rid));
    }

    /** True while the room's info, and so its background, is unknown. */
    public static boolean needsBuddy(String rid) {
        return !backgrounds.containsKey(rid);
    }

    /** Reads the room's info and hands its owner, with the room background flag, to the callback (code 0). */
    public static void loadBuddy(ResultCallback cb, String rid) {
        RoomApi.async((code, data) -> {
            if (code != 0) {
                cb.onUpdate(code, null);
                return;
            }
            try {
                final JSONObject o = ((JSONObject) data).getJSONObject("d");
                setBackground(rid, o.optString("bg"));
                final JSONObject b = new JSONObject().put("h", o.optString("o")).put("n", o.optString("n"))
                        .put("g", 0).put("j", TextUtils.isEmpty(o.optString("bg")) ? 0 : 16);
                cb.onUpdate(0, Buddy.createFromJSON(b));
            } catch (Exception e) {
                cb.onUpdate(888, null);
            }
        }, true, "info", "k", rid);
    }

    /** A room member as a Buddy (name and avatar from the joined room's member list). */
    public static Buddy lookupUser(String uid) {
        return com.dorraro.voice.RoomController.lookupMember(uid);
    }
}
