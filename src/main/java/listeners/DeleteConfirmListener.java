package listeners;

import android.app.Dialog;
import android.content.DialogInterface;

import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.profile.PhotoViewActivity;

import common.utils.NavigationUtils;

/**
 * The confirmed delete of one of my photos in the viewer: the photo is deleted and the viewer
 * closes.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final PhotoViewActivity activity;
    private final String photoUrl;
    private final Dialog dialog;

    public DeleteConfirmListener(PhotoViewActivity activity, String photoUrl, Dialog dialog) {
        this.activity = activity;
        this.photoUrl = photoUrl;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        IMWrap.getInstance().deletePhoto(photoUrl);
        NavigationUtils.close(activity);
    }
}
