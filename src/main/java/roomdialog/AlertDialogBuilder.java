package roomdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.ArrayList;

import io.agora.chatroom.R;
import popup.PopupItem;
import roomcore.PasswordInputListener;

/** The room screen's small dialogs and menus; those still open are closed together by dismissAll. */
public final class AlertDialogBuilder {
    private static final ArrayList<Object> open = new ArrayList<>();

    private AlertDialogBuilder() {
    }

    private static <T extends Dialog> T track(T dialog) {
        open.add(dialog);
        dialog.setOnDismissListener(d -> open.remove(d));
        return dialog;
    }

    /** A message with an OK and another choice. */
    public static void showConfirm(Activity activity, String message, String okText, String otherText,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener other) {
        track(new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(okText, ok)
                .setNegativeButton(otherText, other).create()).show();
    }

    /**
     * Asks for a locked room's password: confirm gives 0 and the text, the negative choice (only when given)
     * -2, cancelling -1.
     */
    public static void showPasswordInput(Activity activity, PasswordInputListener listener, String title,
            String negative) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton(com.velbetro.sayhi.R.string.ok,
                        (d, w) -> listener.onResult(0, input.getText().toString()))
                .setOnCancelListener(d -> listener.onResult(-1, null));
        if (negative != null) {
            b.setNegativeButton(negative, (d, w) -> listener.onResult(-2, null));
        }
        track(b.create()).show();
    }

    /** Tells that the user took a seat. */
    public static void showSeatTip(Activity activity, View anchor, Buddy user) {
        Toast.makeText(activity, activity.getString(R.string.ch_on_seat, user.getName()), Toast.LENGTH_SHORT).show();
    }

    /** The seat menu with the given entries (ids of the seat actions). */
    public static void showPopupMenu(Activity activity, View anchor, int[] ids, PopupItem.OnItemClickListener listener) {
        final PopupMenu menu = new PopupMenu(activity, anchor);
        for (int id : ids) {
            menu.getMenu().add(Menu.NONE, id, Menu.NONE, title(id));
        }
        menu.setOnMenuItemClickListener(item -> {
            listener.onItemClick(new PopupItem(item.getItemId(), item.getTitle()));
            return true;
        });
        menu.setOnDismissListener(m -> open.remove(m));
        open.add(menu);
        menu.show();
    }

    private static int title(int id) {
        if (id == R.id.to_broadcast) return R.string.ch_to_broadcast;
        if (id == R.id.to_audience) return R.string.ch_to_audience;
        if (id == R.id.turn_off_mic) return R.string.ch_turn_off_mic;
        if (id == R.id.turn_on_mic) return R.string.ch_turn_on_mic;
        if (id == R.id.close_seat) return R.string.ch_close_seat;
        if (id == R.id.open_seat) return R.string.ch_open_seat;
        return R.string.ch_show_profile;
    }

    public static void dismissAll() {
        for (Object o : new ArrayList<>(open)) {
            if (o instanceof Dialog) {
                ((Dialog) o).dismiss();
            } else {
                ((PopupMenu) o).dismiss();
            }
        }
        open.clear();
    }
}
