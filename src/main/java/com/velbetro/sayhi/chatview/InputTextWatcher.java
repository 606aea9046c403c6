/*
 * Reacts to each edit of the chat text field. It switches the shared button between its send and
 * voice icons as the text becomes non-empty or empty. It sends a typing status once and reruns
 * emoji replacement on the text. All of its state is kept on the ChatInputBar passed to the
 * constructor.
 */
package com.velbetro.sayhi.chatview;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

import app.dialog.EmojiManager;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

class InputTextWatcher implements TextWatcher{
    final private ChatInputBar bar;

    InputTextWatcher(ChatInputBar bar) {
        this.bar = bar;
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s.length() > 0) {
            if (!bar.sendMode){
                bar.sendMode=true;
                bar.voiceOrSendButton.setImageDrawable(ThemeUtils.getDrawable(bar.activity, R.drawable.img_send));
            }
            // before == 0 means nothing was replaced by this change. Together with typingNotified,
            // this sends the status at most once while the flag stays set, and only if the
            // show-typing preference is on. Send failures are swallowed.
            if(! bar.typingNotified && before == 0){
                if( AppPrefs.isShowTyping()){
                    bar.typingNotified = true;
                    try{
                        IMWrap.getInstance().sendTypingStatus(bar.activity, 
                                bar.activity.buddy.getId(), false);
                    }catch (Exception ignore){
                    }
                }
            }

            // A change of more than one character, such as a paste, always gets emoji replacement.
            // A single-character edit gets it only while the whole text is under 10 characters;
            // typing the 12th character, for example, skips it.
            if(count > 1){
        	EmojiManager.getInstance(bar.activity).replaceEmojis((Spannable)s);
            }else if(s.length()<10){
        	EmojiManager.getInstance(bar.activity).replaceEmojis((Spannable)s);	
            }
        }else{
            // Clearing the text switches the button back to the voice icon, which is also the
            // point at which the record listener accepts touches again.
            if(bar.sendMode){
                bar.sendMode = false;
                bar.voiceOrSendButton.setImageDrawable(ThemeUtils.getDrawable(bar.activity,R.drawable.img_voice));
            }
        }
    }
    
}
