package com.velbetro.sayhi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The video capture screen: it opens its camera fragment once camera and microphone are allowed, else it closes. */
public class VideoCaptureApi21ActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent fromChat() {
        return new Intent(app, VideoCaptureApi21Activity.class).putExtra("chrl.dt", true);
    }

    @Test
    public void opensTheCameraFragmentWhenAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoCaptureApi21Activity capture = Robolectric.buildActivity(VideoCaptureApi21Activity.class, fromChat()).setup().get();
        assertNotNull(capture.findViewById(R.id.bt_record));
    }

    @Test(timeout = 10000)
    public void aFailedCameraOpenDoesNotFreezeLeaving() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<VideoCaptureApi21Activity> controller =
                Robolectric.buildActivity(VideoCaptureApi21Activity.class, fromChat()).setup();
        // the host has no camera: the open fails and the screen closes
        TextureView preview = controller.get().findViewById(R.id.camera_view);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void refusedPermissionClosesTheScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoCaptureApi21Activity capture = Robolectric.buildActivity(VideoCaptureApi21Activity.class, fromChat()).setup().get();
        capture.onRequestPermissionsResult(100,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(capture.isFinishing());
    }
}
