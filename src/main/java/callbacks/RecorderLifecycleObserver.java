package callbacks;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import audio.AudioRecorder;

import com.velbetro.sayhi.profile.BirthdayCandleActivity;

/**
 * Records on the candle screen only while it is in front, and stops for good when it goes.
 */
public final class RecorderLifecycleObserver implements LifecycleEventObserver {

    private final BirthdayCandleActivity activity;
    private final AudioRecorder recorder;

    public RecorderLifecycleObserver(int unused, BirthdayCandleActivity activity, AudioRecorder recorder) {
        this.activity = activity;
        this.recorder = recorder;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        BirthdayCandleActivity.onMicLifecycle(activity, recorder, event);
    }
}
