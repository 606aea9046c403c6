package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.velbetro.sayhi.IRtcCallback;
import com.velbetro.sayhi.ServerTestCase;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import rtc.IRtcService;

/** The game room voice chat the domino game binds: joining the room's call, and asking for the microphone. */
public class RTCServiceTest extends ServerTestCase {

    /** What the game's callback was told. */
    private static final class Result extends IRtcCallback.Stub {
        volatile Integer result;
        volatile String value;

        @Override
        public void onResult(int result, String value) {
            this.value = value;
            this.result = result;
        }
    }

    /** The other player: answers the offer in the same room. */
    private static final class Player implements AppRTCClient.SignalingEvents {
        final WebSocketRTCClient client = new WebSocketRTCClient(this);

        @Override
        public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
            if (params.offerSdp != null) {
                client.sendAnswerSdp(new SessionDescription(SessionDescription.Type.ANSWER, "v=0\r\ns=answer\r\n"));
            }
        }

        @Override public void onRemoteDescription(SessionDescription sdp) { }
        @Override public void onRemoteIceCandidate(IceCandidate candidate) { }
        @Override public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) { }
        @Override public void onChannelClose() { }
        @Override public void onChannelError(String description) { }
        @Override public void onWebSocketMessage(String type, JSONObject data) { }
    }

    private static IRtcService bind(ServiceController<RTCService> controller) {
        return IRtcService.Stub.asInterface(controller.get().onBind(new Intent("com.renlevik.plugin.moxi.rtc")));
    }

    @Test
    public void connectJoinsTheRoomsCallAndReportsItOnceThePlayersAreConnected() throws Exception {
        ServiceController<RTCService> controller = Robolectric.buildService(RTCService.class).create();
        IRtcService rtc = bind(controller);
        Bundle params = new Bundle();
        params.putString("chrl.dt", "7");
        Result result = new Result();
        rtc.connect(params, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alone in the room: not connected yet", null, result.result);

        Player other = new Player();
        other.client.connectToRoom(new AppRTCClient.RoomConnectionParameters("https://eu.signal.example", "room_7", false, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(0), result.result);
        assertEquals("7", result.value);

        rtc.onDestroy();
        other.client.disconnectFromRoom();
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
    }

    @Test
    public void permissionRequestAsksThroughThePermissionScreenAndPassesTheAnswerOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ServiceController<RTCService> controller = Robolectric.buildService(RTCService.class).create();
        Result result = new Result();
        bind(controller).requestPermission(result);

        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), screen.getComponent().getClassName());
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, screen).setup().get();
        p.onRequestPermissionsResult(105, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        for (int i = 0; i < 100 && result.result == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(Integer.valueOf(PackageManager.PERMISSION_DENIED), result.result);
        assertTrue(p.isFinishing());
        controller.destroy();
    }
}
