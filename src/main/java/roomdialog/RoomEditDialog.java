package roomdialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BkgTemplateActivity;
import com.dorraro.voice.RoomEffectPreviewActivity;

import common.utils.AppUtils;
import common.utils.DensityUtils;
import io.agora.chatroom.R;
import roomapi.RoomApi;
import roommodel.RoomInfo;

/**
 * Edits the user's own room: name, description and lock password ("d" holds name, description and effect; type
 * 1 asks for the name first), and opens the background, entry effect and avatar pickers.
 */
public class RoomEditDialog extends DialogFragment {
    /** The lock as the room screen sends it when joining: encoded; an empty field (null) keeps the lock as it is. */
    private static String lock(String password) {
        return password.isEmpty() ? null : DensityUtils.encode(password);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BaseChatRoomActivity activity = (BaseChatRoomActivity) requireActivity();
        final Bundle args = requireArguments();
        final String[] d = args.getStringArray("d");
        final String room = args.getString("room");
        final LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity), description = new EditText(activity),
                password = new EditText(activity);
        name.setText(d[0]);
        name.setHint(R.string.ch_room_name);
        description.setText(d[1]);
        description.setHint(R.string.ch_room_description);
        password.setHint(com.velbetro.sayhi.R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        box.addView(name);
        box.addView(description);
        box.addView(password);
        if (args.getInt("type") == 1) {
            name.requestFocus();
        }
        final RoomInfo info = activity.getRoomController().getRoomInfo().getValue();
        final Button background = new Button(activity), effect = new Button(activity), avatar = new Button(activity);
        background.setText(R.string.ch_static_theme);
        background.setOnClickListener(v -> activity.editLauncher.launch(new Intent(activity, BkgTemplateActivity.class)
                .putExtra("chrl.dt", info == null ? "" : info.announcement)));
        effect.setText(R.string.ch_entry_effect);
        effect.setOnClickListener(v -> activity.startActivity(new Intent(activity, RoomEffectPreviewActivity.class)
                .putExtra("chrl.dt", d[2])));
        avatar.setText(R.string.ch_room_avatar);
        avatar.setOnClickListener(v -> activity.pickerLauncher.launch("image/*"));
        box.addView(background);
        box.addView(effect);
        box.addView(avatar);
        return new AlertDialog.Builder(activity).setView(box)
                .setPositiveButton(com.velbetro.sayhi.R.string.ok, (dlg, w) -> RoomApi.async((code, data) -> {
                    if (code == 0) {
                        BaseChatRoomActivity.refreshRoom(activity);
                    } else {
                        AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
                    }
                }, true, "edit", "k", room, "n", name.getText().toString(), "d", description.getText().toString(),
                        "pw", lock(password.getText().toString())))
                .setNegativeButton(com.velbetro.sayhi.R.string.cancel, null).create();
    }
}
