package com.rallemex;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velbetro.sayhi.bottle.R;

/** Action 1, the list button: from the sea to the bottle chats, and from the chats back to the sea. */
public final class ListClickListener implements View.OnClickListener {
    private final BottleActivity activity;
    private final int action;

    public ListClickListener(BottleActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action != 1) return;
        final FragmentManager fm = activity.getSupportFragmentManager();
        final Fragment current = fm.findFragmentById(R.id.main_content);
        if (current instanceof BottleChatsFragment) {
            fm.popBackStack();
        } else {
            fm.beginTransaction().addToBackStack("main")
                    .replace(R.id.main_content, new BottleChatsFragment(), null).commit();
        }
    }
}
