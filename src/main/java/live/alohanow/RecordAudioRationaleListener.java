/*
 * Answers the microphone explanation dialog's button by asking the system again, with request code
 * 566, so the answer returns to onRequestPermissionsResult.
 */
package live.alohanow;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class RecordAudioRationaleListener implements DialogInterface.OnClickListener {
    final Activity a;

    RecordAudioRationaleListener(final Activity a) {
        this.a = a;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // asks again for the audio permission after the explanation
        ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.RECORD_AUDIO}, 566);
    }

}
