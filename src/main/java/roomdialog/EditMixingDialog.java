package roomdialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomController;

/** The music being mixed, with a stop. */
public class EditMixingDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RoomController.AudioEngine engine = ((BaseChatRoomActivity) requireActivity()).getRoomController()
                .getAudioEngine();
        return new AlertDialog.Builder(requireActivity()).setTitle(io.agora.chatroom.R.string.ch_music)
                .setMessage(engine.getMixingState().music)
                .setPositiveButton(io.agora.chatroom.R.string.ch_stop_music, (d, w) -> engine.stopMixing())
                .setNegativeButton(com.velbetro.sayhi.R.string.cancel, null).create();
    }
}
