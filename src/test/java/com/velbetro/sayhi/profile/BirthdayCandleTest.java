package com.velbetro.sayhi.profile;

import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The candle goes out on a real shake, not on a phone merely lifted, or on a blow into the microphone. */
public class BirthdayCandleTest extends ServerTestCase {

    @Test
    public void aLoudBlowIntoTheMicrophoneBlowsTheCandleOut() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (short) 20000);
                SystemClock.sleep(5);
                return size;
            }
        });
        final ActivityController<BirthdayCandleActivity> c = Robolectric.buildActivity(BirthdayCandleActivity.class).setup();
        try {
            // the blow-out vibrates once with its pattern
            final ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) c.get().getSystemService(Context.VIBRATOR_SERVICE));
            ProfileOthersNewActivityTest.await(() -> vibrator.getPattern() != null && vibrator.getPattern().length == 4);
            assertTrue(java.util.Arrays.equals(new long[]{200, 150, 100, 300}, vibrator.getPattern()));
        } finally {
            c.pause().stop().destroy();
            ShadowAudioRecord.clearSource();
        }
    }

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
