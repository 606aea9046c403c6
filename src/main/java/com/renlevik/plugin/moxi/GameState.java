package com.renlevik.plugin.moxi;

import org.webrtc.CameraVideoCapturer;

/** The camera switch's outcome: the new camera's facing decides the mirroring. */
final class GameState implements CameraVideoCapturer.CameraSwitchHandler {

    private final MoxiChatActivity activity;

    GameState(MoxiChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        MoxiChatActivity.setFrontFacing(activity, isFrontCamera);
        activity.runOnUiThread(() -> MoxiChatActivity.refreshMirror(activity));
    }

    @Override
    public void onCameraSwitchError(String errorDescription) {
        MoxiChatActivity.reportError(activity, errorDescription);
    }
}
