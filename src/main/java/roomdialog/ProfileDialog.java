package roomdialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melrabex.chatroulette.structs.Buddy;

/** A room member's name and number. */
public class ProfileDialog extends DialogFragment {

    public static void showProfile(FragmentManager manager, Buddy user) {
        final ProfileDialog d = new ProfileDialog();
        final Bundle b = new Bundle();
        b.putString("n", user.getName());
        b.putString("h", user.getUserId());
        d.setArguments(b);
        d.show(manager, "profile");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = requireArguments();
        return new AlertDialog.Builder(requireActivity()).setTitle(b.getString("n"))
                .setMessage(b.getString("h")).setPositiveButton(com.velbetro.sayhi.R.string.ok, null).create();
    }
}
