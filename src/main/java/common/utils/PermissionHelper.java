package common.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for one runtime permission per request code and reports the outcome to a Callback: granted
 * at once, after the system dialog, or after a detour through the app's system settings when the
 * permission was denied for good. The activity forwards onRequestPermissionsResult and
 * onActivityResult to handlePermissionsResult and handleActivityResult.
 */
public class PermissionHelper {

    /** Told the result (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED) of a request. */
    public interface Callback {
        void onResult(int requestCode, int result);

        /** Why the permission is needed; shown before asking again after a denial. "" shows nothing. */
        String getRationale(int requestCode);

        /** Shown when the permission can only be granted in the system settings. "" shows nothing. */
        String getSettingsMessage(int requestCode);
    }

    private final Activity activity;
    private final SparseArray<Callback> callbacks = new SparseArray<>();
    private final SparseArray<String> permissions = new SparseArray<>();

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(final String permission, final int requestCode, final Callback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(requestCode, PackageManager.PERMISSION_GRANTED);
            return;
        }
        callbacks.put(requestCode, callback);
        permissions.put(requestCode, permission);
        final String rationale = callback.getRationale(requestCode);
        if (rationale != null && rationale.length() > 0
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (d, w) ->
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode))
                    .setNegativeButton(android.R.string.cancel, (d, w) -> finish(requestCode, PackageManager.PERMISSION_DENIED))
                    .setCancelable(false)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /** The same as requestPermission. */
    public void request(String permission, int requestCode, Callback callback) {
        requestPermission(permission, requestCode, callback);
    }

    public boolean handlePermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        return handlePermissionsResult(requestCode, perms, grantResults, false);
    }

    /**
     * Returns false for a request code this helper did not send. With offerSettings, a permission
     * denied for good (no rationale to show any more) offers the app's system settings first.
     */
    public boolean handlePermissionsResult(final int requestCode, String[] perms, int[] grantResults, boolean offerSettings) {
        final Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        final boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        final String message = callback.getSettingsMessage(requestCode);
        if (!granted && offerSettings && message != null && message.length() > 0
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions.get(requestCode))) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            try {
                                activity.startActivityForResult(intent, requestCode);
                            } catch (Exception e) {
                                finish(requestCode, PackageManager.PERMISSION_DENIED);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> finish(requestCode, PackageManager.PERMISSION_DENIED))
                    .setCancelable(false)
                    .show();
            return true;
        }
        finish(requestCode, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        return true;
    }

    /** Back from the system settings: reports whether the permission is now held. */
    public boolean handleActivityResult(int requestCode) {
        final String permission = permissions.get(requestCode);
        if (callbacks.get(requestCode) == null || permission == null) {
            return false;
        }
        finish(requestCode, ContextCompat.checkSelfPermission(activity, permission));
        return true;
    }

    private void finish(int requestCode, int result) {
        final Callback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);
        permissions.remove(requestCode);
        if (callback != null) {
            callback.onResult(requestCode, result);
        }
    }
}
