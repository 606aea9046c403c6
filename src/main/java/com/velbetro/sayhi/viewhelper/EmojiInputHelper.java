package com.velbetro.sayhi.viewhelper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.chatview.SmileyPanel;

/** The bubble chat's smiley panel (SmileyPanel) under the names the bubble chat uses. */
public class EmojiInputHelper extends SmileyPanel {

    public EmojiInputHelper(FragmentActivity activity, View container, EditText editText, boolean isRoom) {
        super((AppCompatActivity) activity, editText, (ViewGroup) container, isRoom);
    }

    /** Nothing to prepare: the panel is built the first time it opens. */
    public void initialize() {
    }

    public boolean isPanelShowing() {
        return isShowing();
    }

    public void hidePanel() {
        hide();
    }

    public void closePanel() {
        hide();
    }

    public void setPanelVisible(boolean visible) {
        if (visible != isShowing()) {
            toggle();
        }
    }
}
