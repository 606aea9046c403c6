/*
 * Runs a birthday screen where the user blows out a Lottie candle. When the app holds RECORD_AUDIO
 * permission, a BlowDetector recorder is created. Without it, accelerometer shake detection is
 * used. Both feed string states into one MediatorLiveData, and onStateChanged turns "mic" and
 * "shake" into instructions and "result" into a one-time sound, vibration and finishing animation.
 * Lifecycle observers start and stop the recorder or sensor on resume and pause. When the Lottie
 * animation ends, a subtitle slides in and then the tap button fades in.
 */
package com.velbetro.sayhi.profile;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;

import com.velbetro.sayhi.R;

import audio.AudioRecorder;

import callbacks.CandleClickListener;
import callbacks.CandleStateObserver;
import callbacks.RecorderLifecycleObserver;
import callbacks.SensorLifecycleObserver;

import common.utils.AppUtils;
import common.utils.MediaUtils;

public class BirthdayCandleActivity extends AppCompatActivity {

    public static final int NONE;

    /**
     * Ensures the result effects run only once, even if "result" arrives again.
     */
    private boolean resultShown = false;
    /**
     * Set through markDestroyed. Once it is true, both lifecycle handlers ignore every event.
     */
    private boolean destroyed = false;

    static {
        NONE = 0;
    }

    static void markDestroyed(BirthdayCandleActivity a) {
        a.destroyed = true;
    }

    public static void onStateChanged(BirthdayCandleActivity a, final TextView tv,
                               LottieAnimationView imageView, String inst) {

        if (TextUtils.equals(inst, "mic")) {
            tv.setText(R.string.blow_into_mic);
        } else if (TextUtils.equals(inst, "shake")) {
            tv.setText(R.string.shake_phone);
        } else if (TextUtils.equals(inst, "result")) {
            if (!a.resultShown) {
                Uri soundUri = MediaUtils.soundUri;
                Ringtone ringtone = RingtoneManager.getRingtone(a, soundUri);
                if (ringtone != null) {
                    ringtone.play();
                }
                ((Vibrator) a.getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{200, 150, 100, 300}, -1);
                // Plays from the current frame through to the end exactly once. That ending is
                // what fires PushUpAnimatorListener.
                imageView.setMinProgress(imageView.getProgress());
                imageView.setMaxProgress(1);
                imageView.setRepeatCount(0);
                imageView.playAnimation();
                a.resultShown = true;
            }
        }
    }


    public static void onMicLifecycle(BirthdayCandleActivity a, AudioRecorder audioRecorder, Lifecycle.Event event) {
        if (a.destroyed) {
            return;
        }
        if (event.equals(Lifecycle.Event.ON_DESTROY)) {
            if (audioRecorder.isRecording()) {
                audioRecorder.stopRecording(false);
            }
        } else if (event.equals(Lifecycle.Event.ON_RESUME)) {
            if (!audioRecorder.isRecording() && audioRecorder.isInitialized()) {
                audioRecorder.startRecording();
            }
        } else if (event.equals(Lifecycle.Event.ON_PAUSE)) {
            if (audioRecorder.isRecording()) {
                audioRecorder.stopRecording(true);
            }
        }
    }

    public static void onSensorLifecycle(BirthdayCandleActivity a, SensorManager sensorManager,
                                  SensorEventListener accelerometerListener,
                                  Lifecycle.Event event) {
        if (a.destroyed) {
            return;
        }
        // The accelerometer listener is registered only while the activity is resumed, at UI rate,
        // and removed on pause.
        if (event.equals(Lifecycle.Event.ON_RESUME)) {
            sensorManager.registerListener(accelerometerListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);

        } else if (event.equals(Lifecycle.Event.ON_PAUSE)) {
            sensorManager.unregisterListener(accelerometerListener);
        }
    }

    static MutableLiveData<String> getShakeLiveData(BirthdayCandleActivity a) {
        return a.createShakeLiveData();
    }

    /**
     * Each call creates a new LiveData with its own listener and lifecycle observer. It is set to
     * "shake" at once, so the shake instruction shows immediately.
     */
    private MutableLiveData<String> createShakeLiveData() {
        final MutableLiveData<String> liveData = new MutableLiveData<>();
        final SensorManager sensorManager = ContextCompat.getSystemService(this, SensorManager.class);

        SensorEventListener accelerometerListener = new ShakeListener(this, liveData, sensorManager);
        getLifecycle().addObserver(new SensorLifecycleObserver(this, sensorManager, accelerometerListener));

        liveData.setValue("shake");
        return liveData;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTranslucentStatus(this, false);
        setContentView(R.layout.activity_birthday_candle);

        final LottieAnimationView imageView = findViewById(android.R.id.icon);

        // Plays only this middle segment of the animation until the result widens the range.
        imageView.setMinProgress(0.3167F);
        imageView.setMaxProgress(0.6444F);

        imageView.playAnimation();
        final TextView tv = findViewById(android.R.id.text1);
        final TextView tv2 = findViewById(android.R.id.text2);
        tv2.setText(R.string.birthday_popup);
        final MediatorLiveData<String> liveData = new MediatorLiveData<>();
        // Without microphone permission, shake states are forwarded straight into the shared
        // LiveData. With permission, the recorder receives both the shared LiveData and a separate
        // shake LiveData.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            liveData.addSource(createShakeLiveData(), new ForwardingObserver(liveData, 1));
        } else {
            MutableLiveData<String> shakeLiveData = new MutableLiveData<>();

            AudioRecorder audioRecorder = new BlowDetector(this, liveData, shakeLiveData);

            audioRecorder.setListener(new RecorderListener(this, shakeLiveData, audioRecorder));
            audioRecorder.init(this);

            getLifecycle().addObserver(new RecorderLifecycleObserver(0, this, audioRecorder));
        }

        liveData.observe(this, new CandleStateObserver(0, this, tv, imageView));


        View bt = findViewById(R.id.bt);
        bt.setOnClickListener(new CandleClickListener(this,0));
        imageView.addAnimatorListener(new PushUpAnimatorListener(this,tv2,bt));
    }


    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LottieAnimationView imageView = findViewById(android.R.id.icon);
        // After a restore, a repeat count of 0 left by the result is set back to -1 so the
        // animation loops again.
        if (imageView.getRepeatCount() == 0) {
            imageView.setRepeatCount(-1);
        }
    }
}
