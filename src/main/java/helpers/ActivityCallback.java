package helpers;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import common.utils.MediaUtils;

/**
 * Takes the picture a pick request answered: keeps its Uri as the last picked photo and closes the
 * screen that asked.
 */
public class ActivityCallback implements ActivityResultCallback<ActivityResult> {

    private final Activity activity;

    public ActivityCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            MediaUtils.photoUri = result.getData().getData();
        }
        activity.finish();
    }
}
