package roomdialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The voice rooms' confirm dialog: a message and a column of buttons drawn on their own backgrounds. The dialog
 * is shown first and its buttons added after, since their listeners need the dialog.
 */
public class DialogBuilder {
    private final Activity activity;
    private final LinearLayout content;
    private final TextView messageView;
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
        builder = new AlertDialog.Builder(activity);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        final int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        messageView = new TextView(activity);
        content.addView(messageView);
        builder.setView(content);
    }

    public final void hideTitle() {
        builder.setTitle(null);
    }

    public final void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    public final void centerMessage() {
        messageView.setGravity(Gravity.CENTER);
    }

    public final void setMessage(int message) {
        messageView.setText(message);
    }

    public final AlertDialog showDialog() {
        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private void addButton(CharSequence text, int background, View.OnClickListener listener) {
        final Button b = new Button(activity);
        b.setText(text);
        if (background != 0) {
            b.setBackgroundResource(background);
        }
        b.setOnClickListener(listener);
        content.addView(b);
    }

    public final void setConfirmButton(String text, int background, View.OnClickListener listener) {
        addButton(text, background, listener);
    }

    public final void setSecondButton(int text, int background, View.OnClickListener listener) {
        addButton(activity.getString(text), background, listener);
    }

    public final void setCancelButton(View.OnClickListener listener) {
        addButton(activity.getString(com.velbetro.sayhi.R.string.cancel), 0, listener);
    }
}
