package com.renlevik.plugin.shakeshake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.shake.R;

import app.request.JsonRequest;

/**
 * The shake screen's work: once location may be used it listens to the accelerometer; a shake asks
 * the server for someone who shook at about the same time, shown in text1/text2 (a tap opens the
 * profile) or the empty view when nobody did. Menu item 1 opens the app's system settings.
 */
public abstract class MenuHelper implements SensorEventListener, DefaultLifecycleObserver {

    /** Acceleration (in g) above which a movement counts as a shake. */
    static final float SHAKE_G = 2.2f;
    private static final long MIN_INTERVAL = 2000;

    private final ShakeShakeMainActivity activity;
    private SensorManager sensors;
    private long lastShake;
    private volatile boolean searching;

    protected MenuHelper(ShakeShakeMainActivity activity) {
        this.activity = activity;
    }

    public boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() != 1) return false;
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
        return true;
    }

    /** Starts listening for shakes while the screen is shown. */
    public void onLocationPermissionGranted() {
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        Sensor s = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (s != null) sensors.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        sensors.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH, y = event.values[1] / SensorManager.GRAVITY_EARTH,
                z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_G && now - lastShake > MIN_INTERVAL) {
            lastShake = now;
            onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** One shake: asks the server off the main thread and shows the answer. */
    void onShake() {
        if (searching) return;
        searching = true;
        final TextView name = activity.findViewById(android.R.id.text1);
        final TextView where = activity.findViewById(android.R.id.text2);
        final View empty = activity.findViewById(R.id.empty_view);
        name.setText(com.velbetro.sayhi.R.string.loading);
        new Thread(() -> {
            MyLocation loc = RouletteService.currentLocation;
            if (loc == null || loc.isUnset()) loc = AppPrefs.getLastLocation(activity);
            ShakeRequest req = new ShakeRequest(loc);
            Buddy found = null;
            try {
                if (req.execute() == 0 && req.response.has("d")) found = Buddy.fromJson(req.response.getJSONObject("d"));
            } catch (Exception e) {
                found = null;
            }
            final Buddy b = found;
            activity.runOnUiThread(() -> {
                searching = false;
                if (activity.isFinishing()) return;
                empty.setVisibility(b == null ? View.VISIBLE : View.GONE);
                name.setText(b == null ? "" : b.getDisplayName(activity));
                where.setText(b == null ? "" : b.getDisplayNameOrStatus(activity));
                name.setOnClickListener(b == null ? null : v -> ActivityHelper.openProfile(activity, b, 0));
            });
        }).start();
    }

    /** The shake sent to the server with the current location ("lc"); "d" is the match. */
    static final class ShakeRequest extends JsonRequest {
        ShakeRequest(MyLocation loc) {
            super(true, false);
            if (loc != null && !loc.isUnset()) client.putString("lc", loc.toString());
        }

        @Override
        protected String getUrl() {
            return AppConfig.siteUrl + "shake";
        }
    }
}
