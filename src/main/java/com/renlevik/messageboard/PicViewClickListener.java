package com.renlevik.messageboard;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.velbetro.sayhi.messageboard.R;

import common.PictureSourceListener;

/** A tap on the editor's picture: pick another one, as the upload item does (not while one uploads). */
final class PicViewClickListener implements View.OnClickListener {

    private final MessageEditorActivity activity;

    PicViewClickListener(MessageEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.uploading) {
            Toast.makeText(activity, R.string.upload_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(R.array.pic_select_array, new PictureSourceListener(activity))
                .show();
    }
}
