package common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Asking for the camera and storage: the request codes, the callback once granted, and a screen
 * that closes when storage is refused.
 */
public class PermissionUtilsTest extends ServerTestCase {

    @Test
    public void cameraIsAskedForAndTheCallbackRunsOnceOnGrant() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final int[] calls = {0};
        assertFalse(PermissionUtils.checkCameraPermission(a, (code, o) -> calls[0]++));
        final ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(106, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        final int[] granted = {PackageManager.PERMISSION_GRANTED};
        PermissionUtils.onRequestPermissionsResult(a, 106, granted);
        PermissionUtils.onRequestPermissionsResult(a, 106, granted);
        assertEquals(1, calls[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtils.checkCameraPermission(a, null));
    }

    @Test
    public void refusedStorageClosesTheScreen() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(PermissionUtils.checkStoragePermission(a, null));
        assertEquals(PermissionUtils.STORAGE, shadowOf(a).getLastRequestedPermission().requestCode);
        PermissionUtils.onRequestPermissionsResult(a, PermissionUtils.STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
    }
}
