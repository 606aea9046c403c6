package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;

import common.utils.MediaUtils;

import java.io.File;

/** The viewer's save button: the shown picture goes to the shared pictures. */
class SaveClickListener implements View.OnClickListener {
    private final Activity activity;

    SaveClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String data = activity.getIntent().getData().toString();
        final File f = new File(data.startsWith("file:") ? Uri.parse(data).getPath() : data);
        MediaUtils.saveVideoFile(activity, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(final int code, String msg) {
                activity.runOnUiThread(() -> Toast.makeText(activity,
                        code == 0 ? R.string.pic_saved : R.string.error_try_later, Toast.LENGTH_SHORT).show());
            }
        }, f, f.getName() + ".jpg", false);
    }
}
