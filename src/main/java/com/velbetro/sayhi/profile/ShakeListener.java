package com.velbetro.sayhi.profile;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.lifecycle.MutableLiveData;

/**
 * Blows the candle out by a shake: an acceleration well beyond gravity puts "result" into the
 * state.
 */
final class ShakeListener implements SensorEventListener {

    /** About 2.5 g. */
    private static final float SHAKE = 2.5f * SensorManager.GRAVITY_EARTH;

    private final MutableLiveData<String> state;

    ShakeListener(BirthdayCandleActivity activity, MutableLiveData<String> state, SensorManager sensorManager) {
        this.state = state;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float x = event.values[0], y = event.values[1], z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE) {
            state.postValue("result");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
