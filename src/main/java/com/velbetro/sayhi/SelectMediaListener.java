package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * The avatar's source: the camera (first entry) or a picked image; the picture comes back as an
 * avatar result (991).
 */
class SelectMediaListener implements DialogInterface.OnClickListener {

    final Chatroulette activity;

    SelectMediaListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = which == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, 991);
    }
}
