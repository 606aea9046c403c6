package com.renlevik.messageboard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ee.ExitHelper;

/**
 * A side-menu entry picked on a board: 0 back to the home, 1 to 3 the favourites, my posts and my
 * comments, from 4 on another board.
 */
final class MenuClickListener implements AdapterView.OnItemClickListener {

    // the short list each of entries 1 to 3 opens ("ru")
    private static final int[] LISTS = {4, 2, 3};

    private final MessageListActivity activity;

    MenuClickListener(MessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.slidingMenu.toggle();
        if (position == 0) {
            ExitHelper.exit(activity);
        } else if (position < 4) {
            Intent intent = new Intent(activity, QueryListActivity.class);
            intent.putExtra("ru", LISTS[position - 1]);
            activity.startActivity(intent);
        } else {
            MessageListActivity.initBoard(activity, position - 4);
        }
    }
}
