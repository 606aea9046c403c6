package com.velbetro.sayhi;

import android.view.View;
import android.widget.AdapterView;

import com.melrabex.chatroulette.structs.Buddy;

/**
 * A tap on a nearby buddy opens the profile.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {

    final Chatroulette activity;

    ListItemClickListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = parent.getItemAtPosition(position);
        if (item instanceof Buddy) {
            ProfileActions.viewProfile(activity, (Buddy) item);
        }
    }
}
