package roomdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomController;

import java.util.ArrayList;
import java.util.List;

/** The joined room's members by name; a tap shows the member. Kept current while open. */
public class MemberListDialog extends DialogFragment {
    private ArrayAdapter<String> adapter;
    private List<String> ids = new ArrayList<>();

    /** A member changed (mic, name): the open list is redrawn. */
    public static void refreshMember(FragmentActivity activity, String uid) {
        refreshMembers(activity);
    }

    /** Members came or went: the open list is read again. */
    public static void refreshMembers(FragmentActivity activity) {
        final MemberListDialog d = (MemberListDialog) activity.getSupportFragmentManager().findFragmentByTag("member_list");
        if (d != null && d.adapter != null) {
            d.fill();
        }
    }

    private void fill() {
        ids = ((BaseChatRoomActivity) requireActivity()).getRoomController().getMemberIds();
        adapter.clear();
        for (String uid : ids) {
            adapter.add(RoomController.lookupMember(uid).getName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1);
        fill();
        return new AlertDialog.Builder(requireActivity()).setTitle(io.agora.chatroom.R.string.ch_members)
                .setAdapter(adapter, (d, which) -> ProfileDialog.showProfile(getParentFragmentManager(),
                        RoomController.lookupMember(ids.get(which)))).create();
    }
}
