/*
 * Sends the group chat input text through the activity when the Enter or D-pad center key arrives
 * and the field is not empty.
 */
package com.velbetro.sayhi;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class ChatGroupEnterKeyListener implements android.view.View.OnKeyListener {

    final ChatGroupActivity activity;
    final EditText input;

    ChatGroupEnterKeyListener(ChatGroupActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // An empty field returns false and leaves the key to default handling. The field is not
        // cleared here.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && input.getText().length() > 0) {
            activity.sendText(input.getText().toString());
            return true;
        }
        return false;
    }
}
