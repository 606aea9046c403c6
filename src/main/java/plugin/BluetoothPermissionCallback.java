package plugin;

import androidx.activity.result.ActivityResultCallback;

import com.renlevik.plugin.moxi.MoxiActivity;

/** After the Bluetooth permission answer (either way), goes on to the camera and microphone. */
public final class BluetoothPermissionCallback implements ActivityResultCallback<Boolean> {

    private final MoxiActivity activity;

    public BluetoothPermissionCallback(MoxiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        MoxiActivity.startPermissionCheck(activity);
    }
}
