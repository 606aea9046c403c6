package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbetro.sayhi.R;

import java.io.File;

/** The viewer's delete button: once confirmed the picture file is removed and the caller told (RESULT_OK, its address). */
class DeleteClickListener implements View.OnClickListener {
    private final Activity activity;

    DeleteClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.message_delete)
                .setPositiveButton(R.string.yes, (d, w) -> {
                    final Uri uri = activity.getIntent().getData();
                    final String data = uri.toString();
                    new File(data.startsWith("file:") ? uri.getPath() : data).delete();
                    activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
                    activity.finish();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
