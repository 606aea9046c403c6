/*
 * Watches the text field. The first character swaps the send button to the send icon, and clearing
 * the text swaps it back to the voice icon; sendIconShown stops the drawable from being reloaded
 * on every keystroke. The same emptiness decides whether ChatRoomActivity$13 treats presses on
 * that button as voice recording.
 */
package com.velbetro.sayhi.chatroom;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

import com.melrabex.chatroulette.helper.EmoticonHelper;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

final class ChatRoomActivity$10 implements TextWatcher {
	final ChatRoomActivity activity;
	ChatRoomActivity$10(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable arg0) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (s.length() > 0) {
			if (!activity.sendIconShown) {
				activity.sendIconShown = true;
				activity.sendButton.setImageDrawable(ThemeUtils
						.getIconDrawable(activity, R.drawable.img_send));

			}
			// Emoticons are applied over the whole text when more than one character arrives at
			// once, such as a paste. A single typed character triggers this only while the text is
			// shorter than 10 characters, so length 9 is scanned and length 10 is not.
			if (count > 1) {
				final Spannable spannable = (Spannable) s;
				EmoticonHelper.getInstance(activity).addEmoticons(
						spannable);

			} else {

				if (s.length() < 10) {
					final Spannable spannable = (Spannable) s;
					EmoticonHelper.getInstance(activity).addEmoticons(
							spannable);

				}
			}
		} else {
			if (activity.sendIconShown) {
				activity.sendIconShown = false;
				activity.sendButton.setImageDrawable(ThemeUtils
						.getIconDrawable(activity, R.drawable.img_voice));
			}
		}

	}
}
