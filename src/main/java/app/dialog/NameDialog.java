package app.dialog;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Edits my name (pending edit "n").
 */
public class NameDialog extends FieldEditDialog {

    public NameDialog(AppCompatActivity ac, HashMap<String, String> values, View target) {
        super(ac, null, values, target, "n");
    }
}
