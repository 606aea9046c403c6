/*
 * Key listener for the chat input that sends the field's text when Enter or D-pad center is
 * pressed.
 */
package com.velbetro.sayhi;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class ChatKeyListener implements View.OnKeyListener{
	final ChatActivity chatActivity;
	final EditText t;
	ChatKeyListener(ChatActivity chatActivity, EditText t){
		this.chatActivity = chatActivity;
		this.t = t;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter or D-pad center sends the typed text
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
			// Perform action on key press
			if (t.getText().length() > 0) {
				chatActivity.sendInput(t.getText().toString(), true, false);
				// The key is consumed only when something was sent. An empty field returns false,
				// so the key is handled normally.
				return true;
			}
		}
		return false;
	
	}
}
