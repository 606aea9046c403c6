package com.melrabex.chatroulette.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.Chatroulette;
import com.velbetro.sayhi.ProfileActions;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

/**
 * Search by id on the older home: a member's id opens the profile.
 */
public class SearchDialog extends AlertDialog {

    final EditText input;

    public SearchDialog(final Chatroulette activity) {
        super(activity);
        input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        setTitle(R.string.search_byid);
        setView(input);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String id = input.getText().toString().trim();
                if (AppUtils.isValidUserId(id)) {
                    ProfileActions.viewProfile(activity, new Buddy(id, "", 1));
                } else {
                    AppUtils.showToast(activity, R.string.error_no_user_found);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (OnClickListener) null);
    }
}
