package common;

import android.content.DialogInterface;

import com.renlevik.messageboard.MessageEditorActivity;

/** The picture source picked for a message: 0 the camera, 1 the gallery. */
public final class PictureSourceListener implements DialogInterface.OnClickListener {

    private final MessageEditorActivity activity;

    public PictureSourceListener(MessageEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageEditorActivity.selectPicture(activity, which);
    }
}
