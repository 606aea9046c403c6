/*
 * Runs a one-to-one WebRTC call screen. onCreate reads a room id and a video-or-audio flag from
 * the launching intent, then lays out either two video renderers or an audio-only name and avatar
 * view. It then asks for the Bluetooth connect permission or the camera or microphone permission.
 * startCall creates the shared EGL context, the renderers, the peer connection client and the
 * WebSocket signaling client, then joins the room. Signaling and peer-connection callbacks are
 * posted to the UI thread as task objects, and startPeerConnection opens a camera and creates an
 * offer or an answer. Two VideoSinkProxy objects feed the picture-in-picture and fullscreen
 * renderers; their targets and the visual effects are swapped together, and releaseResources tears
 * everything down, sets the activity result and finishes.
 */
package com.renlevik.plugin.moxi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import callbacks.ActivityCallback;
import callbacks.AudioStartCallback;
import callbacks.ErrorDialogListener;
import callbacks.FeedClickListener;
import callbacks.NavigationCallback;

import com.velbetro.sayhi.moxi_app.R;

import common.utils.NavigationUtils;
import common.utils.AppUtils;

import compat.DeviceCompat;

import effect.EffectItem;
import effect.EffectMessage;

import image.MatchInfo;

import java.net.URLDecoder;
import java.util.ArrayList;

import live.aha.ui.EffectPopup;

import locale.LanguageHelper;

import media.ArEffect;
import media.NoEffect;
import media.PermissionManager;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCAudioManager.AudioDevice;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.AHAGlRectDrawer;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import storage.EffectStorage;

import tasks.LoadTask;

/**
 * Keeps all call state in instance fields. The static helpers that take the activity as their
 * first argument let the listener and task classes in this package read and change that state
 * without a reference to the enclosing instance.
 */
public class MoxiChatActivity extends AppCompatActivity {

    /**
     * Set to 0 by the static initializer below and never changed in this class.
     */
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Created in onCreate. onActivityResult and onRequestPermissionsResult offer results to it
     * first and fall through to the superclass only when it is null or does not claim the request
     * code.
     */
    private PermissionManager permissionHelper;

    /**
     * Both proxies are retargeted by setSwappedFeeds and cleared by releaseResources.
     * remoteSinkProxy is passed directly to createPeerConnection, and localSinkProxy reaches it
     * through the iceServers list.
     */
    private final VideoSinkProxy localSinkProxy = new VideoSinkProxy();
    private final VideoSinkProxy remoteSinkProxy = new VideoSinkProxy();

    @Nullable
    private String roomId;
    private boolean isVideoCall;

    private EglBase eglBase;

    @Nullable
    private WebSocketRTCClient webSocketClient;

    @Nullable
    private AppRTCClient.SignalingParameters signalingParameters;

    @Nullable
    private PeerConnectionClient peerConnectionClient = null;
    private AppRTCAudioManager audioManager = null;

    @Nullable
    private AHASurfaceViewRenderer pipRenderer = null;
    @Nullable
    private AHASurfaceViewRenderer fullscreenRenderer = null;
    /**
     * Holds video sinks rather than servers: onCreate adds localSinkProxy as its only entry, and
     * startPeerConnection passes the list to createPeerConnection.
     */
    private final ArrayList<VideoSink> iceServers = new ArrayList<>();
    private TextView statusText;
    @Nullable
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    @Nullable
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;

    /**
     * Starts at SPEAKER_PHONE. The bt_sound_device button flips it between SPEAKER_PHONE and
     * EARPIECE, and showConnectedUi forces EARPIECE for audio calls.
     */
    private AudioDevice audioDevice = AudioDevice.SPEAKER_PHONE;

    /**
     * Set just before connectToRoom. The signaling and peer-connection callbacks subtract it from
     * the current time to give their tasks an elapsed time in milliseconds.
     */
    private long callStartTime = 0L;

    /**
     * Selects which renderer each proxy feeds. startCall sets it to true, and showConnectedUi sets
     * it back to false once the call connects.
     */
    private boolean isSwapped;
    private boolean isMicEnabled = true;
    private boolean isFrontFacing = true;

    /**
     * Created lazily by updateEffectForFeed and keyed by EffectItem type; only items of types
     * other than 2 are stored. applyFrameEffect reads key 1 for the received frame effect.
     */
    private SparseArray<EffectItem> effectsByType;
    /**
     * Created on the first press of the filter button; later presses toggle it.
     */
    private EffectPopup effectPopup = null;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        LanguageHelper.wrap(this);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code the PermissionManager does not handle still reaches the default activity
        // handling.
        if (permissionHelper == null || !permissionHelper.handleActivityResult(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under a transparent status bar and keeps the screen on for the
        // whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_solo_calling_app);

        // A missing "chrl.dt4" extra defaults to true, so the screen starts as a video call unless
        // the caller passes false; roomId stays null when "chrl.dt2" is absent.
        roomId = getIntent().getStringExtra("chrl.dt2");
        isVideoCall = getIntent().getBooleanExtra("chrl.dt4", true);

        if (isVideoCall && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int state = DeviceCompat.state;
        }

        // Clears connection state so RESULT_OK cannot be reported before a connection is marked
        // through setConnected.
        isConnected = false;
        signalingParameters = null;

        // Only video calls keep renderer references. The picture-in-picture surface is set as a
        // media overlay so it draws above the fullscreen surface. In audio calls both fields stay
        // null, which the null checks in updateMirror and releaseResources rely on.
        if (isVideoCall) {
            pipRenderer = (AHASurfaceViewRenderer) findViewById(R.id.pip_video_view);
            fullscreenRenderer = (AHASurfaceViewRenderer) findViewById(R.id.fullscreen_video_view);
            pipRenderer.setZOrderMediaOverlay(true);
            pipRenderer.setEnableHardwareScaler(true /* enabled */);
            fullscreenRenderer.setEnableHardwareScaler(true /* enabled */);
        } else {
            findViewById(R.id.pip_video_view).setVisibility(View.GONE);
            findViewById(R.id.fullscreen_video_view).setVisibility(View.GONE);
        }

        statusText = findViewById(R.id.tv_call_status);
        statusText.setText(R.string.please_wait);

        // A single listener routes every control button through onControlClick, which switches on
        // the view id.
        View.OnClickListener listener = vi -> onControlClick(this, vi);

        findViewById(R.id.bt_exit).setOnClickListener(listener);
        findViewById(R.id.bt_end_call).setOnClickListener(listener);
        if (!isVideoCall) {
            findViewById(R.id.bt_camera).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bt_camera).setOnClickListener(listener);
        }
        findViewById(R.id.bt_mic).setOnClickListener(listener);
        ImageView sound = findViewById(R.id.bt_sound_device);
        View filter = findViewById(R.id.bt_filter);
        // Video calls show the filter button and hide the speaker toggle. Audio calls do the
        // reverse and show the peer's name and avatar from the "chrl.dt5" and "chrl.dt6" extras.
        // Any exception while filling these views is printed, and the screen carries on without
        // them.
        if (isVideoCall) {
            sound.setVisibility(View.GONE);
            filter.setOnClickListener(listener);
        } else {
            sound.setOnClickListener(listener);
            sound.setImageResource(R.drawable.img_toggle_mute_on_solo);
            filter.setVisibility(View.GONE);
            try {
                TextView tmp = findViewById(R.id.tv_name_large);

                tmp.setText(getIntent().getStringExtra("chrl.dt5"));
                tmp.setVisibility(View.VISIBLE);
                final String avatarUrl = getIntent().getStringExtra("chrl.dt6");
                ImageView largeAvatar = findViewById(R.id.iv_avatar_large);
                largeAvatar.setVisibility(View.VISIBLE);
                MatchInfo.loadAvatar(this, largeAvatar, avatarUrl, 2, new AvatarLoadCallback(this, largeAvatar, avatarUrl), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isVideoCall) {
            findViewById(R.id.pip_video_container).setOnTouchListener(new PipTouchListener(this));
        }

        // A tap on the fullscreen video, or on the whole layout in an audio call, goes to the same
        // FeedClickListener.
        FeedClickListener fcl = new FeedClickListener(this);
        if (isVideoCall) {
            fullscreenRenderer.setOnClickListener(fcl);
        } else {
            findViewById(R.id.layout_total).setOnClickListener(fcl);
        }

        // Must run before startPeerConnection hands this list to createPeerConnection.
        iceServers.add(localSinkProxy);
        permissionHelper = new PermissionManager(this);

        // Request permissions at startup
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // On API levels above R, BLUETOOTH_CONNECT is a runtime permission. If it is not yet
            // granted, it is requested first and the result goes to ActivityCallback; otherwise
            // the call permission is requested straight away.
            androidx.activity.result.contract.ActivityResultContracts.RequestPermission contract = new androidx.activity.result.contract.ActivityResultContracts.RequestPermission();
            registerForActivityResult(contract, new ActivityCallback(this)).launch(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            requestCallPermission(this);
        }
        NavigationUtils.runWithCallback(this, new NavigationCallback(this), 3);
    }

    @Override
    protected final void onDestroy() {
        // Clears the process-wide default uncaught exception handler, which affects every thread,
        // before teardown.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // releaseResources may already have run from a button or an error dialog. Its null checks
        // make a second call only clear the proxies, set the result and call finish again.
        releaseResources();
        isActive = false;
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper == null || !permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // isActive is true only between onStart and onStop. handleFatalError uses it to choose
        // between showing a dialog and tearing down at once.
        isActive = true;
        // Resumes the video source that onStop paused, so the camera runs only while the screen is
        // visible.
        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoSource();
        }

        // Registered here and unregistered in onStop so each registration has exactly one matching
        // unregister. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, callReceiver, callIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public final void onStop() {
        super.onStop();
        isActive = false;

        if (peerConnectionClient != null) {
            peerConnectionClient.stopVideoSource();
        }

        unregisterReceiver(callReceiver);
    }

    /**
     * End call and exit both tear down the whole call. The mic state changes only when a peer
     * connection exists, but the icon is always redrawn from isMicEnabled. Camera switching goes
     * through the peer connection client with a GameState handler.
     */
    public static void onControlClick(@NonNull MoxiChatActivity activity, @NonNull View view) {
        switch (view.getId()) {
            case R.id.bt_end_call:
            case R.id.bt_exit:
                activity.releaseResources();
                break;
            case R.id.bt_mic: {
                if (activity.peerConnectionClient != null) {
                    activity.isMicEnabled = !activity.isMicEnabled;
                    activity.peerConnectionClient.setAudioEnabled(activity.isMicEnabled);
                }
                ((ImageView) view).setImageResource(activity.isMicEnabled ? R.drawable.img_toggle_mic_on : R.drawable.img_toggle_mic_off);
                break;
            }
            case R.id.bt_camera: {
                if (activity.peerConnectionClient != null) {
                    activity.peerConnectionClient.switchCamera(new GameState(activity));
                }
                break;
            }
            case R.id.bt_sound_device: {
                // The device flips only while an audio manager exists, but the icon always follows
                // audioDevice. For example, SPEAKER_PHONE becomes EARPIECE and the icon becomes
                // img_toggle_mute_on_solo.
                if (activity.audioManager != null) {
                    //对于solo则是speakerphone和earpiece的开关
                    if (AudioDevice.SPEAKER_PHONE.equals(activity.audioDevice)) {
                        activity.audioDevice = AudioDevice.EARPIECE;
                    } else {
                        activity.audioDevice = AudioDevice.SPEAKER_PHONE;
                    }
                    activity.audioManager.setDefaultAudioDevice(activity.audioDevice);
                }
                boolean bSp = activity.audioDevice.equals(AudioDevice.SPEAKER_PHONE);
                ((ImageView) view).setImageResource(bSp ? R.drawable.img_toggle_mute_off_solo : R.drawable.img_toggle_mute_on_solo);
                break;
            }
            case R.id.bt_filter: {
                // Only the first press creates the popup through FilterPopup; each later press
                // toggles the existing one.
                if (activity.effectPopup == null) {
                    activity.effectPopup = new FilterPopup(activity, activity);
                } else {
                    activity.effectPopup.toggle();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Held only during audio calls and released in releaseResources.
     */
    @Nullable
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Acts only for audio calls. The argument is inverted on entry, so passing true picks the
     * proximity screen-off lock and passing false picks a bright wake-up lock. Any lock still held
     * is released before the new one is acquired, so at most one is held. acquire has no timeout,
     * so the lock lasts until released. Exceptions are printed and ignored.
     */
    public static void acquireWakeLock(@NonNull MoxiChatActivity activity, boolean secure) {
        try {
            secure = !secure;
            if (!activity.isVideoCall) {
                final PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                @SuppressWarnings("deprecation")
                int flag = secure ? PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK : PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
                if (activity.wakeLock != null && activity.wakeLock.isHeld()) {
                    activity.wakeLock.release();
                }
                activity.wakeLock = pm.newWakeLock(flag, "moxi_chat:tag");
                activity.wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When isSwappedFeeds is true, remoteSinkProxy draws to the fullscreen renderer and
     * localSinkProxy to the picture-in-picture one; false reverses this. Both renderers are
     * dereferenced without null checks, so this must run only in a video call after onCreate has
     * found them.
     */
    @SuppressWarnings("deprecation")
    private void setSwappedFeeds(boolean isSwappedFeeds) {
        Logging.d("MoxiChatAct", "setSwappedFeeds: " + isSwappedFeeds);
        // Computed before isSwapped is overwritten, so the shader swap below happens only on a
        // real change.
        boolean changed = isSwapped != isSwappedFeeds;
        isSwapped = isSwappedFeeds;
        AHASurfaceViewRenderer remoteRenderer, localRenderer;
        if (isSwappedFeeds) {
            remoteRenderer = fullscreenRenderer;
            localRenderer = pipRenderer;
        } else {
            remoteRenderer = pipRenderer;
            localRenderer = fullscreenRenderer;
        }
        remoteSinkProxy.setTarget(remoteRenderer);
        localSinkProxy.setTarget(localRenderer);

        updateMirror();
        // Without this, an effect would stay on its surface instead of following its feed. Both
        // frame effects are then reapplied with callbacks so they land on their new renderers.
        if (changed) {
            // Swap the shaders between the two renderers together with the feeds.
            ArEffect e1 = fullscreenRenderer.getCurrentEffect();
            ArEffect e2 = pipRenderer.getCurrentEffect();
            pipRenderer.updateShader(e1);
            fullscreenRenderer.updateShader(e2);
            applyFrameEffect(true, true);
            applyFrameEffect(false, true);
        }
    }

    /**
     * Mirrors only the renderer that is the current target of remoteSinkProxy, and only while the
     * front camera is in use. For example, with isSwapped false and the front camera, the
     * picture-in-picture view is mirrored and the fullscreen view is not; after a switch to the
     * back camera, neither is.
     */
    private void updateMirror() {
        if (pipRenderer != null) {
            pipRenderer.setMirror(!isSwapped && isFrontFacing);
        }
        if (fullscreenRenderer != null) {
            fullscreenRenderer.setMirror(isSwapped && isFrontFacing);
        }
    }

    /**
     * Package-level bridge so event handlers outside this class can swap the feeds.
     */
    static void swapFeedsFromEvent(@NonNull MoxiChatActivity activity, boolean b) {
        activity.setSwappedFeeds(b);
    }

    /**
     * For a remote item, the renderer is fullscreen unless the feeds are swapped, and every type
     * except 2 is remembered by type. For a local item, the renderer is picture-in-picture unless
     * swapped; the item is sent to the peer when signaling exists and saved to storage, even when
     * null. Then a null item clears the shader, type 0 sets its shader (or none), type 1 reapplies
     * the frame effect, and type 2 loads only for remote items.
     */
    static void updateEffectForFeed(@NonNull MoxiChatActivity activity, boolean remote, EffectItem item) {
        AHASurfaceViewRenderer renderer;
        if (remote) {
            if (activity.isSwapped) {
                renderer = activity.pipRenderer;
            } else {
                renderer = activity.fullscreenRenderer;
            }
            if (item != null && item.getType() != 2) {
                if (activity.effectsByType == null) {
                    activity.effectsByType = new SparseArray<>(3);
                }
                activity.effectsByType.put(item.getType(), item);
            }
        } else {
            if (activity.isSwapped) {
                renderer = activity.fullscreenRenderer;
            } else {
                renderer = activity.pipRenderer;
            }
            if (item != null && activity.webSocketClient != null) {
                activity.webSocketClient.sendEvent(item.toMessage());
            }
            EffectStorage.save(activity, item, "com.renlevik.plugin.moxi");
        }
        if (item == null) {
            if (null != renderer) {
                renderer.updateShader(new NoEffect());
            }
        } else if (item.getType() == 0) {
            if (null != renderer) {
                ArEffect arEffect = item.getShader();
                if (arEffect == null) {
                    renderer.updateShader(new NoEffect());
                } else {
                    renderer.updateShader(arEffect);
                }
            }
        } else if (item.getType() == 1) {
            // The flag is inverted because applyFrameEffect treats true as the stored local
            // effect. A remote type-1 item is therefore read back from effectsByType, and a local
            // one from the storage just written.
            activity.applyFrameEffect(!remote, true);
        } else if (item.getType() == 2 && remote) {
            final String url = item.url;
            activity.runOnUiThread(new LoadTask(0, activity, item, url));
        }
    }

    /**
     * Package-level bridge so code that changes isFrontFacing can refresh mirroring.
     */
    static void refreshMirror(MoxiChatActivity activity) {
        activity.updateMirror();
    }

    /**
     * Video calls request only CAMERA with code 105; audio calls request RECORD_AUDIO with code
     * 106. The outcome is delivered to PermissionResultCallback.
     */
    public static void requestCallPermission(@NonNull MoxiChatActivity activity) {
        String permission;
        int requestCode;
        if (activity.isVideoCall) {
            permission = Manifest.permission.CAMERA;
            requestCode = 105;
        } else {
            permission = Manifest.permission.RECORD_AUDIO;
            requestCode = 106;
        }
        activity.permissionHelper.requestPermission(permission, requestCode, new PermissionResultCallback(activity));
    }

    /**
     * Makes two passes over the device names: front-facing cameras first, then the rest. The first
     * capturer that is not null wins, and isFrontFacing records which kind it was so mirroring
     * matches. Returns null when there are no cameras or every createCapturer call returns null.
     */
    private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d("MoxiChatAct", "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("MoxiChatAct", "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    isFrontFacing = true;
                    return videoCapturer;
                }
            }
        }
        // Then look for the other cameras.
        Logging.d("MoxiChatAct", "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d("MoxiChatAct", "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    isFrontFacing = false;
                    return videoCapturer;
                }
            }
        }

        return null;
    }


    // Disconnect from peers and release everything.
    static void hangUp(@NonNull MoxiChatActivity activity) {
        activity.releaseResources();
    }

    /**
     * Returns true only when it closed a showing popup, so the caller can consume the key or menu
     * event. Otherwise nothing changes and it returns false.
     */
    public static boolean dismissEffectPopup(@NonNull MoxiChatActivity activity) {
        //menu 被点击的时候并且menu showing的时候要先dismiss
        if (activity.effectPopup != null && activity.effectPopup.isShowing()) {
            activity.effectPopup.toggle();
            return true;
        }
        return false;

    }

    /**
     * Cancelling the exit dialog ends the call as well as closing the dialog.
     */
    public static void onExitDialogCancel(@NonNull MoxiChatActivity activity, @NonNull DialogInterface dialog) {
        dialog.cancel();
        activity.releaseResources();
    }

    /**
     * Marks the activity inactive and detaches both proxies first. Because VideoSinkProxy is
     * synchronized, any frame in progress finishes before the renderers are released, and later
     * frames are dropped. The EGL base is released only together with the peer connection client,
     * since startCall creates both.
     */
    private void releaseResources() {
        isActive = false;
        localSinkProxy.setTarget(null);
        remoteSinkProxy.setTarget(null);

        if (webSocketClient != null) {
            webSocketClient.disconnectFromRoom();
            webSocketClient = null;
        }
        if (pipRenderer != null) {
            pipRenderer.release();
            pipRenderer = null;
        }
        if (fullscreenRenderer != null) {
            fullscreenRenderer.release();
            fullscreenRenderer = null;
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            eglBase.release();
            peerConnectionClient = null;
        }
        if (audioManager != null) {
            try {
                audioManager.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioManager = null;
        }
        // RESULT_OK is reported only when the call was marked connected and no fatal error set
        // isEnding; every other ending reports RESULT_CANCELED.
        if (!isConnected || isEnding) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK);
        }
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * While the effect popup is showing, a tap only closes it; otherwise the tap shows or hides
     * the bottom control bar.
     */
    public static void onControlHide(@NonNull MoxiChatActivity activity) {
        if (activity.effectPopup != null && activity.effectPopup.isShowing()) {
            activity.effectPopup.toggle();
            return;
        }
        View v = activity.findViewById(R.id.layout_bottom);
        v.setVisibility((v.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
    }

    /**
     * Reapplies a frame effect without a completion callback.
     */
    static void updateFeedEffect(@NonNull MoxiChatActivity activity, boolean remote) {
        activity.applyFrameEffect(remote, false);
    }

    // Applies the stored (remote == true) or received frame effect to the matching renderer.
    private void applyFrameEffect(boolean remote, boolean withCallback) {
        // Posted with runOnUiThread, which runs the code at once when already on the UI thread.
        // The stored effect is the first item of type 1 in the saved list, and the received effect
        // is effectsByType key 1. The fullscreen renderer is chosen for the stored effect when
        // swapped, or for the received one when not swapped.
        this.runOnUiThread(() -> {
            EffectItem effectItem = null;
            if (remote) {
                JSONObject obj = EffectStorage.load(this, "com.renlevik.plugin.moxi");
                ArrayList<EffectItem> effectItemArrayList = EffectItem.parseList(this, obj);
                if (effectItemArrayList.size() > 0) {
                    for (EffectItem item : effectItemArrayList) {
                        if (item.getType() == 1) {
                            effectItem = item;
                            break;
                        }
                    }
                }
            } else {
                if (this.effectsByType != null) {
                    effectItem = this.effectsByType.get(1);
                }
            }

            AHASurfaceViewRenderer r1;
            if ((this.isSwapped && remote) || (!this.isSwapped && !remote)) {
                r1 = this.fullscreenRenderer;
            } else {
                r1 = this.pipRenderer;
            }
            if (effectItem != null) {
                // Only calls that pass withCallback as true get a FeedCallback; without an item,
                // the frame overlay is removed.
                effectItem.apply(this, r1, withCallback ? new FeedCallback(this, remote) : null);
            } else {
                r1.updateFrameDrawable(null);
            }
        });
    }

    /**
     * Returns without changes when there is no peer connection or a fatal error is ending the
     * call. Stats events are then turned on at a 1000 ms interval.
     */
    static void showConnectedUi(@NonNull MoxiChatActivity activity) {
        long ms = System.currentTimeMillis();
        if (activity.peerConnectionClient == null || activity.isEnding) {
            return;
        }
        activity.peerConnectionClient.enableStatsEvents(true, 1000);
        if (activity.isVideoCall) {
            // Un-swapping puts remoteSinkProxy's feed into the picture-in-picture view. That view
            // is revealed here, after startCall left it invisible, and the end-call button gives
            // way to exit.
            activity.setSwappedFeeds(false);

            activity.findViewById(R.id.bt_end_call).setVisibility(View.GONE);
            activity.findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
            activity.pipRenderer.setVisibility(View.VISIBLE);
            activity.statusText.setVisibility(View.GONE);

            // Stored effects are sent to the peer as an "aha" event with key "effect" and the
            // saved object under "gt". This is the same shape onWebSocketMessage parses on the
            // receiving side.
            JSONObject json = EffectStorage.load(activity, "com.renlevik.plugin.moxi");
            if (json != null && json.length() > 0) {
                JSONObject msg = new JSONObject();
                try {
                    msg.put("e", "aha");
                    msg.put("k", "effect");
                    msg.put("gt", json);
                    EffectMessage message = EffectMessage.create(msg);
                    if (activity.webSocketClient != null) {
                        activity.webSocketClient.sendEvent(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Audio calls start a timer from the moment of connection and route sound to the
            // earpiece. This overrides the speakerphone default and keeps audioDevice in step for
            // the toggle button.
            activity.statusText.setText(R.string.audioOnly);
            Chronometer cmt = activity.findViewById(R.id.audio_timer);
            cmt.setBase(SystemClock.elapsedRealtime());
            cmt.setVisibility(View.VISIBLE);
            cmt.start();

            activity.audioManager.setDefaultAudioDevice(AudioDevice.EARPIECE);
            activity.audioDevice = AudioDevice.EARPIECE;

            Toast.makeText(activity, R.string.hint_place_phone_to_ear, Toast.LENGTH_LONG).show();
        }
        activity.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
    }

    /**
     * Every renderer and connection shares the EGL base returned by SharedEglBase. For video
     * calls, the picture-in-picture renderer fits its frame and stays invisible until
     * showConnectedUi, the fullscreen renderer fills its frame, and the feeds start swapped.
     */
    static void startCall(@NonNull MoxiChatActivity activity) {
        EglBase eb = activity.eglBase = org.webrtc.SharedEglBase.get();

        // Create video renderers.
        if (activity.isVideoCall) {
            activity.pipRenderer.init(eb.getEglBaseContext(), new AHAGlRectDrawer(), null /* rendererEvents */);
            activity.pipRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            activity.pipRenderer.setVisibility(View.INVISIBLE);

            activity.fullscreenRenderer.init(activity.eglBase.getEglBaseContext(), new AHAGlRectDrawer(), null /* rendererEvents */);
            activity.fullscreenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            activity.setSwappedFeeds(true /* isSwappedFeeds */);
        }
        // Create peer connection parameters.
        activity.peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
                activity.isVideoCall,
                false, // noAudioProcessing
                false, // aecDump
                640, 480, 0, 1000,
                "VP8", //videoCodec,
                true, false, 32,
                "OPUS", //audioCodec,
                false, false, false, false,
                false, false, false, false, false,
                null
        );
        // The parameters ask for 640x480 VP8 video when video is enabled and OPUS audio.
        activity.webSocketClient = new WebSocketRTCClient(activity.signalingEvents);
        activity.roomConnectionParameters = new AppRTCClient.RoomConnectionParameters("https://eu.signal.example", activity.roomId, false /* loopback */, null/*connectionUrl*/);
        activity.peerConnectionClient = new PeerConnectionClient(activity.getApplicationContext(), activity.eglBase, activity.peerConnectionParameters, null, activity.peerConnectionEvents);

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        // The factory must exist before startPeerConnection calls createPeerConnection.
        activity.peerConnectionClient.createPeerConnectionFactory(options);
        boolean hasConnect = activity.webSocketClient != null;
        if (hasConnect) {
            // Taken just before connectToRoom, so the elapsed times in later callbacks count from
            // the moment of joining the room.
            activity.callStartTime = System.currentTimeMillis();
            final AppRTCClient.RoomConnectionParameters rcp = activity.roomConnectionParameters;
            final String url = rcp.roomUrl;
            activity.webSocketClient.connectToRoom(rcp);
            // Create and audio manager that will take care of audio routing,
            // audio modes, audio device enumeration etc.
            activity.audioManager = AppRTCAudioManager.create(activity.getApplicationContext());
            try {
                // Only audio calls get an ActivityCallback as the second argument. A failure to
                // start is printed, and the call continues without audio routing.
                activity.audioManager.start(new AudioStartCallback(activity), activity.isVideoCall ? null : new ActivityCallback(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the room's signaling parameters for the getters. Then, for video calls, it opens a
     * camera with the Camera2 API when supported on API M and above, or with Camera1 otherwise,
     * using texture capture on M and above.
     */
    static void startPeerConnection(@NonNull MoxiChatActivity activity, @NonNull AppRTCClient.SignalingParameters params) {
        long current = System.currentTimeMillis();
        activity.signalingParameters = params;
        final boolean isVideo = activity.peerConnectionParameters.videoCallEnabled;
        CameraVideoCapturer videoCapturer = null;
        openCamera:
        if (isVideo) {
            CameraVideoCapturer capturer;
            if (Camera2Enumerator.isSupported(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    activity.runOnUiThread(new UiTask(2, activity, "need capture to texture"));
                    break openCamera;
                }
                Logging.d("MoxiChatAct", "Creating capturer using camera2 API.");
                capturer = activity.createCameraCapturer(new Camera2Enumerator(activity));
            } else {
                Logging.d("MoxiChatAct", "Creating capturer using camera1 API.");
                capturer = activity.createCameraCapturer(new Camera1Enumerator(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M));
            }
            // A missing camera posts an error task, but the peer connection is still created below
            // with a null capturer.
            if (capturer == null) {
                activity.runOnUiThread(new UiTask(2, activity, "Failed to open camera"));
            } else {
                videoCapturer = capturer;
            }
        }

        activity.peerConnectionClient.createPeerConnection(activity.remoteSinkProxy, activity.iceServers, videoCapturer, activity.signalingParameters);

        // The initiator creates the offer. Otherwise any offer the room already held is applied
        // before answering, because the answer is built from the remote description, and then the
        // room's queued ICE candidates are added.
        if (activity.signalingParameters.initiator) {
            activity.peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                activity.peerConnectionClient.setRemoteDescription(params.offerSdp);
                activity.peerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    activity.peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    /**
     * Errors from both clients are posted to the UI thread as UiTask code 2, the same code used
     * for camera failures.
     */
    static void reportError(@NonNull MoxiChatActivity activity, final String description) {
        activity.runOnUiThread(new UiTask(2, activity, description));
    }

    /**
     * isEnding makes only the first fatal error act. It also makes releaseResources report
     * RESULT_CANCELED and showConnectedUi return early. When the screen is stopped, there is no
     * dialog and teardown runs at once; otherwise a dialog that cannot be cancelled waits for OK.
     */
    public static void handleFatalError(@NonNull MoxiChatActivity activity, String disconnectReason) {
        if (!activity.isEnding) {
            activity.isEnding = true;
            if (!activity.isActive) {
                activity.releaseResources();
            } else {
                final AlertDialog.Builder backAlert = new AlertDialog.Builder(activity);
                backAlert.setTitle("Error").setMessage(disconnectReason).setCancelable(false)
                        .setNeutralButton("OK", new ErrorDialogListener(activity, 1)).create().show();
            }
        }
    }

    /**
     * These accessors give the package's listener and task classes access to the private call
     * state.
     */
    static PermissionManager getPermissionManager(MoxiChatActivity activity) {
        return activity.permissionHelper;
    }

    static PeerConnectionClient getPeerConnectionClient(MoxiChatActivity activity) {
        return activity.peerConnectionClient;
    }

    static PeerConnectionClient.PeerConnectionParameters getPeerConnectionParameters(MoxiChatActivity activity) {
        return activity.peerConnectionParameters;
    }

    static AHASurfaceViewRenderer getPipRenderer(MoxiChatActivity activity) {
        return activity.pipRenderer;
    }

    static AppRTCClient.SignalingParameters getSignalingParameters(MoxiChatActivity activity) {
        return activity.signalingParameters;
    }

    /**
     * isConnected decides between RESULT_OK and RESULT_CANCELED in releaseResources.
     */
    static void setConnected(MoxiChatActivity activity, boolean connected) {
        activity.isConnected = connected;
    }

    static void setFrontFacing(MoxiChatActivity activity, boolean frontFacing) {
        activity.isFrontFacing = frontFacing;
    }

    static AppRTCClient getWebSocketClient(MoxiChatActivity activity) {
        return activity.webSocketClient;
    }

    static long getCallStartTime(MoxiChatActivity activity) {
        return activity.callStartTime;
    }

    static void readConnected(MoxiChatActivity activity) {
        boolean connected = activity.isConnected;
    }

    static boolean isCallEnding(MoxiChatActivity activity) {
        return activity.isEnding;
    }

    static boolean isFeedsSwapped(MoxiChatActivity activity) {
        return activity.isSwapped;
    }

    /**
     * isActive follows onStart and onStop, isEnding is latched by handleFatalError, and
     * isConnected is set through setConnected.
     */
    private boolean isActive;
    private boolean isEnding;
    private boolean isConnected;

    /**
     * Each callback wraps its data in a task run through runOnUiThread, so its work touches views
     * and fields on the UI thread. Local descriptions pass 1 and remote ones pass 0 to
     * SessionDescriptionTask, each with the time elapsed since callStartTime.
     */
    private final PeerConnectionClient.PeerConnectionEvents peerConnectionEvents = new PeerConnectionClient.PeerConnectionEvents() {

        // Send local peer connection SDP and ICE candidates to remote party.
        @Override
        public void onLocalDescription(final SessionDescription sdp) {
            long ms = System.currentTimeMillis();
            MoxiChatActivity.this.runOnUiThread(new SessionDescriptionTask(MoxiChatActivity.this, sdp, ms - MoxiChatActivity.this.callStartTime, 1));
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            MoxiChatActivity.this.runOnUiThread(new UiTask(1, MoxiChatActivity.this, candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            MoxiChatActivity.this.runOnUiThread(new ValueTask(1, MoxiChatActivity.this, candidates));
        }

        @Override
        public void onIceConnected() {
            long ms = System.currentTimeMillis();
            MoxiChatActivity.this.runOnUiThread(new DragTouchListener(MoxiChatActivity.this, ms - MoxiChatActivity.this.callStartTime));
        }

        @Override
        public void onIceDisconnected() {
            MoxiChatActivity.this.runOnUiThread(new IceDisconnectedTask(MoxiChatActivity.this, 0));
        }

        @Override
        public void onPeerConnectionClosed() {
        }

        @Override
        public void onPeerConnectionStatsReady(final StatsReport[] reports) {
            MoxiChatActivity.this.runOnUiThread(new ItemClickListener(MoxiChatActivity.this, 0));
        }

        @Override
        public void onPeerConnectionError(final String description) {
            reportError(MoxiChatActivity.this, description);
        }
    };

    /**
     * Mirrors peerConnectionEvents for the signaling side: room join, remote descriptions,
     * candidates and channel close are each posted to the UI thread as a task.
     */
    private final AppRTCClient.SignalingEvents signalingEvents = new AppRTCClient.SignalingEvents() {

        @Override
        public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
            MoxiChatActivity.this.runOnUiThread(new ConnectedToRoomTask(0, MoxiChatActivity.this, params));
        }

        @Override
        public void onRemoteDescription(final SessionDescription sdp) {
            long ms = System.currentTimeMillis();
            MoxiChatActivity.this.runOnUiThread(new SessionDescriptionTask(MoxiChatActivity.this, sdp, ms - MoxiChatActivity.this.callStartTime, 0));
        }

        @Override
        public void onRemoteIceCandidate(final IceCandidate candidate) {
            MoxiChatActivity.this.runOnUiThread(new IceCandidateTask(MoxiChatActivity.this, candidate, 0));
        }

        @Override
        public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
            MoxiChatActivity.this.runOnUiThread(new UiTask(0, MoxiChatActivity.this, candidates));
        }

        @Override
        public void onChannelClose() {
            MoxiChatActivity.this.runOnUiThread(new ChannelCloseTask(MoxiChatActivity.this));
        }

        @Override
        public void onChannelError(final String description) {
            reportError(MoxiChatActivity.this, description);
        }

        // "m" messages are decoded and then dropped, and "zan", "po" and "pf" are ignored. An
        // "aha" message with key "effect" has its "gt" object parsed into effect items, which are
        // posted as ValueTask code 0; other "aha" messages return without posting anything. Any
        // other type shows a toast. JSON or decoding errors are printed, and the message is
        // dropped.
        @Override
        public void onWebSocketMessage(String type, JSONObject data) {
            try {
                data.toString();
                if (type.equals("m")) {
                    final String sCont = URLDecoder.decode(data.getString("d"), "UTF-8");
                    return;
                }
                if (type.equals("zan") || type.equals("po") || type.equals("pf")) {
                    return;
                }
                if (type.equals("aha")) {
                    final String notifyType = data.getString("k");
                    final MoxiChatActivity a = MoxiChatActivity.this;
                    if (notifyType.equals("effect")) {
                        data = data.getJSONObject("gt");
                        if (data != null) {
                            ArrayList<EffectItem> items = EffectItem.parseList(a, data);
                            a.runOnUiThread(new ValueTask(0, MoxiChatActivity.this, items));
                        }
                        return;
                    } else if (notifyType.equals("matched")) {
                        if (data.has("vn") && data.has("gt")) {
                            return;
                        }
                    }
                    if (data.has("e")) {
                        return;
                    }
                    data.put("e", type);
                    return;
                }
                AppUtils.showToast(MoxiChatActivity.this, "Unknown event type:" + type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both methods are synchronized, so the target cannot change while a frame is being delivered.
     * A null target makes onFrame log and drop the frame instead of failing.
     */
    public static final class VideoSinkProxy implements VideoSink {
        private VideoSink target;

        public final synchronized void setTarget(AHASurfaceViewRenderer renderer) {
            this.target = renderer;
        }

        @Override
        public final synchronized void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d("MoxiChatAct", "Dropping frame in proxy because target is null.");
                return;
            }
            target.onFrame(frame);
        }
    }

    /**
     * Filled by the instance initializer below during construction, before onStart can register
     * callReceiver with it.
     */
    private final IntentFilter callIntentFilter = new IntentFilter();

    {
        callIntentFilter.addAction("chrl.aem");
        callIntentFilter.addAction("chrl.rejected");
        callIntentFilter.addAction("chrl.accped");
        callIntentFilter.addAction("chrl.bzy");
    }

    /**
     * For "chrl.aem", an int extra "chrl.dt" of 120 shows the not-enough-points dialog; any other
     * value shows the "chrl.dt2" text as a toast. "chrl.rejected" and "chrl.bzy" show a toast and
     * finish, and onDestroy then runs releaseResources. "chrl.accped" does nothing. Any exception,
     * such as a null action, is swallowed.
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        static final int defaultCode = 0;

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action.equals("chrl.aem")) {
                    if (intent.getIntExtra("chrl.dt", -1) == 120) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MoxiChatActivity.this);
                        builder.setTitle(R.string.title_not_enough_points).setMessage(R.string.text_not_enough_points)
                                .setPositiveButton(R.string.yes, new BuyPointsListener(MoxiChatActivity.this))
                                .setNegativeButton(R.string.no, new CancelListener()).show();
                        return;
                    }
                    AppUtils.showToast(MoxiChatActivity.this, intent.getStringExtra("chrl.dt2"));
                } else if (action.equals("chrl.rejected")) {
                    AppUtils.showToastRes(R.string.call_declined, MoxiChatActivity.this);
                    MoxiChatActivity.this.finish();
                } else if (action.equals("chrl.accped")) {

                } else if (action.equals("chrl.bzy")) {
                    AppUtils.showToastRes(R.string.user_busy, MoxiChatActivity.this);
                    MoxiChatActivity.this.finish();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    };

}
