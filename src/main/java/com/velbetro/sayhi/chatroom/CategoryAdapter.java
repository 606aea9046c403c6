package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of a category list: one text each.
 */
final class CategoryAdapter extends ArrayAdapter<String> {

    CategoryAdapter(Activity activity, Context context, String[] names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
