package com.velbetro.sayhi.viewhelper;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.chatview.SmileyPanel;

/** The smiley panel (SmileyPanel) under the names the show viewer uses. */
public class SmileyPanelHelper extends SmileyPanel {

    public SmileyPanelHelper(AppCompatActivity activity, ViewGroup container, EditText editText, boolean isRoom) {
        super(activity, editText, container, isRoom);
    }

    public boolean isPanelShown() {
        return isShowing();
    }

    public void togglePanel() {
        toggle();
    }

    public void hidePanel() {
        hide();
    }

    /** The smiley packs picked in the smiley settings. */
    public void onPicked(Intent data) {
        updateFromIntent(data);
    }

    public void insertSpecial(String text) {
        insertText(text);
    }

    public void insertText(String text) {
        insertText((CharSequence) text);
    }
}
