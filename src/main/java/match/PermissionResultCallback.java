package match;

import androidx.activity.result.ActivityResultCallback;

import live.alohanow.MatchFlipActivity;

/** The Bluetooth permission was answered (either way): the screen goes on to the audio permission. */
public final class PermissionResultCallback implements ActivityResultCallback<Boolean> {

    private final MatchFlipActivity activity;

    public PermissionResultCallback(MatchFlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        MatchFlipActivity.checkAudioPermission(activity);
    }
}
