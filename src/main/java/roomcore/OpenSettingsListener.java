package roomcore;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;

import com.dorraro.voice.BaseChatRoomActivity;

/** Opens the app's system settings, so that the record permission can be given there. */
public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    private final BaseChatRoomActivity activity;
    private final ActivityResultLauncher settingsLauncher;

    public OpenSettingsListener(BaseChatRoomActivity activity, ActivityResultLauncher settingsLauncher) {
        this.activity = activity;
        this.settingsLauncher = settingsLauncher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settingsLauncher.launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
