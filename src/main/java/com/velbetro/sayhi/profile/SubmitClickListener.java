package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

/**
 * Sends the code typed from the Twitter page back to the opener ("chrl.dt", with the checkbox
 * as "chrl.dt2") and closes; an empty code does nothing.
 */
final class SubmitClickListener implements View.OnClickListener {

    private final TwitterWebViewActivity activity;
    private final EditText input;

    SubmitClickListener(TwitterWebViewActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        final String code = input.getText().toString().trim();
        if (code.length() == 0) {
            return;
        }
        final Intent result = new Intent();
        result.putExtra("chrl.dt", code);
        result.putExtra("chrl.dt2", activity.cb.isChecked());
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
