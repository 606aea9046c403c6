package input;

import android.widget.EditText;

/**
 * Reads text fields.
 */
public class InputUtils {
    /** The field's text without leading and trailing blanks; "" for an empty field. */
    public static String getTrimmedText(EditText editText) {
        final CharSequence text = editText.getText();
        return text == null ? "" : text.toString().trim();
    }
}
