package gamedata;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dravorio.dominoes.HistoryStore;
import com.velbetro.sayhi.AccountUtils;
import com.velbetro.sayhi.R;

import java.util.ArrayList;
import java.util.List;

import db.DbHelper;

/** The player's past games (HistoryStore): room, bet, points and whether it was won. */
public class HistoryFragment extends DialogFragment {

    public static void show(FragmentManager fm) {
        new HistoryFragment().show(fm, "history");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        String myId = AccountUtils.getUserId(requireContext());
        HistoryStore store = new HistoryStore(DbHelper.getInstance(requireContext()).getWritableDatabase(), DominoPrefs.historyTable(myId));
        try (Cursor c = store.query()) {
            while (c.moveToNext()) {
                rows.add("#" + c.getString(c.getColumnIndexOrThrow("room")) + "  " + c.getInt(c.getColumnIndexOrThrow("bet"))
                        + "  +" + c.getInt(c.getColumnIndexOrThrow("points")) + "  " + (c.getInt(c.getColumnIndexOrThrow("win")) == 1 ? "W" : "L"));
            }
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        return new AlertDialog.Builder(requireContext()).setView(list).setPositiveButton(R.string.ok, null).create();
    }
}
