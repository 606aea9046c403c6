package app.dialog;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.profile.ProfileViewController;

import java.util.HashMap;

/**
 * Edits my company (pending edit "cy").
 */
public class CompanyDialog extends FieldEditDialog {

    public CompanyDialog(AppCompatActivity ac, ProfileViewController controller, HashMap<String, String> values,
                      View target) {
        super(ac, controller, values, target, "cy");
    }
}
