package live.brainbattle;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbetro.sayhi.AppConfig;

import effect.EffectMessage;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.List;

import app.request.HttpHelper;
import sg.AppExecutors;
import sg.LevelStats;
import tg.CallSession;
import vg.PeerStatus;

/**
 * The call of a brain battle. A challenge names its room (the Intent's ROOMID); otherwise the partner is found
 * through the server's battle queue (brainbattle/join, then brainbattle/poll every POLL_MS while waiting), the
 * screen is told who it is ("bdy.s.up", as the service would) and the two join the channel over the signalling
 * client; the offer and answer connect the call (no media flows here). The players' presses travel as "bb"
 * events; each finished round is reported to the server (brainbattle/result), whose answer holds the hearts
 * and stars.
 */
public class FlipSession extends CallSession implements AppRTCClient.SignalingEvents,
        PeerConnectionClient.PeerConnectionEvents {

    static final long POLL_MS = 1000L;

    private final MatchFlipActivityApp activity;
    private final FlipBattleController controller;
    private final EglBase eglBase;
    private final boolean video;
    private final Handler handler = new Handler(Looper.getMainLooper());
    public PeerConnectionClient peerConnection;
    private WebSocketRTCClient signalling;
    private AppRTCClient.SignalingParameters signalingParameters;
    private AHASurfaceViewRenderer localRenderer;
    private AHASurfaceViewRenderer remoteRenderer;
    private boolean connected;
    private boolean released;

    public FlipSession(MatchFlipActivityApp activity, Intent intent, FlipBattleController controller, EglBase eglBase) {
        this.activity = activity;
        this.controller = controller;
        this.eglBase = eglBase;
        controller.session = this;
        video = intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true);
        final String room = intent.getStringExtra("org.appspot.apprtc.ROOMID");
        if (room != null) {
            controller.setChannel(room);
            connect(room);
        } else {
            send("join");
        }
    }

    private void send(final String action) {
        final String token = core.AppConfig.sessionToken;
        AppConfig.executor.execute(() -> {
            final HttpHelper h = new HttpHelper();
            h.put("s", token);
            final JSONObject r = h.postJson(AppConfig.server(AppConfig.siteUrl) + "brainbattle/" + action, false);
            handler.post(() -> onReply(action, r));
        });
    }

    private void onReply(String action, JSONObject r) {
        if (released || activity.isFinishing()) {
            return;
        }
        if (r == null || r.optInt("r", -1) != 0) {
            activity.onCallFailed();
            return;
        }
        final String channel = r.optString("c", "");
        if (channel.length() == 0) {
            handler.postDelayed(() -> {
                if (!released) {
                    send("poll");
                }
            }, POLL_MS);
            return;
        }
        controller.setChannel(channel);
        final Intent up = new Intent("bdy.s.up");
        up.putExtra("chrl.dt", channel);
        up.putExtra("chrl.dt2", String.valueOf(r.optJSONObject("d")));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(up);
        connect(channel);
    }

    private void connect(String room) {
        final PeerConnectionClient.PeerConnectionParameters p = new PeerConnectionClient.PeerConnectionParameters(
                video, false, false, 0, 0, 0, 0, "VP8", true, false, 32, "OPUS",
                false, false, false, false, false, false, false, false, false, null);
        peerConnection = new PeerConnectionClient(activity.getApplicationContext(), eglBase, p, null, this);
        signalling = new WebSocketRTCClient(this);
        signalling.connectToRoom(new AppRTCClient.RoomConnectionParameters(
                AppConfig.server(AppConfig.siteUrl), room, false, null));
        activity.onCallStarted();
    }

    /** Tells the partner when I stopped the clock in this round. */
    void sendPress(int round, int ms) {
        if (signalling == null) {
            return;
        }
        try {
            signalling.sendEvent(EffectMessage.create(new JSONObject().put("e", "bb").put("r", round).put("ms", ms)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a finished round (off the UI thread): the partner's time (left), mine (right); the answer's
     * hearts and stars become the player's, and the hearts are drawn again.
     */
    public static void sendFlipResult(FlipSession session, int lbt, int rbt, int round) {
        final HttpHelper h = new HttpHelper();
        h.put("s", core.AppConfig.sessionToken);
        h.put("c", session.controller.getChannelId());
        h.putInt("r", round);
        h.putInt("l", lbt);
        h.putInt("rt", rbt);
        final JSONObject r = h.postJson(AppConfig.server(AppConfig.siteUrl) + "brainbattle/result", false);
        if (r != null && r.optInt("r", -1) == 0) {
            AppExecutors.hp = r.optDouble("hp", AppExecutors.hp);
            LevelStats.stars = r.optInt("st", LevelStats.stars);
            session.activity.runOnUiThread(new SessionUiTask(session.activity, 2));
        }
    }

    @Override
    public void attachView(ViewGroup page) {
        localRenderer = (AHASurfaceViewRenderer) activity.localView;
        remoteRenderer = (AHASurfaceViewRenderer) activity.remoteView;
        localRenderer.init(eglBase.getEglBaseContext(), null, null);
        remoteRenderer.init(eglBase.getEglBaseContext(), null, null);
        localRenderer.setMirror(true);
        bindView(page);
    }

    @Override
    public void bindView(ViewGroup page) {
        if (remoteRenderer != null) {
            remoteRenderer.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (peerConnection != null) {
            peerConnection.setAudioEnabled(enabled);
            if (enabled) {
                peerConnection.startVideoSource();
            } else {
                peerConnection.stopVideoSource();
            }
        }
        if (remoteRenderer != null) {
            remoteRenderer.setVisibility(enabled && connected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void hangUp() {
        if (released) {
            return;
        }
        released = true;
        handler.removeCallbacksAndMessages(null);
        if (signalling == null) {
            // still in the queue
            send("leave");
        } else {
            signalling.disconnectFromRoom();
            signalling = null;
        }
        if (peerConnection != null) {
            peerConnection.close();
        }
        connected = false;
        tellListeners(false);
    }

    @Override
    public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
        if (released) {
            return;
        }
        signalingParameters = params;
        final List<VideoSink> remoteSinks = new ArrayList<>();
        if (remoteRenderer != null) {
            remoteSinks.add(remoteRenderer);
        }
        peerConnection.createPeerConnection(localRenderer, remoteSinks, null, params);
        if (params.initiator) {
            peerConnection.createOffer();
            return;
        }
        if (params.offerSdp != null) {
            peerConnection.setRemoteDescription(params.offerSdp);
            peerConnection.createAnswer();
        }
        if (params.iceCandidates != null) {
            for (IceCandidate c : params.iceCandidates) {
                peerConnection.addRemoteIceCandidate(c);
            }
        }
    }

    @Override
    public void onRemoteDescription(SessionDescription sdp) {
        if (released) {
            return;
        }
        peerConnection.setRemoteDescription(sdp);
        if (signalingParameters != null && !signalingParameters.initiator) {
            peerConnection.createAnswer();
        }
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate) {
        if (!released) {
            peerConnection.addRemoteIceCandidate(candidate);
        }
    }

    @Override
    public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
        if (!released) {
            peerConnection.removeRemoteIceCandidates(candidates);
        }
    }

    @Override
    public void onChannelClose() {
        if (!released) {
            peerExited = true;
            activity.onRemotePeerUpdate(new PeerStatus(PeerStatus.LEFT));
        }
    }

    @Override
    public void onChannelError(String description) {
        if (!released) {
            activity.onCallFailed();
        }
    }

    @Override
    public void onWebSocketMessage(String type, JSONObject data) {
        if (!released && "bb".equals(type)) {
            controller.onPeerPress(data.optInt("r"), data.optInt("ms", -1));
        }
    }

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        if (signalling == null || signalingParameters == null) {
            return;
        }
        if (signalingParameters.initiator) {
            signalling.sendOfferSdp(sdp);
        } else {
            signalling.sendAnswerSdp(sdp);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        if (signalling != null) {
            signalling.sendLocalIceCandidate(candidate);
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        if (signalling != null) {
            signalling.sendLocalIceCandidateRemovals(candidates);
        }
    }

    @Override
    public void onIceConnected() {
        // told from inside the offer/answer exchange: the screen hears of it afterwards
        handler.post(() -> {
            if (!released) {
                connected = true;
                bindView(null);
                tellListeners(true);
                activity.onCallConnected();
            }
        });
    }

    @Override
    public void onIceDisconnected() {
        handler.post(() -> {
            if (!released) {
                activity.onCallFailed();
            }
        });
    }

    @Override
    public void onPeerConnectionClosed() {
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
    }

    @Override
    public void onPeerConnectionError(String description) {
        onIceDisconnected();
    }
}
