package com.melrabex.chatroulette.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velbetro.sayhi.Chatroulette;
import com.velbetro.sayhi.R;

/**
 * A photo request needs the buddy among the contacts first: says so.
 */
public class AddFriendsDialog extends AlertDialog {

    public AddFriendsDialog(Chatroulette activity) {
        super(activity);
        setMessage(activity.getString(R.string.ctx_add));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
