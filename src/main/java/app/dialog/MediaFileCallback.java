package app.dialog;

import com.velbetro.sayhi.R;

import app.ui.widget.ObjectCallback;
import common.utils.AppUtils;

/**
 * Says that a picture from the message options was saved to the gallery.
 */
final class MediaFileCallback implements ObjectCallback {
    private final MessageItemClickListener listener;

    MediaFileCallback(MessageItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItem(int code, Object result) {
        AppUtils.showToast(listener.dialog.activity, R.string.pic_saved);
    }
}
