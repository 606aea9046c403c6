package dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import common.customview.CustomAlertBuilder;

/**
 * The themed alert (CustomAlertBuilder) as the aha match screen builds it: its action button goes into the
 * themed body, so that it can be set once the dialog is shown and its listener holds the dialog.
 */
public class ThemedDialog extends CustomAlertBuilder {

    public ThemedDialog(Activity context, int animationType) {
        super(context, animationType);
    }

    public ThemedDialog applyStyle() {
        applyDefaultStyle();
        return this;
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public AlertDialog showDialog() {
        return show();
    }

    public Button setActionButton(int textId, View.OnClickListener listener) {
        final ViewGroup body = (ViewGroup) getContentView();
        final Button b = new Button(body.getContext());
        b.setText(textId);
        b.setOnClickListener(listener);
        body.addView(b, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return b;
    }
}
