package app.dialog;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.profile.ProfileViewController;

import java.util.HashMap;

/**
 * Edits my self-description (pending edit "des").
 */
public class DescriptionDialog extends FieldEditDialog {

    public DescriptionDialog(AppCompatActivity ac, ProfileViewController controller, HashMap<String, String> values,
                      View target) {
        super(ac, controller, values, target, "des");
    }
}
