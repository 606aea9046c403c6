/*
 * Watches the input text and flips the controller's button between send and voice icons when the
 * field turns non-empty or empty, and applies emoji spans to the text as it changes.
 */
package com.velbetro.sayhi.chatview;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

import app.dialog.EmojiManager;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

class SendButtonWatcher implements TextWatcher {

    final ChatRecordController owner;

    SendButtonWatcher(ChatRecordController controller) {
        this.owner = controller;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int len = s.length();
        if (len > 0) {
            // The hasText guard swaps the icon only when the field goes from empty to non-empty.
            if (!owner.hasText) {
                owner.hasText = true;
                owner.sendButton.setImageDrawable(ThemeUtils.getThemedDrawable(owner.activity, R.drawable.img_send));
            }
            // Emoji spans are applied to the whole text when more than one character arrives at
            // once, or when the text is shorter than ten characters. A single character typed into
            // longer text skips this. The cast relies on the field's text being Spannable.
            if (count > 1) {
                Spannable span = (Spannable) s;
                EmojiManager.forContext(owner.activity).applyTo(span);
            } else if (s.length() < 10) {
                Spannable span = (Spannable) s;
                EmojiManager.forContext(owner.activity).applyTo(span);
            }

        } else if (owner.hasText) {
            owner.hasText = false;
            owner.sendButton.setImageDrawable(ThemeUtils.getThemedDrawable(owner.activity, R.drawable.img_voice));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
