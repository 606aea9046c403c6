package dialog;

import android.app.Activity;
import android.widget.EditText;

import common.customview.CustomAlertBuilder;

/**
 * A themed dialog whose body is one text field, with the given hint.
 */
public class InputDialogBuilder extends CustomAlertBuilder {

    public final EditText editText;

    public InputDialogBuilder(Activity activity, String hint) {
        super(activity, 0, true);
        editText = new EditText(activity);
        editText.setHint(hint);
        editText.setSingleLine();
        setView(editText);
    }

    public void setInputText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    public String getInputText() {
        return editText.getText().toString().trim();
    }
}
