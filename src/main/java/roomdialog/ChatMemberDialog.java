package roomdialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomController;

import roomcore.StringUtils;
import roommodel.RoomInfo;

/** The joined room's card: its name, number, description and host. */
public class ChatMemberDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RoomInfo info = ((BaseChatRoomActivity) requireActivity()).getRoomController().getRoomInfo().getValue();
        final StringBuilder sb = new StringBuilder();
        if (info != null) {
            sb.append(StringUtils.encodeRoomId(info.roomId)).append('\n').append(info.description).append('\n')
                    .append(RoomController.lookupMember("s_" + info.ownerId).getName());
        }
        return new AlertDialog.Builder(requireActivity()).setTitle(info == null ? "" : info.roomName)
                .setMessage(sb.toString()).setPositiveButton(com.velbetro.sayhi.R.string.ok, null).create();
    }
}
