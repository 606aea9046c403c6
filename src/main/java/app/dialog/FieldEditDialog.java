package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.profile.ProfileViewController;

import common.utils.AppUtils;

import java.util.HashMap;

/**
 * Edits one text field of my profile: a changed text goes into the pending edits under the
 * field's key and into the row's value view; blank text shakes the OK button.
 */
abstract class FieldEditDialog extends Dialog implements View.OnClickListener {

    private final String key;
    private final HashMap<String, String> values;
    private final View targetView;
    private final ProfileViewController controller;
    private String savedValue;
    private EditText input;

    FieldEditDialog(AppCompatActivity ac, ProfileViewController controller, HashMap<String, String> values,
                    View target, String key) {
        super(ac, R.style.dialog);
        AppUtils.setDialogDim(this, 0.5F);
        this.key = key;
        this.values = values;
        this.targetView = target;
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_school);
        input = findViewById(android.R.id.edit);
        // A pending edit wins over the value the row shows.
        savedValue = values.containsKey(key) ? values.get(key)
                : (targetView instanceof TextView ? ((TextView) targetView).getText().toString() : null);
        if (savedValue != null) {
            input.setText(savedValue);
            input.selectAll();
        }
        findViewById(android.R.id.button1).setOnClickListener(this);
        findViewById(android.R.id.button2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button1) {
            final String newTxt = input.getText().toString().trim();
            if (newTxt.length() == 0) {
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
                return;
            }
            if (!newTxt.equals(savedValue)) {
                values.put(key, newTxt);
                ((TextView) targetView).setText(newTxt);
                if (controller != null) {
                    controller.updateCompleteBar(ServiceStub.myProfile);
                }
            }
        }
        dismiss();
    }
}
