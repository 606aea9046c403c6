// Stand-in for the AppRTC demo's WebSocket signalling client and its room server (which no registry serves,
// and whose server is not rebuilt): the rooms live in this process. Two clients that join the same room id
// exchange descriptions, candidates and events; the first in is the initiator, a later one gets the offer
// and candidates sent so far; a third is refused. Events reach the other client on the main thread.
package org.appspot.apprtc;

import android.os.Handler;
import android.os.Looper;

import effect.EffectMessage;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketRTCClient implements AppRTCClient {

    /** One room: its (at most two) clients, and what the initiator sent before anyone else came. */
    private static final class Room {
        final List<WebSocketRTCClient> clients = new ArrayList<>();
        SessionDescription offer;
        final List<IceCandidate> candidates = new ArrayList<>();
    }

    private static final Map<String, Room> ROOMS = new HashMap<>();
    private static int nextClientId = 1;

    private final SignalingEvents events;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String roomId;

    public WebSocketRTCClient(SignalingEvents events) {
        this.events = events;
    }

    @Override
    public void connectToRoom(RoomConnectionParameters p) {
        final SignalingParameters params;
        synchronized (ROOMS) {
            Room room = ROOMS.get(p.roomId);
            if (room == null) {
                room = new Room();
                ROOMS.put(p.roomId, room);
            }
            if (room.clients.size() >= 2) {
                handler.post(() -> events.onChannelError("Room is full"));
                return;
            }
            roomId = p.roomId;
            room.clients.add(this);
            final boolean initiator = room.clients.size() == 1;
            params = new SignalingParameters(new ArrayList<>(), initiator, String.valueOf(nextClientId++),
                    initiator ? null : room.offer, initiator ? null : new ArrayList<>(room.candidates));
        }
        handler.post(() -> events.onConnectedToRoom(params));
    }

    /** The other client in my room, or null while I am alone. */
    private WebSocketRTCClient peer() {
        synchronized (ROOMS) {
            final Room room = roomId == null ? null : ROOMS.get(roomId);
            if (room == null) {
                return null;
            }
            for (WebSocketRTCClient c : room.clients) {
                if (c != this) {
                    return c;
                }
            }
            return null;
        }
    }

    @Override
    public void sendOfferSdp(final SessionDescription sdp) {
        synchronized (ROOMS) {
            final Room room = roomId == null ? null : ROOMS.get(roomId);
            if (room != null) {
                room.offer = sdp;
            }
        }
        final WebSocketRTCClient peer = peer();
        if (peer != null) {
            peer.handler.post(() -> peer.events.onRemoteDescription(sdp));
        }
    }

    @Override
    public void sendAnswerSdp(final SessionDescription sdp) {
        final WebSocketRTCClient peer = peer();
        if (peer != null) {
            peer.handler.post(() -> peer.events.onRemoteDescription(sdp));
        }
    }

    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        final WebSocketRTCClient peer = peer();
        if (peer != null) {
            peer.handler.post(() -> peer.events.onRemoteIceCandidate(candidate));
            return;
        }
        synchronized (ROOMS) {
            final Room room = roomId == null ? null : ROOMS.get(roomId);
            if (room != null) {
                room.candidates.add(candidate);
            }
        }
    }

    @Override
    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
        final WebSocketRTCClient peer = peer();
        if (peer != null) {
            peer.handler.post(() -> peer.events.onRemoteIceCandidatesRemoved(candidates));
        }
    }

    /** An event for the peer's screen (effects and the like); dropped while alone in the room. */
    public void sendEvent(final EffectMessage message) {
        final WebSocketRTCClient peer = peer();
        if (peer != null && message != null) {
            peer.handler.post(() -> peer.events.onWebSocketMessage(message.getType(), message.json));
        }
    }

    /** Leaves the room; the other client is told that the channel closed. */
    @Override
    public void disconnectFromRoom() {
        final WebSocketRTCClient peer = peer();
        synchronized (ROOMS) {
            final Room room = roomId == null ? null : ROOMS.get(roomId);
            if (room != null) {
                room.clients.remove(this);
                if (room.clients.isEmpty()) {
                    ROOMS.remove(roomId);
                }
            }
            roomId = null;
        }
        if (peer != null) {
            peer.handler.post(peer.events::onChannelClose);
        }
    }
}
