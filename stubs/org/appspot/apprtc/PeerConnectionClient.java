// Stand-in for the AppRTC demo's peer connection client (which no registry serves; the real one drives
// WebRTC's native PeerConnectionFactory, which can't load under Robolectric). It keeps the call's state
// and plays the offer/answer exchange: createOffer/createAnswer hand a session description made from the
// parameters to the events, and once both the local and the remote description are set the call is
// reported connected (onIceConnected). No media flows.
package org.appspot.apprtc;

import android.content.Context;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.List;

public class PeerConnectionClient {

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    /** The call's media settings. */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final Object dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                Object dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    private final PeerConnectionParameters params;
    private final PeerConnectionEvents events;
    private VideoCapturer capturer;
    private SessionDescription localSdp;
    private SessionDescription remoteSdp;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private boolean created;
    private boolean connected;
    private boolean closed;
    private boolean audioEnabled = true;
    private boolean videoSourceRunning;
    private int statsPeriodMs;

    /** The fourth argument (an audio device module in later versions) is not used. */
    public PeerConnectionClient(Context context, EglBase eglBase, PeerConnectionParameters params, Object audioDeviceModule,
                                PeerConnectionEvents events) {
        this.params = params;
        this.events = events;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
    }

    public void createPeerConnection(VideoSink remoteSink, List<VideoSink> localSinks, VideoCapturer videoCapturer,
                                     AppRTCClient.SignalingParameters signalingParameters) {
        this.capturer = videoCapturer;
        this.created = true;
        this.videoSourceRunning = videoCapturer != null;
    }

    private String sdp(String role) {
        final StringBuilder b = new StringBuilder("v=0\r\no=- ").append(System.nanoTime())
                .append(" 2 IN IP4 127.0.0.1\r\ns=").append(role).append("\r\nt=0 0\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 ").append(params.audioCodec).append("/48000/2\r\n");
        if (params.videoCallEnabled) {
            b.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 ").append(params.videoCodec).append("/90000\r\n");
        }
        return b.toString();
    }

    public void createOffer() {
        if (!created || closed) return;
        localSdp = new SessionDescription(SessionDescription.Type.OFFER, sdp("offer"));
        events.onLocalDescription(localSdp);
        checkConnected();
    }

    /** Only after the remote offer was set. */
    public void createAnswer() {
        if (!created || closed || remoteSdp == null) return;
        localSdp = new SessionDescription(SessionDescription.Type.ANSWER, sdp("answer"));
        events.onLocalDescription(localSdp);
        checkConnected();
    }

    public void setRemoteDescription(SessionDescription sdp) {
        if (closed) return;
        remoteSdp = sdp;
        checkConnected();
    }

    private void checkConnected() {
        if (!connected && localSdp != null && remoteSdp != null) {
            connected = true;
            events.onIceConnected();
        }
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
    }

    public void removeRemoteIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate c : candidates) {
            remoteCandidates.remove(c);
        }
    }

    public void setAudioEnabled(boolean enable) {
        audioEnabled = enable;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void startVideoSource() {
        videoSourceRunning = capturer != null;
    }

    public void stopVideoSource() {
        videoSourceRunning = false;
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        if (capturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) capturer).switchCamera(handler);
        } else {
            handler.onCameraSwitchError("No camera to switch");
        }
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        statsPeriodMs = enable ? periodMs : 0;
    }

    public void close() {
        if (closed) return;
        closed = true;
        connected = false;
        videoSourceRunning = false;
        events.onPeerConnectionClosed();
    }
}
