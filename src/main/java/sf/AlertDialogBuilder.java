package sf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** The room list's choice dialogs and its ban notice. */
public final class AlertDialogBuilder {
    private AlertDialogBuilder() {
    }

    /** A titled list of two actions. */
    public static void showThreeChoiceDialog(Context context, String title, String first, String second,
            DialogInterface.OnClickListener firstListener, DialogInterface.OnClickListener secondListener) {
        new AlertDialog.Builder(context).setTitle(title).setItems(new CharSequence[]{first, second}, (d, which) -> {
            (which == 0 ? firstListener : secondListener).onClick(d, which);
        }).show();
    }

    /** A titled list of one action. */
    public static void showTwoChoiceDialog(Context context, String title, String first,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setItems(new CharSequence[]{first}, listener).show();
    }

    /** Tells the user that the voice rooms are closed to them; closing it leaves the room list. */
    public static class BanDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(io.agora.chatroom.R.string.ch_banned)
                    .setPositiveButton(com.velbetro.sayhi.R.string.ok, (d, w) -> requireActivity().finish())
                    .create();
        }
    }
}
