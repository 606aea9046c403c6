package roomcore;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomController;
import com.velbetro.sayhi.AppConfig;

import org.json.JSONArray;

import java.util.ArrayList;

import app.request.GiftListRequest;
import common.utils.AppUtils;

/** The room's gift button: picks a gift from the site's catalogue for the room's host. */
public final class GiftButtonListener implements View.OnClickListener {
    private final BaseChatRoomActivity activity;

    public GiftButtonListener(BaseChatRoomActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppConfig.executor.execute(() -> {
            final GiftListRequest r = new GiftListRequest("common");
            final int code = r.execute();
            final JSONArray a = r.response == null ? null : r.response.optJSONArray("d");
            activity.runOnUiThread(() -> {
                if (code != 0 || a == null || activity.isFinishing()) {
                    AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
                    return;
                }
                final ArrayList<String> gifts = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    gifts.add(a.optString(i));
                }
                final GiftDialog d = new GiftDialog();
                final Bundle b = new Bundle();
                b.putStringArrayList("g", gifts);
                d.setArguments(b);
                d.show(activity.getSupportFragmentManager(), "gift");
            });
        });
    }

    /** The catalogue ("name:price" each); a choice is sent to the host through the room screen. */
    public static class GiftDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ArrayList<String> gifts = requireArguments().getStringArrayList("g");
            final String[] labels = new String[gifts.size()];
            for (int i = 0; i < labels.length; i++) {
                final String[] p = gifts.get(i).split(":");
                labels[i] = p[0] + (p.length > 1 ? " (" + p[1] + ")" : "");
            }
            return new AlertDialog.Builder(requireActivity()).setItems(labels, (dlg, which) -> {
                final String[] p = gifts.get(which).split(":");
                final BaseChatRoomActivity a = (BaseChatRoomActivity) requireActivity();
                final RoomController c = a.getRoomController();
                final String host = c.getRoomInfo().getValue() == null ? null
                        : "s_" + c.getRoomInfo().getValue().ownerId;
                a.confirmGiftDialog(this, new String[]{host}, p[0], p.length > 1 ? Integer.parseInt(p[1]) : 0);
            }).create();
        }
    }
}
