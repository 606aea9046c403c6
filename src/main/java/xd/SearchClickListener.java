package xd;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BaseChatRoomListActivity;

/** The room list's search: asks for a room number and enters that room. */
public final class SearchClickListener implements View.OnClickListener {
    private final BaseChatRoomListActivity activity;

    public SearchClickListener(BaseChatRoomListActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle(com.velbetro.sayhi.R.string.search_byid)
                .setView(input)
                .setPositiveButton(com.velbetro.sayhi.R.string.ok, (d, w) -> {
                    final String id = StringUtils.normalizeId(input.getText().toString());
                    if (!TextUtils.isEmpty(id)) {
                        BaseChatRoomActivity.enterRoom(activity, "s_" + id, "", false, false);
                    }
                })
                .setNegativeButton(com.velbetro.sayhi.R.string.cancel, null)
                .show();
    }
}
