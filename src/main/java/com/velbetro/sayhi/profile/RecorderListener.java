package com.velbetro.sayhi.profile;

import androidx.lifecycle.MutableLiveData;

import audio.AudioRecorder;

/**
 * When the microphone can't be used, shaking the phone takes its place: the shake detector's
 * values go into the state the blow detector forwards.
 */
final class RecorderListener implements AudioRecorder.Listener {

    private final BirthdayCandleActivity activity;
    private final MutableLiveData<String> shakeState;

    RecorderListener(BirthdayCandleActivity activity, MutableLiveData<String> shakeState, AudioRecorder recorder) {
        this.activity = activity;
        this.shakeState = shakeState;
    }

    @Override
    public void onError(int code) {
        BirthdayCandleActivity.getShakeLiveData(activity).observe(activity, new ForwardingObserver(shakeState, 1));
    }
}
