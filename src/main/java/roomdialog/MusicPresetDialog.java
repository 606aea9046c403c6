package roomdialog;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorraro.voice.BaseChatRoomActivity;

import java.util.ArrayList;

import common.utils.AppUtils;

/** Picks the music to mix over the mic from the device's music. */
public class MusicPresetDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> titles = new ArrayList<>();
        try (Cursor c = requireActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, MediaStore.Audio.Media.IS_MUSIC + "!=0", null, null)) {
            while (c != null && c.moveToNext()) {
                titles.add(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final AlertDialog.Builder b = new AlertDialog.Builder(requireActivity())
                .setTitle(io.agora.chatroom.R.string.ch_music);
        if (titles.isEmpty()) {
            b.setMessage(com.velbetro.sayhi.R.string.error_no_data_cry);
        } else {
            b.setItems(titles.toArray(new String[0]), (d, which) -> {
                final BaseChatRoomActivity a = (BaseChatRoomActivity) requireActivity();
                if (!a.getRoomController().getAudioEngine().startMixing(titles.get(which))) {
                    AppUtils.showToast(io.agora.chatroom.R.string.error_need_take_mic, a);
                }
            });
        }
        return b.create();
    }
}
