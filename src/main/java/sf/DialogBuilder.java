package sf;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** The room list's name for the voice rooms' confirm dialog (roomdialog.DialogBuilder). */
public class DialogBuilder extends roomdialog.DialogBuilder {
    public DialogBuilder(Activity activity) {
        super(activity);
    }

    public final void setupBase() {
        hideTitle();
    }

    public final void setupDefaults() {
        centerMessage();
    }

    public final void message(int message) {
        setMessage(message);
    }

    public final AlertDialog create() {
        return showDialog();
    }

    public final void setPositiveButton(String text, int background, View.OnClickListener listener) {
        setConfirmButton(text, background, listener);
    }

    public final void setNegativeButton(View.OnClickListener listener) {
        setCancelButton(listener);
    }
}
