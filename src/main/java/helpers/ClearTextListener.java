package helpers;

import android.view.View;
import android.widget.EditText;

/**
 * The clear button beside a search field (action 2): empties the field.
 */
public final class ClearTextListener implements View.OnClickListener {

    private final EditText field;
    private final int action;

    public ClearTextListener(EditText field, int action) {
        this.field = field;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 2) {
            field.setText("");
        }
    }
}
