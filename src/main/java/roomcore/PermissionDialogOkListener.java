package roomcore;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

/** The permission notice's OK: only closes it. */
public final class PermissionDialogOkListener implements DialogInterface.OnClickListener {
    public PermissionDialogOkListener(BaseChatRoomActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
