/*
 * Closes the smiley panel when the text field is pressed, if the panel is open; returning false
 * leaves the touch to the field's own handling.
 */
package com.velbetro.sayhi.chatview;

import android.view.MotionEvent;
import android.view.View;

class EditTouchListener implements View.OnTouchListener{
    
    final private ChatInputBar bar;

    EditTouchListener(ChatInputBar bar) {
        this.bar = bar;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(bar.emojiPanel.isShowing()){
                bar.emojiPanel.toggle();
            }
        }
        return false;
    }

}
