package roomdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import roomapi.RoomApi;

/** The room's gift ranking: who gave the room's members the most points in gifts. */
public class RoomRankDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1);
        RoomApi.async((code, data) -> {
            final JSONArray a = code == 0 ? ((JSONObject) data).optJSONArray("d") : null;
            for (int i = 0; a != null && i < a.length(); i++) {
                final JSONObject o = a.optJSONObject(i);
                adapter.add((i + 1) + ". " + o.optString("n") + "  " + o.optLong("p"));
            }
            adapter.notifyDataSetChanged();
        }, true, "rank", "k", requireArguments().getString("key"));
        return new AlertDialog.Builder(requireActivity()).setTitle(com.velbetro.sayhi.R.string.rank_stats)
                .setAdapter(adapter, null).create();
    }
}
