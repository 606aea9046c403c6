package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import effect.EffectItem;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/** The one-to-one call screen: joining the room, the offer/answer with the peer, the controls and the ends of a call. */
public class MoxiChatActivityTest extends ServerTestCase {

    /** The other side of the call, as a second signalling client in the same room that answers the offer. */
    private static final class Peer implements AppRTCClient.SignalingEvents {
        WebSocketRTCClient client = new WebSocketRTCClient(this);
        SessionDescription offer;
        boolean closed;
        JSONObject lastEvent;

        @Override
        public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
            offer = params.offerSdp;
            if (offer != null) {
                client.sendAnswerSdp(new SessionDescription(SessionDescription.Type.ANSWER, "v=0\r\ns=answer\r\n"));
            }
        }

        @Override public void onRemoteDescription(SessionDescription sdp) { }
        @Override public void onRemoteIceCandidate(IceCandidate candidate) { }
        @Override public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) { }
        @Override public void onChannelClose() { closed = true; }
        @Override public void onChannelError(String description) { }
        @Override public void onWebSocketMessage(String type, JSONObject data) { lastEvent = data; }
    }

    private ActivityController<MoxiChatActivity> controller;
    private final java.util.List<Peer> peers = new java.util.ArrayList<>();

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (Peer p : peers) {
            p.client.disconnectFromRoom();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MoxiChatActivity startAudioCall(String room) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.RECORD_AUDIO);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoxiChatActivity.class)
                .putExtra("chrl.dt2", room).putExtra("chrl.dt4", false).putExtra("chrl.dt5", "bob");
        controller = Robolectric.buildActivity(MoxiChatActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Peer join(String room) {
        Peer peer = new Peer();
        peers.add(peer);
        peer.client.connectToRoom(new AppRTCClient.RoomConnectionParameters("https://eu.signal.example", room, false, null));
        shadowOf(Looper.getMainLooper()).idle();
        return peer;
    }

    @Test
    public void audioCallConnectsToThePeerAndEndsByTheButton() {
        MoxiChatActivity a = startAudioCall("room-audio");
        assertEquals(a.getString(R.string.please_wait), ((TextView) a.findViewById(R.id.tv_call_status)).getText().toString());
        assertEquals("bob", ((TextView) a.findViewById(R.id.tv_name_large)).getText().toString());

        Peer peer = join("room-audio");
        assertNotNull("the caller's offer waits in the room", peer.offer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.audioOnly), ((TextView) a.findViewById(R.id.tv_call_status)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.audio_timer).getVisibility());

        a.findViewById(R.id.bt_end_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue("the peer is told the call ended", peer.closed);
    }

    @Test
    public void peerLeavingEndsTheCall() {
        MoxiChatActivity a = startAudioCall("room-leave");
        Peer peer = join("room-leave");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        peer.client.disconnectFromRoom();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void micButtonMutesAndSpeakerButtonGoesToTheEarpiece() {
        MoxiChatActivity a = startAudioCall("room-mic");
        join("room-mic");
        ImageView mic = a.findViewById(R.id.bt_mic);
        mic.performClick();
        assertEquals(R.drawable.img_toggle_mic_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
        mic.performClick();
        assertEquals(R.drawable.img_toggle_mic_on, shadowOf(mic.getDrawable()).getCreatedFromResId());
        // connected audio calls start on the earpiece; the button goes back to the speaker
        ImageView sound = a.findViewById(R.id.bt_sound_device);
        sound.performClick();
        assertEquals(R.drawable.img_toggle_mute_off_solo, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoCallWithoutACameraShowsTheErrorAndEndsUnconnected() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoxiChatActivity.class)
                .putExtra("chrl.dt2", "room-video").putExtra("chrl.dt4", true);
        controller = Robolectric.buildActivity(MoxiChatActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MoxiChatActivity a = controller.get();
        assertEquals(View.GONE, a.findViewById(R.id.bt_sound_device).getVisibility());
        android.app.AlertDialog error = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Failed to open camera", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void videoCallSendsMyPickedEffectAndShowsThePeersOnMyVideo() throws Exception {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("1", front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoxiChatActivity.class)
                .putExtra("chrl.dt2", "room-effect").putExtra("chrl.dt4", true);
        controller = Robolectric.buildActivity(MoxiChatActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MoxiChatActivity a = controller.get();
        Peer peer = join("room-effect");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_exit).getVisibility());

        // I pick "lomo": it decorates the peer's video (the small one) and the peer is told
        a.findViewById(R.id.bt_filter).performClick();
        ViewGroup choices = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        choices.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AHASurfaceViewRenderer pip = a.findViewById(R.id.pip_video_view);
        assertEquals("lomo", pip.getCurrentEffect().getName());
        assertEquals("lomo", peer.lastEvent.getJSONObject("gt").getJSONObject("0").getString("n"));

        // the peer's pick decorates my own video (the full-screen one)
        peer.client.sendEvent(new EffectItem(0, "gray", null).toMessage());
        shadowOf(Looper.getMainLooper()).idle();
        AHASurfaceViewRenderer full = a.findViewById(R.id.fullscreen_video_view);
        assertEquals("gray", full.getCurrentEffect().getName());
    }

    @Test
    public void refusedMicrophoneEndsTheCallUnconnected() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoxiChatActivity.class)
                .putExtra("chrl.dt2", "room-denied").putExtra("chrl.dt4", false);
        controller = Robolectric.buildActivity(MoxiChatActivity.class, i).setup();
        MoxiChatActivity a = controller.get();
        a.onRequestPermissionsResult(106, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // denied for good: the system settings are offered first; declining them ends the call
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(a.isFinishing());
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
