package com.renlevik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Buddy;

/**
 * The older home's buddy row: the name over the status line.
 */
final class BuddyRows {

    private BuddyRows() {
    }

    static View bind(View convertView, ViewGroup parent, Buddy buddy) {
        final View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(buddy.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(buddy.getStatus());
        return row;
    }

    /** Puts the buddy in place of the one with its id; false when none has it. */
    static boolean replace(java.util.List<Buddy> list, Buddy buddy) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(buddy.getId())) {
                list.set(i, buddy);
                return true;
            }
        }
        return false;
    }
}
