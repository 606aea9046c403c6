package com.dorraro.voice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melrabex.chatroulette.structs.Buddy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import ae.RoomListItem;
import ae.RoomUpdateInfo;
import callback.ResultCallback;
import common.utils.AppUtils;
import roomapi.RoomApi;
import roomcore.RoomListener;
import roomcore.RoomState;
import roommodel.RoomInfo;
import roommodel.SeatInfo;
import roommodel.SeatManager;

/**
 * The joined voice room: joins and leaves it on the site, keeps its info, seats, members and messages as the
 * site's "state" replies give them (read again every few seconds while a screen listens), sends the user's
 * seat, mic, message and gift actions, and tells the listening screen what changed. One per process. User ids
 * in the module are "s_" and the hi number, as room keys are.
 */
public final class RoomController {
    /** How often the room is read again while a screen listens. */
    static final long POLL_MS = 3000;
    private static RoomController instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SeatManager seatManager = new SeatManager();
    private final AudioEngine audioEngine = new AudioEngine();
    private final MutableLiveData<RoomInfo> roomInfo = new MutableLiveData<>();
    private final MutableLiveData<String> userUpdates = new MutableLiveData<>();
    private final MutableLiveData<String[]> memberCount = new MutableLiveData<>();
    private final MutableLiveData<String> seatNotices = new MutableLiveData<>();
    private final MutableLiveData<long[]> activeTasks = new MutableLiveData<>(new long[0]);
    private long[] pendingTasks = new long[0];
    private final ArrayList<Message> messages = new ArrayList<>();
    private final LinkedHashMap<String, Buddy> members = new LinkedHashMap<>();
    private final HashSet<String> admins = new HashSet<>();
    private final Runnable poll = () -> refreshRoom(null);
    private String currentRoomId;
    private RoomListener listener;
    private long lastSeq = -1;

    /** One line of the room's chat: who ("s_" id), its kind ("m" text, "g" gift, "j" joined, "l" left). */
    public static final class Message {
        public final String uid, type, text;

        Message(String uid, String type, String text) {
            this.uid = uid;
            this.type = type;
            this.text = text;
        }
    }

    /**
     * The room's audio: the mic is open only on a seat and unmuted, the speaker follows the screen's switch,
     * and a music mix plays while one is started. The Agora engine's native part cannot load here (see
     * SplitInstallHelper), so this keeps the audio state the screens show without sending sound.
     */
    public static final class AudioEngine {
        private final MixingState mixingState = new MixingState();
        private boolean speakerMuted;

        public MixingState getMixingState() {
            return mixingState;
        }

        public void setSpeakerMuted(boolean muted) {
            speakerMuted = muted;
        }

        public boolean isSpeakerMuted() {
            return speakerMuted;
        }

        /** Starts the named music over the mic; only with the mic open. */
        public boolean startMixing(String music) {
            if (mixingState.micDisabled) {
                return false;
            }
            mixingState.music = music;
            return true;
        }

        public void stopMixing() {
            mixingState.music = null;
        }
    }

    /** The mic and music mix state. */
    public static final class MixingState {
        public boolean micDisabled = true;
        public String music;
        public int volume = 100;

        public boolean isMixing() {
            return music != null;
        }
    }

    private RoomController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RoomController getInstance(Context context, boolean restart) {
        if (instance == null || restart) {
            instance = new RoomController(context);
        }
        return instance;
    }

    /** A room member as a Buddy; an unknown id gives one with the id only. */
    public static Buddy lookupMember(String uid) {
        final Buddy b = instance == null ? null : instance.members.get(uid);
        return b != null ? b : new Buddy(toHi(uid), toHi(uid), 0);
    }

    static String toHi(String uid) {
        return uid != null && uid.startsWith("s_") ? uid.substring(2) : uid;
    }

    public String getCurrentRoomId() {
        return currentRoomId;
    }

    /** The screen told of changes; while one listens the joined room is read again every few seconds. */
    public void setListener(RoomListener listener) {
        this.listener = listener;
        main.removeCallbacks(poll);
        if (listener != null && currentRoomId != null) {
            main.postDelayed(poll, POLL_MS);
        }
    }

    public SeatManager getSeatManager() {
        return seatManager;
    }

    public AudioEngine getAudioEngine() {
        return audioEngine;
    }

    public LiveData<RoomInfo> getRoomInfo() {
        return roomInfo;
    }

    public LiveData<String> getUserUpdates() {
        return userUpdates;
    }

    public LiveData<String[]> getMemberCount() {
        return memberCount;
    }

    public LiveData<String> getSeatNotices() {
        return seatNotices;
    }

    public LiveData<long[]> getActiveTasks() {
        return activeTasks;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<String> getMemberIds() {
        return new ArrayList<>(members.keySet());
    }

    public boolean isAdmin(String uid) {
        return admins.contains(uid);
    }

    /** Marks an upload running (id) or, with begin false, done. */
    public synchronized void setTask(long id, boolean begin) {
        final ArrayList<Long> l = new ArrayList<>();
        for (long t : pendingTasks) {
            if (t != id) {
                l.add(t);
            }
        }
        if (begin) {
            l.add(id);
        }
        final long[] a = new long[l.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = l.get(i);
        }
        pendingTasks = a;
        activeTasks.postValue(a);
    }

    /** Joins the room with the password ("" none); the result is the site's code (0 joined, 416 password). */
    public LiveData<Integer> joinRoom(String rid, String password) {
        final MutableLiveData<Integer> result = new MutableLiveData<>();
        RoomApi.async((code, data) -> {
            if (code == 0) {
                if (!TextUtils.equals(rid, currentRoomId)) {
                    reset();
                }
                currentRoomId = rid;
                apply((JSONObject) data);
                setListener(listener);
            }
            result.setValue(code);
        }, true, "join", "k", rid, "pw", password);
        return result;
    }

    /** Leaves the joined room on the site and forgets it. */
    public void leaveRoom() {
        if (currentRoomId != null) {
            RoomApi.async(null, false, "leave", "k", currentRoomId);
        }
        main.removeCallbacks(poll);
        currentRoomId = null;
        reset();
    }

    private void reset() {
        messages.clear();
        members.clear();
        admins.clear();
        seatManager.clear();
        audioEngine.stopMixing();
        audioEngine.mixingState.micDisabled = true;
        lastSeq = -1;
    }

    /** Reads the room again; the callback (if any) gets the code. */
    public void refreshRoom(ResultCallback cb) {
        if (currentRoomId == null) {
            return;
        }
        final String rid = currentRoomId;
        RoomApi.async((code, data) -> {
            onReply(rid, code, (JSONObject) data);
            if (cb != null) {
                cb.onUpdate(code, null);
            }
        }, true, "state", "k", rid, "q", lastSeq);
    }

    private void seat(String action, int index, String uid) {
        final String rid = currentRoomId;
        RoomApi.async((code, data) -> {
            if (code == 425) {
                AppUtils.showToast(io.agora.chatroom.R.string.error_seat_closed, context);
            }
            onReply(rid, code, (JSONObject) data);
        }, true, "seat", "k", rid, "a", action, "i", index, "u", toHi(uid), "q", lastSeq);
    }

    public void takeSeat(int index, Activity activity, String uid) {
        seat("take", index, uid);
    }

    public void leaveSeat(Object unused, String uid) {
        seat("leave", -1, uid);
    }

    public void setMicMuted(String uid, boolean muted) {
        seat(muted ? "mute" : "unmute", -1, uid);
    }

    public void closeSeat(int index) {
        seat("close", index, RoomState.myId);
    }

    public void openSeat(int index) {
        seat("open", index, RoomState.myId);
    }

    public void sendMessage(String text) {
        final String rid = currentRoomId;
        RoomApi.async((code, data) -> onReply(rid, code, (JSONObject) data), true, "msg", "k", rid, "t", text,
                "q", lastSeq);
    }

    /** Sends a gift to a member; the callback gets the code (120: not enough points) on the main thread. */
    public void sendGift(int price, Activity activity, ResultCallback cb, String toUserId, String giftName) {
        final String rid = currentRoomId;
        RoomApi.async((code, data) -> {
            onReply(rid, code, (JSONObject) data);
            cb.onUpdate(code, data);
        }, true, "gift", "k", rid, "to", toHi(toUserId), "g", giftName, "p", price, "q", lastSeq);
    }

    public void setFollowed(String rid, boolean follow) {
        final RoomInfo info = roomInfo.getValue();
        if (info != null && TextUtils.equals(info.roomId, rid)) {
            info.followed = follow;
            roomInfo.setValue(info);
        }
    }

    /** Takes the new avatar name into the room's info. */
    public void setRoomAvatar(String rid, String avatar) {
        final RoomInfo info = roomInfo.getValue();
        if (info != null && TextUtils.equals(info.roomId, rid)) {
            info.avatar = avatar;
            RoomState.seatInfo = RoomListItem.avatarUrl(avatar);
            roomInfo.setValue(info);
        }
    }

    private BaseChatRoomActivity screen() {
        return listener instanceof BaseChatRoomActivity ? (BaseChatRoomActivity) listener : null;
    }

    private void onReply(String rid, int code, JSONObject reply) {
        if (!TextUtils.equals(rid, currentRoomId)) {
            return;
        }
        if (code == 0) {
            apply(reply);
        } else if ((code == 128 || code == 888) && screen() != null) {
            // no answer: the screen offers to try again or leave
            BaseChatRoomActivity.onNetworkStateChanged(screen(), false);
        } else if (code == 421 && screen() != null) {
            // the room is gone or the user is no longer in it: join again
            BaseChatRoomActivity.rejoinRoom(screen());
        }
        if (listener != null && currentRoomId != null) {
            main.removeCallbacks(poll);
            main.postDelayed(poll, POLL_MS);
        }
    }

    /** Takes a state reply in and tells the screen what changed. */
    private void apply(JSONObject reply) {
        final JSONObject d = reply.optJSONObject("d");
        if (d == null) {
            return;
        }
        final BaseChatRoomActivity screen = screen();
        final RoomInfo info = new RoomInfo(d);
        RoomState.setBackground(info.roomId, info.announcement);
        RoomState.roomId = RoomState.currentId = info.roomId;
        RoomState.title = info.roomName;
        RoomState.seatInfo = RoomListItem.avatarUrl(info.avatar);
        RoomState.userId = RoomState.getUserId();
        roomInfo.setValue(info);
        memberCount.setValue(new String[]{info.roomId, String.valueOf(d.optInt("c"))});
        RoomDataManager.getManager(context, false).getRoomUpdates().setValue(new RoomUpdateInfo(d));

        final JSONArray mb = reply.optJSONArray("mb");
        if (mb != null) {
            final LinkedHashMap<String, Buddy> now = new LinkedHashMap<>();
            for (int i = 0; i < mb.length(); i++) {
                final JSONObject m = mb.optJSONObject(i);
                try {
                    now.put("s_" + m.getString("u"), Buddy.createFromJSON(new JSONObject().put("h", m.getString("u"))
                            .put("n", m.optString("n")).put("g", 0).put("img", m.optString("a"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final ArrayList<String> left = new ArrayList<>(members.keySet());
            left.removeAll(now.keySet());
            final ArrayList<String> joined = new ArrayList<>(now.keySet());
            joined.removeAll(members.keySet());
            members.clear();
            members.putAll(now);
            for (String uid : left) {
                if (screen != null) {
                    BaseChatRoomActivity.onUserLeft(screen, uid);
                }
            }
            for (String uid : joined) {
                userUpdates.setValue(uid);
            }
        }

        final JSONArray st = reply.optJSONArray("st");
        if (st != null) {
            final ArrayList<SeatInfo> seats = new ArrayList<>();
            for (int i = 0; i < st.length(); i++) {
                seats.add(new SeatInfo(st.optJSONObject(i)));
            }
            final ArrayList<SeatInfo> before = new ArrayList<>();
            for (int i = 0; i < seatManager.size(); i++) {
                final SeatInfo s = seatManager.get(i);
                before.add(s);
            }
            seatManager.set(seats, "s_" + info.ownerId);
            for (int i = 0; i < seats.size(); i++) {
                final SeatInfo was = i < before.size() ? before.get(i) : null;
                final SeatInfo now = seats.get(i);
                final String wasUid = was == null ? "" : was.getUserId();
                final boolean changed = !wasUid.equals(now.getUserId())
                        || (was != null && was.isClosed() != now.isClosed()) || (was == null && now.isClosed());
                if (changed && screen != null) {
                    BaseChatRoomActivity.onSeatChanged(screen, i);
                }
                if (!now.isEmpty() && !wasUid.equals(now.getUserId())) {
                    seatNotices.setValue(now.getUserId());
                    // a user new on the seat starts with the seat's mic state
                    if (screen != null) {
                        BaseChatRoomActivity.onMicStateChanged(screen, now.getUserId(), now.isMuted());
                    }
                }
                if (!now.isEmpty() && wasUid.equals(now.getUserId()) && was.isMuted() != now.isMuted()
                        && screen != null) {
                    BaseChatRoomActivity.onMicStateChanged(screen, now.getUserId(), now.isMuted());
                }
            }
            // the mic is open only on a seat and unmuted
            audioEngine.mixingState.micDisabled = !seatManager.isSeated(RoomState.myId)
                    || seatManager.isMicMuted(RoomState.myId);
            if (audioEngine.mixingState.micDisabled) {
                audioEngine.stopMixing();
            }
        }

        final JSONArray ms = reply.optJSONArray("ms");
        if (ms != null && ms.length() > 0) {
            for (int i = 0; i < ms.length(); i++) {
                final JSONObject m = ms.optJSONObject(i);
                final long q = m.optLong("q");
                if (q <= lastSeq) {
                    continue;
                }
                lastSeq = q;
                final Message msg = new Message("s_" + m.optString("u"), m.optString("y"), m.optString("x"));
                messages.add(msg);
                if ("g".equals(msg.type) && listener != null) {
                    listener.playGift(msg.text);
                }
            }
            if (screen != null) {
                BaseChatRoomActivity.onMessagesChanged(screen);
            }
        }
    }
}
