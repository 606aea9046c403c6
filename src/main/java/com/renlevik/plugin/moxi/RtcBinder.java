package com.renlevik.plugin.moxi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.IRtcCallback;
import com.velbetro.sayhi.SharedState;

import java.util.ArrayList;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SharedEglBase;
import org.webrtc.StatsReport;

import rtc.IRtcService;

/**
 * RTCService's binder: the voice chat of a game room. connect joins the room's call ("chrl.dt" is
 * the room id) and tells the callback 0 and the room once the peers are connected; start and stop
 * (and setMicEnabled) turn my microphone on and off, setSpeakerEnabled picks speaker or earpiece;
 * requestPermission asks for the microphone through
 * PermissionActivity when it isn't granted yet. All work runs on the main thread.
 */
final class RtcBinder extends Binder implements IRtcService {

    private final RTCService service;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private WebSocketRTCClient client;
    private PeerConnectionClient peerConnection;
    private AppRTCAudioManager audioManager;
    private AppRTCClient.SignalingParameters signaling;
    private IRtcCallback connectCallback;
    private String roomId;

    RtcBinder(RTCService service) {
        this.service = service;
        // lets IRtcService.Stub.asInterface hand this object to binders in the same process
        attachInterface(this, "rtc.IRtcService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private static void tell(IRtcCallback callback, int result, String value) {
        try {
            callback.onResult(result, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestPermission(final IRtcCallback callback) {
        if (ContextCompat.checkSelfPermission(service, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            tell(callback, PackageManager.PERMISSION_GRANTED, "");
            return;
        }
        PermissionActivity.sharedState = new SharedState(result -> tell(callback, result, ""));
        final Intent intent = new Intent(service, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    @Override
    public void connect(final Bundle params, final IRtcCallback callback) {
        handler.post(() -> join(params.getString("chrl.dt"), callback));
    }

    private void join(String room, IRtcCallback callback) {
        leave();
        roomId = room;
        connectCallback = callback;
        final PeerConnectionClient.PeerConnectionParameters p = new PeerConnectionClient.PeerConnectionParameters(
                false, false, false, 0, 0, 0, 0, "VP8", true, false, 32, "OPUS",
                false, false, false, false, false, false, false, false, false, null);
        peerConnection = new PeerConnectionClient(service.getApplicationContext(), SharedEglBase.get(), p, null, peerEvents);
        client = new WebSocketRTCClient(signalingEvents);
        client.connectToRoom(new AppRTCClient.RoomConnectionParameters("https://eu.signal.example", "room_" + room, false, null));
        audioManager = AppRTCAudioManager.create(service.getApplicationContext());
        audioManager.start(null, null);
    }

    private void leave() {
        if (client != null) {
            client.disconnectFromRoom();
            client = null;
        }
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        signaling = null;
        connectCallback = null;
    }

    @Override
    public void disconnect() {
        handler.post(this::leave);
    }

    @Override
    public void start() {
        handler.post(() -> {
            if (peerConnection != null) peerConnection.setAudioEnabled(true);
        });
    }

    @Override
    public void stop() {
        handler.post(() -> {
            if (peerConnection != null) peerConnection.setAudioEnabled(false);
        });
    }

    @Override
    public void setMicEnabled(final boolean enabled) {
        handler.post(() -> {
            if (peerConnection != null) peerConnection.setAudioEnabled(enabled);
        });
    }

    @Override
    public void setSpeakerEnabled(final boolean enabled) {
        handler.post(() -> {
            if (audioManager != null) {
                audioManager.setDefaultAudioDevice(enabled ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
                        : AppRTCAudioManager.AudioDevice.EARPIECE);
            }
        });
    }

    @Override
    public void onDestroy() {
        handler.post(() -> {
            leave();
            service.stopSelf();
        });
    }

    private final PeerConnectionClient.PeerConnectionEvents peerEvents = new PeerConnectionClient.PeerConnectionEvents() {
        @Override
        public void onLocalDescription(SessionDescription sdp) {
            if (client == null || signaling == null) return;
            if (signaling.initiator) {
                client.sendOfferSdp(sdp);
            } else {
                client.sendAnswerSdp(sdp);
            }
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            if (client != null) client.sendLocalIceCandidate(candidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            if (client != null) client.sendLocalIceCandidateRemovals(candidates);
        }

        @Override
        public void onIceConnected() {
            if (connectCallback != null) tell(connectCallback, 0, roomId);
        }

        @Override
        public void onIceDisconnected() {
            handler.post(() -> leave());
        }

        @Override
        public void onPeerConnectionClosed() {
        }

        @Override
        public void onPeerConnectionStatsReady(StatsReport[] reports) {
        }

        @Override
        public void onPeerConnectionError(String description) {
            if (connectCallback != null) tell(connectCallback, 1, description);
        }
    };

    private final AppRTCClient.SignalingEvents signalingEvents = new AppRTCClient.SignalingEvents() {
        @Override
        public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
            if (peerConnection == null) return;
            signaling = params;
            peerConnection.createPeerConnection(null, new ArrayList<>(), null, params);
            if (params.initiator) {
                peerConnection.createOffer();
                return;
            }
            if (params.offerSdp != null) {
                peerConnection.setRemoteDescription(params.offerSdp);
                peerConnection.createAnswer();
            }
            if (params.iceCandidates != null) {
                for (IceCandidate c : params.iceCandidates) peerConnection.addRemoteIceCandidate(c);
            }
        }

        @Override
        public void onRemoteDescription(SessionDescription sdp) {
            if (peerConnection == null) return;
            peerConnection.setRemoteDescription(sdp);
            if (signaling != null && !signaling.initiator) peerConnection.createAnswer();
        }

        @Override
        public void onRemoteIceCandidate(IceCandidate candidate) {
            if (peerConnection != null) peerConnection.addRemoteIceCandidate(candidate);
        }

        @Override
        public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
            if (peerConnection != null) peerConnection.removeRemoteIceCandidates(candidates);
        }

        @Override
        public void onChannelClose() {
            handler.post(() -> leave());
        }

        @Override
        public void onChannelError(String description) {
            handler.post(() -> {
                if (connectCallback != null) tell(connectCallback, 1, description);
                leave();
            });
        }

        @Override
        public void onWebSocketMessage(String type, JSONObject data) {
        }
    };
}
