package common.utils;

import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The permission requests of the sign-up and chat screens. */
public class PermissionHelperTest extends ServerTestCase {

    private final int[] result = {-99};

    private PermissionHelper.Callback callback() {
        return new PermissionHelper.Callback() {
            @Override
            public void onResult(int requestCode, int r) {
                result[0] = r;
            }

            @Override
            public String getRationale(int requestCode) {
                return "";
            }

            @Override
            public String getSettingsMessage(int requestCode) {
                return "";
            }
        };
    }

    @Test
    public void heldPermissionAnswersAtOnceAndADenialIsReported() {
        final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final PermissionHelper helper = new PermissionHelper(a);
        Shadows.shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        helper.requestPermission(Manifest.permission.CAMERA, 7, callback());
        assertEquals(PackageManager.PERMISSION_GRANTED, result[0]);

        result[0] = -99;
        helper.requestPermission(Manifest.permission.READ_CONTACTS, 8, callback());
        assertEquals(-99, result[0]);
        // another request's answer is not taken
        assertFalse(helper.handlePermissionsResult(9, new String[0], new int[]{0}));
        assertTrue(helper.handlePermissionsResult(8, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED}, true));
        assertEquals(PackageManager.PERMISSION_DENIED, result[0]);
        // answered requests are forgotten
        assertFalse(helper.handleActivityResult(8));
    }
}
