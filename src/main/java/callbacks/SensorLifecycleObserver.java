package callbacks;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.velbetro.sayhi.profile.BirthdayCandleActivity;

/**
 * Reads the accelerometer of the candle screen only while it is in front.
 */
public final class SensorLifecycleObserver implements LifecycleEventObserver {

    private final BirthdayCandleActivity activity;
    private final SensorManager sensorManager;
    private final SensorEventListener listener;

    public SensorLifecycleObserver(BirthdayCandleActivity activity, SensorManager sensorManager, SensorEventListener listener) {
        this.activity = activity;
        this.sensorManager = sensorManager;
        this.listener = listener;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        BirthdayCandleActivity.onSensorLifecycle(activity, sensorManager, listener, event);
    }
}
