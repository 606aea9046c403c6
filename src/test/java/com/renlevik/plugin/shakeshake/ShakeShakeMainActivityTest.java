package com.renlevik.plugin.shakeshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.velbetro.sayhi.ServerTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

/** Shaking the phone meets whoever shook just before; without location the screen says why. */
public class ShakeShakeMainActivityTest extends ServerTestCase {

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
    }

    @Test
    public void aShakeShowsWhoShookJustBefore() throws Exception {
        TestAccounts.signUp("Shaker" + System.nanoTime() % 1000, 0, "Oslo", 59.9, 10.7).use();
        assertEquals(0, new MenuHelper.ShakeRequest(null).execute());
        String other = BaseRequest.sessionId;
        TestAccounts.signUp("Me", 1, "Oslo", 59.9, 10.7).use();
        assertNotSameSession(other);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor accel = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accel);

        ShakeShakeMainActivity screen = Robolectric.buildActivity(ShakeShakeMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a hard shake: about three times gravity
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0, 0, 30}).build());

        TextView name = screen.findViewById(android.R.id.text1);
        for (int i = 0; i < 100 && !name.getText().toString().startsWith("Shaker"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, name.getText().toString().startsWith("Shaker"));
        assertEquals(View.GONE, screen.findViewById(com.velbetro.sayhi.shake.R.id.empty_view).getVisibility());
    }

    private static void assertNotSameSession(String other) {
        assertEquals(false, other.equals(BaseRequest.sessionId));
    }

    @Test
    public void refusedLocationExplainsAndOffersSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShakeShakeMainActivity screen = Robolectric.buildActivity(ShakeShakeMainActivity.class).setup().get();
        // the system's permission prompt answers "refused"
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        shadowOf(screen).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(screen).getNextStartedActivity().getAction());
    }
}
