package com.renlevik.messageboard;

import android.content.DialogInterface;

/** The answer to the notice that the member may not post: the notice closes, the text stays. */
final class PublishDeniedClickListener implements DialogInterface.OnClickListener {

    PublishDeniedClickListener(MessageEditorActivity.PublishTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
