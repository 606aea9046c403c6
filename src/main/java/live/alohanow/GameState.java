package live.alohanow;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.moxi_app.R;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;

import app.request.HttpHelper;

/**
 * The call of the flip screen. It finds a partner through the server's match queue (aloha/join, then
 * aloha/poll every POLL_MS while waiting), tells the screen who it is ("bdy.s.up", as the service would), and
 * joins the channel the two share over the signalling client; once both are in, the screen is told (onMatched),
 * and a partner leaving the channel or a channel error moves it on (handleChannelEvent). WebRTC's native media
 * engine can't run here, so the two video views stand for the streams: localStream is the local view once the
 * views are attached.
 */
public class GameState implements AppRTCClient.SignalingEvents {

    /** Told of the size of the partner's video frames. */
    public interface FrameResolutionTask {
        void onFrameResolution(int width, int height);
    }

    static final long POLL_MS = 1000L;

    /** Whether the screen is in the foreground. */
    public volatile boolean resumed = true;
    public AHASurfaceViewRenderer localStream;

    private final MatchFlipActivity activity;
    private final MatchSession session;
    private final EglBase eglBase;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<FrameResolutionTask> listeners = new ArrayList<>();
    private AHASurfaceViewRenderer remoteView;
    private WebSocketRTCClient signalling;
    /** Bumped whenever the screen stops looking, so that late answers of an older search are dropped. */
    private int search;
    private boolean released;

    public GameState(MatchFlipActivity activity, Intent intent, MatchSession session, EglBase eglBase) {
        this.activity = activity;
        this.session = session;
        this.eglBase = eglBase;
        session.gameState = this;
        join();
    }

    /** Starts looking for a partner. */
    void join() {
        if (!released) {
            send("join", ++search);
        }
    }

    private void send(final String action, final int forSearch) {
        final String token = core.AppConfig.sessionToken;
        AppConfig.executor.execute(() -> {
            final HttpHelper h = new HttpHelper();
            h.put("s", token);
            final JSONObject r = h.postJson(AppConfig.server(AppConfig.siteUrl) + "aloha/" + action, false);
            handler.post(() -> onReply(action, forSearch, r));
        });
    }

    private void onReply(String action, int forSearch, JSONObject r) {
        if (released || forSearch != search || activity.isFinishing()) {
            return;
        }
        if (r != null && r.optInt("r", -1) == 120) {
            activity.prepareMatch();
            return;
        }
        if (r == null || r.optInt("r", -1) != 0) {
            activity.handleChannelEvent(2, "aloha/" + action + " failed: " + (r == null ? "no answer" : r.optInt("r")));
            return;
        }
        final String channel = r.optString("c", "");
        if (channel.length() == 0) {
            handler.postDelayed(() -> {
                if (!released && forSearch == search) {
                    send("poll", forSearch);
                }
            }, POLL_MS);
            return;
        }
        session.setChannel(channel, r.optInt("ht") == 1);
        final Intent up = new Intent("bdy.s.up");
        up.putExtra("chrl.dt", channel);
        up.putExtra("chrl.dt2", String.valueOf(r.optJSONObject("d")));
        up.putExtra("chrl.dt5", r.optLong("pt", -1L));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(up);
        signalling = new WebSocketRTCClient(this);
        signalling.connectToRoom(new AppRTCClient.RoomConnectionParameters(
                AppConfig.server(AppConfig.siteUrl), channel, false, null));
    }

    /** Stops looking and leaves the channel; the partner is told that it closed. */
    void leave() {
        search++;
        handler.removeCallbacksAndMessages(null);
        if (signalling != null) {
            signalling.disconnectFromRoom();
            signalling = null;
        }
        send("leave", search - 1);
        activity.onCallEnded();
    }

    /** The screen closes: no more looking, and the channel is left. */
    public void release() {
        if (!released) {
            leave();
            released = true;
        }
    }

    public void addListener(FrameResolutionTask l) {
        listeners.add(l);
    }

    /** The page now shows the two video views. */
    public void attachVideoViews(ViewGroup page) {
        localStream = page.findViewById(R.id.local_video_view);
        remoteView = page.findViewById(R.id.remote_video_view);
        if (localStream != null) {
            localStream.setMirror(true);
        }
    }

    /** The video views moved to another page: they are the ones there now. */
    public void updateVideoLayout(ViewGroup page) {
        attachVideoViews(page);
        setVideoEnabled(signalling != null);
    }

    /** Shows or hides the partner's video. */
    public void setVideoEnabled(boolean enabled) {
        if (remoteView != null) {
            remoteView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
        if (released || signalling == null) {
            return;
        }
        session.pausedAt = System.currentTimeMillis();
        setVideoEnabled(true);
        activity.onMatched();
    }

    @Override
    public void onChannelClose() {
        if (!released) {
            activity.handleChannelEvent(0, null);
        }
    }

    @Override
    public void onChannelError(String description) {
        if (!released) {
            activity.handleChannelEvent(2, description);
        }
    }

    // The descriptions and candidates would feed WebRTC's peer connection, which doesn't run here.
    @Override
    public void onRemoteDescription(SessionDescription sdp) {
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate) {
    }

    @Override
    public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onWebSocketMessage(String type, JSONObject data) {
    }
}
