package com.velbetro.sayhi.profile;

import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The candle goes out on a real shake, not on a phone merely lifted. */
public class BirthdayCandleTest extends ServerTestCase {

    @Test
    public void onlyAStrongShakeBlowsTheCandleOut() {
        final MutableLiveData<String> state = new MutableLiveData<>();
        final ShakeListener shake = new ShakeListener(null, state, null);
        final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shake.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{3f, SensorManager.GRAVITY_EARTH, 2f}).build());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(state.getValue());
        shake.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{25f, 12f, 9f}).build());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result", state.getValue());
    }
}
